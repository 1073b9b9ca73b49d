/*
 * Robolectric tests of product registration, run against the test server. Each test signs in a
 * role and picks MainActivity's registration drawer item. It builds ProductRegistrationActivity
 * from the Intent the application started, then drives the navigation host's pages: factory
 * choice, add-factory form, warranty, machine list, and the result or refusal page. Input comes
 * from clicks, list-dialog picks and scanner results. Shared state lives in the "sign" preferences
 * and on the server, and some helpers change these directly to act as another session or an
 * expired token. Every click is followed by settle, and taps on Next or add buttons first wait out
 * the 1 s double-tap guard with later.
 */
package com.velnevik.siruab_android_2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.zxing.client.android.Intents;
import com.velnevik.siruab_android_2018.product.registration.AddFactoryFragment;
import com.velnevik.siruab_android_2018.product.registration.AddProductFragment;
import com.velnevik.siruab_android_2018.product.registration.ProductFalseFragment;
import com.velnevik.siruab_android_2018.product.registration.ProductRegistrationActivity;
import com.velnevik.siruab_android_2018.product.registration.ProductRegistrationMainFragment;
import com.velnevik.siruab_android_2018.product.registration.RegistrationResultFragment;
import com.velnevik.siruab_android_2018.product.registration.WarrantyFragment;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Product registration (drawer → factory → warranty → machines → submit), as staff or dealer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class ProductRegistrationTest {

    @Before
    public void setUp() throws Exception {
        // The address is not kept here; postElsewhere asks AppTesting.server() again when it needs
        // it.
        AppTesting.server();
        // ARouter is initialised once per JVM and keeps that test's Application for starting activities;
        // Robolectric makes a new Application for each test.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    // ---------------------------------------------------------------- the job, step by step

    @Test
    public void drawerItemOpensRegistrationForDealersAndStaff() throws Exception {
        // Dealers reach the activity through this path; the same drawer item is then checked for
        // the sales role.
        AppTesting.signIn("dealer", "dealer123");
        Intent started = drawerRegistration();
        assertEquals(ProductRegistrationActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, so the navigation host has already shown its
        // start page when page() reads it.
        ProductRegistrationActivity activity = Robolectric.buildActivity(ProductRegistrationActivity.class, started).setup().get();
        assertTrue(page(activity) instanceof ProductRegistrationMainFragment);

        AppTesting.signIn("sales", "sales123");
        assertEquals(ProductRegistrationActivity.class.getName(), drawerRegistration().getComponent().getClassName());
    }

    @Test
    public void chosenFactoryShowsItsDetails() throws Exception {
        ProductRegistrationActivity activity = open();
        chooseFactory(activity, "Riverbank Apparel");
        View main = page(activity).getView();
        assertEquals("Riverbank Apparel", text(main, R.id.txt_choose_factory));
        // The detail rows come in this order: country, contact, phone, address, then the factory
        // id the server stores.
        assertEquals(Arrays.asList("Bangladesh", "Abdul Karim", "+880-2-5550-4004", "House 12, Road 5, Gazipur",
                "9a1b2c3d-4e5f-4a6b-8c7d-0e1f2a3b4c02"), rowContents(main, R.id.txt_content));
    }

    @Test
    public void addedFactoryIsStoredAndChosen() throws Exception {
        ProductRegistrationActivity activity = open();
        // btn_add replaces the main page with the add-factory form in the same navigation host.
        click(page(activity).getView().findViewById(R.id.btn_add));
        AddFactoryFragment add = (AddFactoryFragment) page(activity);
        fillFactory(activity, "Harbour Knitwear", "Vietnam", "Tran Thi Mai", "mai@harbour.example", "8428555010",
                "12 Nguyen Hue, Ho Chi Minh City");
        // Waits out the double-tap guard; a Next tap within 1 s of an earlier tap would be
        // ignored.
        later();
        click(add.getView().findViewById(R.id.txt_next));

        // Adding goes through the server, so the test waits until the host is back on the main
        // page and that page shows the new name as chosen.
        AppTesting.waitFor(() -> page(activity) instanceof ProductRegistrationMainFragment
                && "Harbour Knitwear".equals(text(page(activity).getView(), R.id.txt_choose_factory)));
        // The first four rows match what was typed. The typed email is not among the rows this
        // page shows.
        List<String> details = rowContents(page(activity).getView(), R.id.txt_content);
        assertEquals(Arrays.asList("Vietnam", "Tran Thi Mai", "8428555010", "12 Nguyen Hue, Ho Chi Minh City"),
                details.subList(0, 4));
        // Row five holds the server's id for the new factory. Finding that id under the typed name
        // in getFactoryList proves the list was reloaded after the add.
        String factoryId = details.get(4);
        assertTrue(((ProductRegistrationMainFragment) page(activity)).getFactoryList().stream()
                .anyMatch(f -> factoryId.equals(f.getFactoryId()) && "Harbour Knitwear".equals(f.getUserName())));
    }

    @Test
    public void warrantyMonthsGiveTheEndDate() throws Exception {
        ProductRegistrationActivity activity = open();
        chooseFactory(activity, "Riverbank Apparel");
        click(page(activity).getView().findViewById(R.id.txt_next));
        assertTrue(page(activity) instanceof WarrantyFragment);

        // pickWarranty accepts the date dialog's default, so the start row reads today's date.
        pickWarranty(activity, "12");
        String start = rowContents(page(activity).getView(), R.id.edt_content).get(0);
        // The start is split at dots as year.month.day, and for 12 months the end keeps the month
        // and day and adds one to the year. So a start of Y.M.D expects the end (Y+1).M.D, with
        // the month and day strings, and any leading zeros, left as they were.
        String[] day = start.split("\\.");
        String end = String.format("%d.%s.%s", Integer.parseInt(day[0]) + 1, day[1], day[2]);
        // The rows are the start date, the months text built from R.string.months, and the range
        // "start~end".
        assertEquals(Arrays.asList(start, activity.getString(R.string.months, "12"), start + "~" + end),
                rowContents(page(activity).getView(), R.id.edt_content));
    }

    @Test
    public void typedMachinesAreCheckedAndDeleted() throws Exception {
        AddProductFragment machines = toMachines(open());
        // Typed in lower case; the assertion below expects the list to show it as "120R000103".
        typeMachine(machines, "120r000103");
        AppTesting.waitFor(() -> machines.getList().size() == 1);
        typeMachine(machines, "120R000104");
        AppTesting.waitFor(() -> machines.getList().size() == 2);
        // The newest entry is shown first, so the second number typed is in row 0.
        assertEquals(Arrays.asList("120R000104", "120R000103"), rowContents(machines.getView(), R.id.txt_serial_no));
        assertEquals(machines.getString(R.string.count, 2), text(machines.getView(), R.id.txt_count));

        // report_button on the top row removes that entry, which leaves only the first number
        // typed.
        click(((RecyclerView) machines.getView().findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.report_button));
        assertEquals(Arrays.asList("120R000103"), rowContents(machines.getView(), R.id.txt_serial_no));

        later();
        click(machines.getView().findViewById(R.id.txt_delete_all));
        // Delete-all asks for confirmation first. The positive button empties the list, and the
        // count text then reads zero.
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, machines.getList().size());
        assertEquals(machines.getString(R.string.count, 0), text(machines.getView(), R.id.txt_count));
    }

    @Test
    public void scannedQrCodeIsCheckedAndAdded() throws Exception {
        ProductRegistrationActivity activity = open();
        AddProductFragment machines = toMachines(activity);
        // fab_scan starts the scanner for a result, and scan answers that request.
        click(machines.getView().findViewById(R.id.fab_scan));
        scan(activity, "https://qr.example/m?sn=120R000105$700LD");

        AppTesting.waitFor(() -> machines.getList().size() == 1);
        // From this scanned text the list holds 120R000105, which the two assertions check in the
        // list and in the confirmation dialog.
        assertEquals("120R000105", machines.getList().get(0).getProductBarcode());
        assertEquals("120R000105", text(latestAlert().findViewById(R.id.txt_title_ok)));

        // From here on the server refuses the app's token, so the second scan must fail with 401
        // and leave the list at one entry.
        expireSignIn();
        AlertDialog added = latestAlert();
        // Closes the confirmation with txt_enter so that the next alert can be told apart from it.
        click(added.findViewById(R.id.txt_enter));
        scan(activity, "https://qr.example/m?sn=120R000104$700LD");
        // latestAlert would still return the earlier confirmation until a new dialog opens, so the
        // wait compares against it.
        AppTesting.waitFor(() -> latestAlert() != added);
        assertTrue(shadowOf(latestAlert()).getMessage().toString().contains("401"));
        assertEquals(1, machines.getList().size());
    }

    @Test
    public void submittedMachinesOpenTheResultScreen() throws Exception {
        ProductRegistrationActivity activity = open();
        AddProductFragment machines = toMachines(activity);
        typeMachine(machines, "120R000101");
        AppTesting.waitFor(() -> machines.getList().size() == 1);
        later();
        click(machines.getView().findViewById(R.id.txt_next));
        // Submitting one valid machine ends on the result page once the server answers.
        AppTesting.waitFor(() -> page(activity) instanceof RegistrationResultFragment);
    }

    @Test
    public void refusedSubmitOpensTheFalseScreenWithBackAndEnd() throws Exception {
        ProductRegistrationActivity activity = open();
        AddProductFragment machines = toMachines(activity);
        typeMachine(machines, "120R000102");
        AppTesting.waitFor(() -> machines.getList().size() == 1);
        // Registers the same number on the server first, so the app's submit is refused and the
        // refusal page opens.
        registerElsewhere("120R000102");
        later();
        click(machines.getView().findViewById(R.id.txt_next));
        AppTesting.waitFor(() -> page(activity) instanceof ProductFalseFragment);

        // btn_home returns to the machine page with the typed entry and its count still there.
        click(page(activity).getView().findViewById(R.id.btn_home));
        AddProductFragment back = (AddProductFragment) page(activity);
        assertEquals("120R000102", back.getList().get(0).getProductBarcode());
        assertEquals(back.getString(R.string.count, 1), text(back.getView(), R.id.txt_count));

        later();
        click(back.getView().findViewById(R.id.txt_next));
        AppTesting.waitFor(() -> page(activity) instanceof ProductFalseFragment);
        // btn_end asks for confirmation, and its positive button finishes the activity.
        click(page(activity).getView().findViewById(R.id.btn_end));
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    // ---------------------------------------------------------------- the checks the flow rests on

    @Test
    public void customersGetNoRegistration() throws Exception {
        AppTesting.signIn("customer", "customer123");
        MainActivity main = AppTesting.startApp();
        AppTesting.drawer(main, R.id.nav_reg);
        AppTesting.waitFor(() -> true);
        // Nothing is queued on the application's shadow, so the customer role starts no
        // registration screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void nextNeedsAFactoryThenADateAndMonths() throws Exception {
        ProductRegistrationActivity activity = open();
        // Next without a chosen factory stays on the main page and shows the warning.
        click(page(activity).getView().findViewById(R.id.txt_next));
        assertTrue(page(activity) instanceof ProductRegistrationMainFragment);
        assertEquals(View.VISIBLE, page(activity).getView().findViewById(R.id.warning_layout).getVisibility());

        chooseFactory(activity, "Riverbank Apparel");
        click(page(activity).getView().findViewById(R.id.txt_next));
        View warranty = page(activity).getView();
        // Tapping the months row before any installation day opens an alert asking for the day
        // first.
        click(row(warranty, 1).findViewById(R.id.edt_content));
        assertEquals(activity.getString(R.string.please_choose_installation_day),
                shadowOf(latestAlert()).getMessage().toString());
        // Next with neither date nor months stays on the warranty page and shows its warning.
        click(warranty.findViewById(R.id.txt_next));
        assertTrue(page(activity) instanceof WarrantyFragment);
        assertEquals(View.VISIBLE, warranty.findViewById(R.id.warning_layout).getVisibility());
    }

    @Test
    public void addFactoryRefusesDuplicatesEmptyFieldsAndBadEmail() throws Exception {
        ProductRegistrationActivity activity = open();
        click(page(activity).getView().findViewById(R.id.btn_add));
        AddFactoryFragment add = (AddFactoryFragment) page(activity);
        // Waits for the view model's data before filling the form; fillFactory also waits for the
        // country list.
        AppTesting.waitFor(() -> add.getViewModel().getArvindData().getValue() != null);
        // This name is already in the factory data, and the warning appears without any wait for
        // the server.
        fillFactory(activity, "Lakeside Garments Pvt. Ltd.", "India", "Priya Sharma", "p@lakeside.example", "918055502002", "Bengaluru");
        assertWarning(add, R.string.factory_is_added);

        ((EditText) row(add.getView(), 0).findViewById(R.id.edt_content)).setText("Lakeside Knits");
        ((EditText) row(add.getView(), 5).findViewById(R.id.edt_content)).setText(" ");
        // The address holds a single space, and that counts as an empty field.
        assertWarning(add, R.string.please_complete_form);

        ((EditText) row(add.getView(), 5).findViewById(R.id.edt_content)).setText("Bengaluru");
        ((EditText) row(add.getView(), 3).findViewById(R.id.edt_content)).setText("lakeside.example");
        // An email with no "@" is refused before any request is sent.
        assertWarning(add, R.string.email_is_not_correct);

        ((EditText) row(add.getView(), 3).findViewById(R.id.edt_content)).setText("p@lakeside.example");
        // Stores the new factory on the server directly. The app's own checks then pass, but the
        // server answers with "already added", which the page shows while staying on the form.
        postElsewhere("Account/AppAddGarment", "{\"UserName\":\"Lakeside Knits\",\"Country\":\"India\",\"DisplayName\":\"Priya Sharma\","
                + "\"Email\":\"p@lakeside.example\",\"PhoneNumber\":\"918055502002\",\"Address\":\"Bengaluru\"}");
        later();
        click(add.getView().findViewById(R.id.txt_next));
        AppTesting.waitFor(() -> text(add.getView(), R.id.txt_warning).contains("already added"));
        assertTrue(page(activity) instanceof AddFactoryFragment);

        // With the token refused, the server's 401 appears in the warning text and the form stays
        // open.
        expireSignIn();
        later();
        click(add.getView().findViewById(R.id.txt_next));
        AppTesting.waitFor(() -> text(add.getView(), R.id.txt_warning).contains("401"));
        assertTrue(page(activity) instanceof AddFactoryFragment);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void addFactoryWithItsCountryRowScrolledAwayAsksToCompleteTheForm() throws Exception {
        ProductRegistrationActivity activity = open();
        click(page(activity).getView().findViewById(R.id.btn_add));
        AddFactoryFragment add = (AddFactoryFragment) page(activity);
        ((RecyclerView) add.getView().findViewById(R.id.recycler)).scrollToPosition(5);
        // In this short landscape window the form is scrolled to its last row, so the first rows
        // may have no views. Next on the empty form must still give the complete-the-form warning.
        assertWarning(add, R.string.please_complete_form);
    }

    @Test
    public void unknownDuplicateTooLongAndEmptyMachineListsAreRefused() throws Exception {
        AddProductFragment machines = toMachines(open());
        later();
        // Next with an empty list shows please_enter_or_scan_no at once.
        click(machines.getView().findViewById(R.id.txt_next));
        assertEquals(machines.getString(R.string.please_enter_or_scan_no), text(machines.getView(), R.id.txt_warning));

        typeMachine(machines, "120R999999");
        AppTesting.waitFor(() -> machines.getString(R.string.not_correct_no).equals(text(machines.getView(), R.id.txt_warning)));
        // This number is 21 characters long and must give no_too_long.
        typeMachine(machines, "120R0001060000000000X");
        AppTesting.waitFor(() -> machines.getString(R.string.no_too_long).equals(text(machines.getView(), R.id.txt_warning)));
        typeMachine(machines, "120R000103");
        AppTesting.waitFor(() -> machines.getList().size() == 1);
        // Adding the same number again gives duplicate_no and leaves the list at one entry.
        typeMachine(machines, "120R000103");
        AppTesting.waitFor(() -> machines.getString(R.string.duplicate_no).equals(text(machines.getView(), R.id.txt_warning)));
        assertEquals(1, machines.getList().size());

        // With an expired token, the add request fails with 401 and the list stays at one entry.
        expireSignIn();
        typeMachine(machines, "120R000104");
        AppTesting.waitFor(() -> text(machines.getView(), R.id.txt_warning).contains("401"));
        assertEquals(1, machines.getList().size());
    }

    // ---------------------------------------------------------------- helpers

    /** Picks the drawer's registration item from the app's start; returns the Intent the app started. */
    private static Intent drawerRegistration() throws Exception {
        MainActivity main = AppTesting.startApp();
        AppTesting.drawer(main, R.id.nav_reg);
        Application app = RuntimeEnvironment.getApplication();
        // ARouter starts activities from the Application set in setUp, so the started Intent is
        // queued on the application's shadow, not the activity's.
        AppTesting.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the registration as the dealer, and waits for its factories. */
    private static ProductRegistrationActivity open() throws Exception {
        // Every flow test runs as the dealer role.
        AppTesting.signIn("dealer", "dealer123");
        ProductRegistrationActivity activity =
                Robolectric.buildActivity(ProductRegistrationActivity.class, drawerRegistration()).setup().get();
        // The factory list loads asynchronously, and the wait lets tests pick a factory right
        // away.
        AppTesting.waitFor(() -> !((ProductRegistrationMainFragment) page(activity)).getFactoryList().isEmpty());
        return activity;
    }

    /** The destination shown in the activity's navigation host. */
    private static Fragment page(ProductRegistrationActivity activity) {
        // The host fragment's child manager holds the current destination, and both lookups use
        // the same container id.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private static void chooseFactory(ProductRegistrationActivity activity, String name) throws Exception {
        click(page(activity).getView().findViewById(R.id.txt_choose_factory));
        pick(name);
    }

    /** Picks the item of the latest list dialog that reads [item]. */
    private static void pick(String item) {
        AlertDialog dialog = latestAlert();
        List<String> items = new ArrayList<>();
        // Items are matched by their exact text as shown in the dialog.
        for (CharSequence c : shadowOf(dialog).getItems()) items.add(c.toString());
        shadowOf(dialog).clickOnItem(items.indexOf(item));
        settle();
    }

    private static void fillFactory(ProductRegistrationActivity activity, String name, String country, String contact,
                                    String email, String phone, String address) throws Exception {
        AddFactoryFragment add = (AddFactoryFragment) page(activity);
        // The country list arrives from the server, and picking before it loads would find no item
        // to click.
        AppTesting.waitFor(() -> !add.getCountryList().isEmpty());
        View view = add.getView();
        ((EditText) row(view, 0).findViewById(R.id.edt_content)).setText(name);
        click(row(view, 1).findViewById(R.id.edt_content));
        pick(country);
        ((EditText) row(view, 2).findViewById(R.id.edt_content)).setText(contact);
        ((EditText) row(view, 3).findViewById(R.id.edt_content)).setText(email);
        ((EditText) row(view, 4).findViewById(R.id.edt_content)).setText(phone);
        ((EditText) row(view, 5).findViewById(R.id.edt_content)).setText(address);
    }

    private static void assertWarning(AddFactoryFragment add, int message) throws Exception {
        later();
        click(add.getView().findViewById(R.id.txt_next));
        // The check follows the click and settle directly, so only warnings that need no server
        // answer can be tested with this helper.
        assertEquals(View.VISIBLE, add.getView().findViewById(R.id.warning_layout).getVisibility());
        assertEquals(add.getString(message), text(add.getView(), R.id.txt_warning));
    }

    /** Installation day: the date dialog's default (today); then [months] from the month list. */
    private static void pickWarranty(ProductRegistrationActivity activity, String months) throws Exception {
        View warranty = page(activity).getView();
        click(row(warranty, 0).findViewById(R.id.edt_content));
        // The positive button keeps the date dialog's default date.
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        click(row(warranty, 1).findViewById(R.id.edt_content));
        pick(months);
    }

    /** Factory, warranty, then the machine page. */
    private static AddProductFragment toMachines(ProductRegistrationActivity activity) throws Exception {
        // Every machine test uses the same fixture factory and 24 months.
        chooseFactory(activity, "Riverbank Apparel");
        click(page(activity).getView().findViewById(R.id.txt_next));
        pickWarranty(activity, "24");
        click(page(activity).getView().findViewById(R.id.txt_next));
        return (AddProductFragment) page(activity);
    }

    private static void typeMachine(AddProductFragment machines, String number) throws Exception {
        ((EditText) machines.getView().findViewById(R.id.edt_content)).setText(number);
        later();
        // Waits out the guard first, since each add tap may follow a previous one within 1 s.
        click(machines.getView().findViewById(R.id.btn_add_product));
    }

    /** Answers the scanner the app started with a QR code reading [contents]. */
    private static void scan(ProductRegistrationActivity activity, String contents) {
        // This also removes the scanner request from the shadow's queue, so each scan call answers
        // a fresh request.
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intents.Scan.ACTION, scanner.getAction());
        Intent result = new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, contents)
                .putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        // Delivers the result in the form the ZXing Intents constants describe, with RESULT_OK and
        // a QR_CODE format.
        shadowOf(activity).receiveResult(scanner, android.app.Activity.RESULT_OK, result);
        settle();
    }

    /** Replaces the stored sign-in token with one the server refuses, as when the session has expired. */
    private static void expireSignIn() {
        // commit writes the preference at once, so the app's next request sends the refused token.
        RuntimeEnvironment.getApplication().getSharedPreferences("sign", 0).edit().putString("token", "expired").commit();
    }

    /** Registers [number] through the server as another dealer session would, behind the app's back. */
    static void registerElsewhere(String number) throws Exception {
        // Uses the dealer's stored token, so the record belongs to the same account the app is
        // signed in with.
        postElsewhere("Registered/AddRegistSoldRecord", "{\"customCorporation\":\"Riverbank Apparel\",\"warrantyStartDate\":\"2019.05.01\","
                + "\"warrantyExpiryDate\":\"2020.05.01\",\"productRegists\":[{\"productBarcode\":\"" + number + "\"}]}");
    }

    /** Posts [json] to the server with the app's sign-in, behind the app's back, and checks that it was accepted. */
    private static void postElsewhere(String path, String json) throws Exception {
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("sign", 0).getString("token", null);
        // This path is /webapi2018/api/, unlike the /api2018/api/ prefix the other tests read
        // from.
        HttpURLConnection c = (HttpURLConnection) new URL(AppTesting.server() + "/webapi2018/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a refused post fails the test here as
        // well as on a false "success".
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"success\":true"));
    }

    private static View row(View page, int position) {
        // Settles first so the recycler has laid out. A position with no holder makes
        // findViewHolderForLayoutPosition return null, and the call then fails on itemView.
        settle();
        return ((RecyclerView) page.findViewById(R.id.recycler)).findViewHolderForLayoutPosition(position).itemView;
    }

    private static List<String> rowContents(View page, int viewId) {
        settle();
        RecyclerView recycler = page.findViewById(R.id.recycler);
        List<String> texts = new ArrayList<>();
        // Reads only the child views attached now, in screen order, so rows scrolled out of view
        // are not included.
        for (int i = 0; i < recycler.getChildCount(); i++) texts.add(text(recycler.getChildAt(i).findViewById(viewId)));
        return texts;
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        settle();
    }

    /** Lets posted work and a layout pass run. */
    private static void settle() {
        // Advances the main looper's clock by 100 ms and runs what falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the app's 1 s double-tap guard pass. */
    private static void later() {
        // 1100 ms clears the 1 s guard with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
