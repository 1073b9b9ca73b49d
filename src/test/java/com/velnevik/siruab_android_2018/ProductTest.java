/*
 * Robolectric tests of product lookup, run against the test server. Each test starts the app and
 * reaches a machine by the home strip, by search or by a scanner result. It captures the
 * ProductActivity Intent the app starts and often builds that activity to inspect its tab pages.
 * The signed-in role decides which extras the Intent carries and how many tabs appear. The server
 * field lets some tests read the server's JSON for expected values. The row helper measures lists
 * tall enough for any row to have a view, and dialogs are read through ShadowDialog's latest
 * dialog.
 */
package com.velnevik.siruab_android_2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.velnevik.siruab_android_2018.home.HomeFragment;
import com.velnevik.siruab_android_2018.models.ElecCtrlModel;
import com.velnevik.siruab_android_2018.models.productModels.ProductContent;
import com.velnevik.siruab_android_2018.models.productModels.ProductPrivateContent;
import com.velnevik.siruab_android_2018.productinfo.containers.ProductActivity;
import com.velnevik.siruab_android_2018.productinfo.containers.SearchFragment;
import com.velnevik.siruab_android_2018.productinfo.containers.ServiceContentActivtiy;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    /**
     * Base address of the test server; publicInfo reads product JSON from it.
     */
    private String server;

    @Before
    public void setUp() {
        server = AppTesting.server();
    }

    // ---- the jobs, each from the app's start ----

    @Test
    public void homeProductCardOpensThatMachinesPage() throws Exception {
        MainActivity activity = AppTesting.startApp();
        RecyclerView page = (RecyclerView) page(activity, HomeFragment.class).findViewById(R.id.recyclerview);
        // Row 0 of the home list is a header that holds its own horizontal list, and its first
        // item is the card tapped below.
        RecyclerView strip = row(page, 0).findViewById(R.id.recyclerview); // the header row: banner, then the strip
        row(strip, 0).performClick();

        // The product page gets its machine as a serializable ProductContent under
        // "EXTRA_Product".
        ProductContent product = (ProductContent) productPage(activity).getSerializableExtra("EXTRA_Product");
        assertEquals("116L000010", product.getProductInfo().getMFGNo());
    }

    @Test
    public void searchByNumberOpensThePublicProductPage() throws Exception {
        MainActivity activity = AppTesting.startApp();
        search(activity, "116L000010");

        Intent opened = productPage(activity);
        ProductContent product = (ProductContent) opened.getSerializableExtra("EXTRA_Product");
        assertEquals("700LD-4-24", product.getProductInfo().getModel());
        // A search with nobody signed in carries no private extra, but it does carry the
        // electric-control list under "ELC_list".
        assertNull(opened.getSerializableExtra("Product_Private"));
        List<ElecCtrlModel> boards = elecCtrl(opened);
        assertEquals("DM-700", boards.get(0).getAM_Series());
    }

    @Test
    public void searchHistoryListsFoundProductsAndReopensThem() throws Exception {
        ActivityController<MainActivity> app = AppTesting.startAppController();
        MainActivity activity = app.get();
        search(activity, "117K000020");
        productPage(activity);
        // A pause and resume stand in for returning from the product page, after which the history
        // list is read.
        app.pause().resume(); // back from the product page
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView history = (RecyclerView) page(activity, SearchFragment.class).findViewById(R.id.recyclerview);
        // Row 0 is the search header, so row 1 is the newest history entry.
        View entry = row(history, 1);
        assertEquals("S007KD", text(entry, R.id.search_cyc_item_no));
        assertEquals("117K000020", text(entry, R.id.search_cyc_name));
        // The entry's image loads asynchronously; the wait ends once a bitmap is set.
        AppTesting.waitFor(() -> ((ImageView) entry.findViewById(R.id.search_cyc_img)).getDrawable() instanceof BitmapDrawable);

        entry.performClick();
        ProductContent reopened = (ProductContent) productPage(activity).getSerializableExtra("EXTRA_Product");
        assertEquals("117K000020", reopened.getProductInfo().getMFGNo());
    }

    @Test
    public void scannedQrCodeOpensTheMachineInIt() throws Exception {
        MainActivity activity = AppTesting.startApp();
        scan(activity, "https://qr.example/m?sn=118S000031$v2");
        ProductContent product = (ProductContent) productPage(activity).getSerializableExtra("EXTRA_Product");
        assertEquals("118S000031", product.getProductInfo().getMFGNo());
    }

    @Test
    public void aboutTabShowsTheImageAndTheEnglishRows() throws Exception {
        ProductActivity product = openProduct("116L000001");
        RecyclerView about = tab(product, 0);
        // The count of 11 is the image row plus ten public rows.
        assertEquals(11, about.getAdapter().getItemCount()); // image + 10 public rows
        assertEquals("Northwind Sewing Machine Co., Ltd.", text(row(about, 5), R.id.about_item_content));
        assertEquals("Taiwan", text(row(about, 6), R.id.about_item_content));
        ImageView image = row(about, 0).findViewById(R.id.about_image);
        AppTesting.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void electricControlTabListsTheBoards() throws Exception {
        RecyclerView boards = tab(openProduct("116L000001"), 1);
        assertEquals(2, boards.getAdapter().getItemCount());
        assertEquals("Servo motor", text(row(boards, 1), R.id.registTitle));
        assertEquals("SM-24", text(row(boards, 1), R.id.content));
    }

    @Test
    public void filesTabOpensTheDocument() throws Exception {
        ProductActivity product = openProduct("116L000001");
        RecyclerView files = tab(product, 2);
        assertEquals("Parts list", text(row(files, 1), R.id.file_textview));
        row(files, 1).performClick();

        Intent view = shadowOf(product).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Opens the document address itself and checks that the server serves it as a PDF.
        HttpURLConnection document = (HttpURLConnection) new URL(view.getData().toString()).openConnection();
        assertEquals("application/pdf", document.getContentType());

        // With checkActivities(true), Robolectric throws when no activity can handle an Intent, so
        // the second tap must end in the app's error_url dialog.
        shadowOf(product.getApplication()).checkActivities(true); // a device with no PDF viewer
        // Keeps the current dialog so that the wait can tell a new one from it.
        Dialog before = ShadowDialog.getLatestDialog();
        row(files, 1).performClick();
        AppTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != before);
        assertEquals(product.getString(R.string.error_url), dialogText());
    }

    @Test
    public void videosTabOpensBothLinks() throws Exception {
        ProductActivity product = openProduct("116L000001");
        RecyclerView videos = tab(product, 3);
        // The expected title and links come from the first ProductVideo entry of the server's
        // public info.
        JsonObject video = publicInfo("116L000001").getAsJsonArray("ProductVideo").get(0).getAsJsonObject();
        assertEquals(video.get("Title").getAsString(), text(row(videos, 0), R.id.video_title));

        row(videos, 0).findViewById(R.id.video_youtube_button).performClick();
        assertEquals(video.get("VideoHref").getAsString(), shadowOf(product).getNextStartedActivity().getDataString());
        row(videos, 0).findViewById(R.id.video_youku_button).performClick();
        assertEquals(video.get("YoukuHref").getAsString(), shadowOf(product).getNextStartedActivity().getDataString());
    }

    @Test
    public void serviceHistoryTabSearchesByDatesAndModeAndOpensARecord() throws Exception {
        AppTesting.signIn("dealer", "dealer123");
        ProductActivity product = openProduct("116L000001");
        // The dealer role adds the service-history tab at index 4.
        RecyclerView history = tab(product, 4);
        AppTesting.waitFor(() -> history.getAdapter().getItemCount() == 5); // header, 3 records, footer
        assertEquals("2019-03-02-CS20190302003", text(row(history, 1), R.id.service_item_customerId));

        row(history, 0).findViewById(R.id.service_search_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // An end date before every record gives a list of two: the header and a row whose failText
        // is visible.
        pickDate(sheet, R.id.bottom_sheets_item2, 2018, 1, 31); // no record: the empty text
        sheet.findViewById(R.id.bottom_sheets_item4).performClick();
        AppTesting.waitFor(() -> history.getAdapter().getItemCount() == 2
                && row(history, 1).findViewById(R.id.failText).getVisibility() == View.VISIBLE);

        row(history, 0).findViewById(R.id.service_search_button).performClick();
        pickDate(sheet, R.id.bottom_sheets_item1, 2018, 6, 1);
        pickDate(sheet, R.id.bottom_sheets_item2, 2019, 12, 31);
        sheet.findViewById(R.id.bottom_sheets_item3).performClick();
        // Item 1 of the mode list is the Open mode, which the header then shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Open
        sheet.findViewById(R.id.bottom_sheets_item4).performClick();
        // Three rows means the header, one record and the footer. A footer whose loadBar is GONE
        // shows that loading has ended.
        AppTesting.waitFor(() -> history.getAdapter().getItemCount() == 3);
        assertEquals("2018-06-01", text(row(history, 0), R.id.service_startData_context));
        assertEquals("Open", text(row(history, 0), R.id.service_search_model_context));
        assertEquals(View.GONE, row(history, 2).findViewById(R.id.loadBar).getVisibility());

        row(history, 1).performClick();
        Intent opened = shadowOf(product).getNextStartedActivity();
        ServiceContentActivtiy record = Robolectric.buildActivity(ServiceContentActivtiy.class, opened).setup().get();
        RecyclerView details = record.findViewById(R.id.service_item_context_recyclerview);
        assertEquals("Motor does not start", text(row(details, 0), R.id.service_header_desc_content));
        // The record screen shows its header and then one row for each SoDetail.
        assertEquals(3, details.getAdapter().getItemCount()); // header and two SoDetail rows
        assertEquals("SO190303-02", text(row(details, 2), R.id.service_sono_content));
    }

    @Test
    public void qcTabShowsTheRecordsWithTheirImage() throws Exception {
        AppTesting.signIn("qa", "qa123");
        // The qa role gets the QC tab at index 5.
        RecyclerView records = tab(openProduct("116L000001"), 5);
        assertEquals(2, records.getAdapter().getItemCount());
        assertEquals("WO180220-03", text(row(records, 1), R.id.qc_TextView3));
        ImageView image = row(records, 1).findViewById(R.id.qc_image);
        AppTesting.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void lookupAndTabsFollowTheRole() throws Exception {
        // With nobody signed in, only these four tabs appear.
        assertEquals(Arrays.asList("About", "Electric control", "Files", "Videos"), tabs(openProduct("116L000001")));

        AppTesting.signIn("customer", "customer123");
        assertEquals(4, tabs(openProduct("116L000001")).size());

        AppTesting.signIn("dealer", "dealer123");
        ProductActivity dealer = openProduct("116L000001");
        assertNotNull(dealer.getIntent().getSerializableExtra("EXTRA_Product"));
        assertEquals("Service history", tabs(dealer).get(4));
        assertEquals(5, tabs(dealer).size());

        AppTesting.signIn("sales", "sales123");
        // The sales role gets the private lookup: a ProductPrivateContent extra, a quality list
        // under "Product_Quality", six tabs, and an About list of 18 rows.
        ProductActivity staff = openProduct("116L000001");
        ProductPrivateContent factory = (ProductPrivateContent) staff.getIntent().getSerializableExtra("Product_Private");
        assertEquals("WO180220-03", factory.getProductInfo().getWorkOrder());
        assertEquals(2, ((ArrayList<?>) staff.getIntent().getSerializableExtra("Product_Quality")).size());
        assertEquals(6, tabs(staff).size());
        assertEquals(18, tab(staff, 0).getAdapter().getItemCount()); // image + 17 factory rows
    }

    @Test
    public void anUnknownNumberShowsNotFound() throws Exception {
        MainActivity activity = AppTesting.startApp();
        search(activity, "999X000000");
        AppTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // Keeps the public answer so that the private search can wait for a different dialog.
        Dialog publicAnswer = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.notfindbarcode), dialogText());

        AppTesting.signIn("tec", "tec123"); // staff: the private lookup
        search(activity, "999X000001");
        AppTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog() != publicAnswer);
        assertEquals(activity.getString(R.string.notfindbarcode), dialogText());
        // Neither lookup started a product page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aScanWithoutANumberShowsNoData() throws Exception {
        MainActivity activity = AppTesting.startApp();
        // Scanned text with an empty number gives the "No Data" toast and opens no page.
        scan(activity, "https://qr.example/m?sn=$");
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void aboutAndElectricControlShowTheTwFieldsInChinese() throws Exception {
        ProductActivity product = openProduct("116L000001");
        // Under the zh-rTW qualifier these rows must show the TW-localized field values.
        assertEquals("\u53f0\u7063", text(row(tab(product, 0), 6), R.id.about_item_content));
        assertEquals("\u63a7\u5236\u7bb1", text(row(tab(product, 1), 0), R.id.registTitle));
    }

    // ---- helpers ----

    /** The page's view of the app's fragment of this class. */
    private static View page(MainActivity activity, Class<? extends Fragment> type) {
        // The app adds its pages with their class name as tag, so a lookup by tag finds them.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
    }

    /** Types the number into the search page and taps its button. */
    private static void search(MainActivity activity, String number) {
        AppTesting.drawer(activity, R.id.nav_search);
        RecyclerView list = (RecyclerView) page(activity, SearchFragment.class).findViewById(R.id.recyclerview);
        View header = row(list, 0);
        EditText field = header.findViewById(R.id.search_header_editText);
        field.setText(number);
        header.findViewById(R.id.search_header_button).performClick();
    }

    /** Waits for the product page the app starts and gives its Intent. */
    private static Intent productPage(Activity activity) throws Exception {
        // peek leaves the Intent queued so the wait can poll for it; getNextStartedActivity then
        // removes it.
        AppTesting.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the app, searches the number on the search page and opens the product page it leads to. */
    private static ProductActivity openProduct(String number) throws Exception {
        MainActivity activity = AppTesting.startApp();
        search(activity, number);
        return Robolectric.buildActivity(ProductActivity.class, productPage(activity)).setup().get();
    }

    /** Taps the tab and gives the list of its page. */
    private static RecyclerView tab(ProductActivity product, int index) {
        TabLayout tabs = product.findViewById(R.id.product_tabLayout);
        tabs.getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = product.findViewById(R.id.product_viewpage);
        // For a position whose page already exists, the pager adapter's instantiateItem returns
        // that fragment.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        View view = page.getView();
        // A tab page is either the list itself or a view that holds recyclerview or, on the
        // service-history page, service_recyclerview.
        return view instanceof RecyclerView ? (RecyclerView) view
                : view.findViewById(R.id.recyclerview) != null ? view.findViewById(R.id.recyclerview)
                : view.findViewById(R.id.service_recyclerview);
    }

    private static List<String> tabs(ProductActivity product) {
        TabLayout tabs = product.findViewById(R.id.product_tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    /** The row the list shows at this adapter position (the list is laid out tall enough to show every row). */
    private static View row(RecyclerView list, int position) {
        // An exact 1080 by 20000 measure and layout gives every adapter position a view holder
        // before the lookup.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<ElecCtrlModel> elecCtrl(Intent productPage) {
        return (List<ElecCtrlModel>) productPage.getSerializableExtra("ELC_list");
    }

    /** Picks the drawer's scan item and hands the app the scanner's result for this text, as ZXing's scanner returns it. */
    private static void scan(MainActivity activity, String text) {
        AppTesting.drawer(activity, R.id.nav_manage);
        // The scan item starts CaptureActivity for a result; both the started Intent and the
        // for-result request are removed from the queue.
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION)
                .putExtra(Intents.Scan.RESULT, text).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
    }

    /** Taps the bottom sheet's date item, sets the date picker and taps its button. */
    private static void pickDate(Dialog sheet, int item, int year, int month, int day) {
        sheet.findViewById(item).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.dialog_time_datePicker)).updateDate(year, month - 1, day);
        picker.findViewById(R.id.dialog_time_button).performClick();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when the latest dialog is not a MaterialDialog, so a message
        // check fails on the text and not on a cast.
        return dialog instanceof MaterialDialog
                ? ((MaterialDialog) dialog).getContentView().getText().toString() : "";
    }

    private JsonObject publicInfo(String number) throws Exception {
        URL url = new URL(server + "/api2018/api/Product/AppFetchPublicProductInfo?barcode=" + number);
        // The server's reply is read as UTF-8, and its "content" object is returned.
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("content");
        }
    }
}
