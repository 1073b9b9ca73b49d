/*
 * Robolectric tests that sign in, open the sold-record flow from the main screen's reFab, and move
 * through its three tabbed pages (base data, machines, send) by selecting tabs and reading
 * RecyclerView rows, spinners and dialogs. Results are read from the activity-scoped
 * RegistSoldViewModel, from the latest shown dialog, and from activity-start intents that the
 * tests answer by hand through receiveResult. The helpers all share the main looper: each action
 * is followed by settle(), which idles it for 100 ms so posted work and layout finish before the
 * next lookup. The qualifiers fix the screen size because several helpers depend on which rows and
 * views are laid out.
 */
package com.velnevik.siruab_android_2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.client.android.Intents;
import com.velnevik.siruab_android_2018.registSoldRecord.AddUserActivity;
import com.velnevik.siruab_android_2018.registSoldRecord.RegistBaseDataFragment;
import com.velnevik.siruab_android_2018.registSoldRecord.RegistQRCodeFragment;
import com.velnevik.siruab_android_2018.registSoldRecord.RegistSendFragment;
import com.velnevik.siruab_android_2018.registSoldRecord.RegistSoldRecordFragment;
import com.velnevik.siruab_android_2018.registSoldRecord.viewmodel.RegistSoldViewModel;
import java.time.Duration;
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

/** The sold-record pages MainActivity's reFab opens (base data, client, machines, send). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class SoldRecordTest {

    /**
     * Runs before every test, so each case starts with its own call to AppTesting.server() before
     * it signs in.
     */
    @Before
    public void setUp() {
        AppTesting.server();
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void fabOpensTheSoldRecordPageForDealersAndStaff() throws Exception {
        // For this account the reFab opens the sold-record fragment, and shownPages confirms it is
        // the only visible fragment in R.id.center.
        MainActivity main = open("dealer", "dealer123");
        assertTrue(soldRecord(main).isVisible());
        assertEquals(Arrays.asList("RegistSoldRecordFragment"), shownPages(main));

        // The second account is opened in a new activity and must reach the same page.
        assertTrue(soldRecord(open("tec", "tec123")).isVisible());
    }

    /**
     * Base-data rows by position: 1 is the client spinner, 2 to 5 are filled from the chosen
     * client, 6 is the start date, 7 the end date and 8 the month count.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land") // the page scrolls, so the client row is laid out again
    public void baseDataChoosesAClientAndMonthsGiveTheExpiry() throws Exception {
        MainActivity main = open("dealer", "dealer123");
        chooseClient(main, "Riverbank Apparel");
        assertEquals(Arrays.asList("Bangladesh", "House 12, Road 5, Gazipur", "+880-2-5550-4004", "Abdul Karim"),
                contents(main).subList(2, 6));

        click(row(main, 6).findViewById(R.id.selectDateButton));
        // The date picker's month is zero-based, so the 4 passed on the next line selects May and
        // row 6 reads 2019-05-01.
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dateDialog.findViewById(R.id.dialog_time_datePicker)).updateDate(2019, 4, 1);
        click(dateDialog.findViewById(R.id.dialog_time_button));
        // Before any month count is entered, the end date is one year after the start: 2019-05-01
        // gives 2020-05-01.
        assertEquals(Arrays.asList("2019-05-01", "2020-05-01"), contents(main).subList(6, 8));

        click(row(main, 8).findViewById(R.id.selectDateButton));
        AlertDialog months = latestAlert();
        ((EditText) months.findViewById(R.id.month)).setText("6");
        // Confirming 6 months recomputes the end date from the start: 2019-05-01 plus 6 months is
        // 2019-11-01, and row 8 shows "6" followed by the month unit string.
        click(months.getButton(DialogInterface.BUTTON_POSITIVE));
        List<String> rows = contents(main);
        assertEquals(Arrays.asList("2019-05-01", "2019-11-01", "6" + main.getString(R.string.dialogUnitMonth)), rows.subList(6, 9));
        // The contact row is read again to show that changing dates did not reset the client
        // fields.
        assertEquals("Abdul Karim", rows.get(5));
        assertEquals("Riverbank Apparel", viewModel(main).getBaseData().getValue().getCustomUserName());
    }

    @Test
    public void addedClientComesBackIntoTheBaseData() throws Exception {
        MainActivity main = open("dealer", "dealer123");
        waitForClients(main);
        // A real touch is used rather than performClick, so the test also checks that the page's
        // reFab is the view on top at its spot.
        tap(main, page(main, RegistBaseDataFragment.class).getView().findViewById(R.id.reFab));
        // The start of AddUserActivity is only recorded, so the form is built by hand from the
        // same intent.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddUserActivity.class.getName(), request.getComponent().getClassName());

        ActivityController<AddUserActivity> form = Robolectric.buildActivity(AddUserActivity.class, request).setup();
        AddUserActivity user = form.get();
        ((EditText) user.findViewById(R.id.account)).setText("Canal Street Tailors");
        ((EditText) user.findViewById(R.id.address)).setText("12 Nguyen Hue, Ho Chi Minh City");
        ((EditText) user.findViewById(R.id.phone)).setText("8428555010");
        ((EditText) user.findViewById(R.id.user)).setText("Tran Thi Mai");
        select(user.findViewById(R.id.spinner), "Vietnam");
        click(user.findViewById(R.id.submit));
        // With a company and a country given, submitting finishes the form.
        assertTrue(user.isFinishing());
        // The form's result is handed back to main by hand, as the real system would do once the
        // form closes.
        shadowOf(main).receiveResult(request, shadowOf(user).getResultCode(), shadowOf(user).getResultIntent());
        settle();

        // The new client becomes the spinner's selection, and rows 2 to 5 show the values typed
        // into the form.
        assertEquals("Canal Street Tailors", clientSpinner(main).getSelectedItem());
        assertEquals(Arrays.asList("Vietnam", "12 Nguyen Hue, Ho Chi Minh City", "8428555010", "Tran Thi Mai"),
                contents(main).subList(2, 6));
    }

    @Test
    public void machinesAreCheckedByTypedOrScannedCodeAndDeleted() throws Exception {
        MainActivity main = open("dealer", "dealer123");
        typeMachine(main, "120R000203");
        scanMachine(main, "https://qr.example/m?sn=120R000204$700LD");
        // One machine was typed and one was scanned, so the list is expected to hold two entries.
        AppTesting.waitFor(() -> viewModel(main).getProduct().size() == 2);
        assertEquals(Arrays.asList("120R000203", "120R000204"), machineRows(main));

        // Scanning the same contents a second time is refused with the scanner_d message, and the
        // count stays at 2.
        scanMachine(main, "https://qr.example/m?sn=120R000204$700LD");
        assertEquals(main.getString(R.string.scanner_d), latestMessage());
        assertEquals(2, viewModel(main).getProduct().size());

        // In a machine row, the selectDateButton view removes that row, so the first machine goes
        // and the second remains.
        click(machineRow(main, 0).findViewById(R.id.selectDateButton));
        assertEquals(Arrays.asList("120R000204"), machineRows(main));

        // deleteAll only empties the list once the confirmation's positive button is pressed,
        // after which the count title ends in ": 0".
        click(qrPage(main).getView().findViewById(R.id.deleteAll));
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, viewModel(main).getProduct().size());
        assertEquals(main.getString(R.string.regProductTitle) + ": 0",
                text(qrPage(main).getView().findViewById(R.id.countTitle)));
    }

    @Test
    public void sendRegistersTheMachinesForTheClient() throws Exception {
        MainActivity main = open("dealer", "dealer123");
        chooseClient(main, "Lakeside Garments Pvt. Ltd.");
        typeMachine(main, "120R000201");
        AppTesting.waitFor(() -> viewModel(main).getProduct().size() == 1);
        send(main);
        // After a successful send the message reads registCompleted and the product list is
        // cleared.
        AppTesting.waitFor(() -> main.getString(R.string.registCompleted).equals(latestMessage()));
        assertEquals(0, viewModel(main).getProduct().size());

        // Entering the same code again after registration is refused with the
        // registCheckBarcodeDialog toast.
        typeMachine(main, "120R000201");
        AppTesting.waitFor(() -> main.getString(R.string.registCheckBarcodeDialog).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingWhileSendingDoesNotStopTheApp() throws Exception {
        AppTesting.signIn("dealer", "dealer123");
        // The controller is kept so the test can drive the activity's lifecycle by hand while a
        // send is still running.
        ActivityController<MainActivity> app = AppTesting.startAppController();
        MainActivity main = app.get();
        click(main.findViewById(R.id.reFab));
        waitForClients(main);
        typeMachine(main, "120R000203");
        AppTesting.waitFor(() -> viewModel(main).getProduct().size() == 1);
        // an expired sign-in: the send is refused, so the machine stays unregistered for the other cases
        main.getSharedPreferences("sign", 0).edit().putString("token", "expired").commit();
        // Posted main-looper work runs on the test thread under Robolectric, so a crash in a late
        // callback reaches this handler and is recorded.
        List<Throwable> crashes = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // performClick is called without settle so that the waiting dialog is still the latest
            // dialog when it is captured on the next line.
            page(main, RegistSendFragment.class).getView().findViewById(R.id.send_button).performClick();
            Dialog waiting = ShadowDialog.getLatestDialog();
            // The activity is destroyed while the send is in flight.
            app.pause().stop().destroy();
            // The waiting dialog closing shows the send's callback has come back after the
            // activity was destroyed.
            AppTesting.waitFor(() -> !waiting.isShowing());
            settle();
        } finally {
            // Restored in finally so later tests run with the thread's usual handler even if this
            // one fails.
            thread.setUncaughtExceptionHandler(handler);
        }
        // Comparing with an empty list puts any caught throwables into the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    // ---------------------------------------------------------------- the checks the flow rests on

    @Test
    public void customersFabOpensNothing() throws Exception {
        MainActivity main = open("customer", "customer123");
        // For this account the reFab leaves the home fragment showing, and the sold-record
        // fragment is not visible.
        assertFalse(soldRecord(main).isVisible());
        assertEquals(Arrays.asList("HomeFragment"), shownPages(main));
    }

    @Test
    public void refusedSendSaysSoAndKeepsTheMachines() throws Exception {
        MainActivity main = open("dealer", "dealer123");
        waitForClients(main);
        send(main);
        // Sending with no machines added reports "No Product".
        assertEquals("No Product", latestMessage());

        typeMachine(main, "120R000202");
        AppTesting.waitFor(() -> viewModel(main).getProduct().size() == 1);
        // ProductRegistrationTest.registerElsewhere is called on the same code before sending, so
        // the send is expected to fail with registFailed while the machine stays in the list.
        ProductRegistrationTest.registerElsewhere("120R000202");
        send(main);
        AppTesting.waitFor(() -> main.getString(R.string.registFailed).equals(latestMessage()));
        assertEquals(1, viewModel(main).getProduct().size());
    }

    @Test
    public void newClientNeedsACompanyAndACountry() throws Exception {
        MainActivity main = open("dealer", "dealer123");
        waitForClients(main);
        click(page(main, RegistBaseDataFragment.class).getView().findViewById(R.id.reFab));
        AddUserActivity user = Robolectric.buildActivity(AddUserActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The form checks the company before the country, and each message is its string resource
        // followed by "!".
        click(user.findViewById(R.id.submit));
        assertEquals(user.getString(R.string.insertFactoryName) + "!", latestMessage());

        ((EditText) user.findViewById(R.id.account)).setText("Canal Street Tailors");
        click(user.findViewById(R.id.submit));
        assertEquals(user.getString(R.string.selectCountry) + "!", latestMessage());
        // A refused submit keeps the form open.
        assertFalse(user.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in, starts the app and taps its reFab. */
    private static MainActivity open(String account, String password) throws Exception {
        AppTesting.signIn(account, password);
        MainActivity main = AppTesting.startApp();
        click(main.findViewById(R.id.reFab));
        return main;
    }

    private static RegistSoldRecordFragment soldRecord(MainActivity main) {
        // Found by the tag equal to its class name in the activity's fragment manager.
        return (RegistSoldRecordFragment) main.getSupportFragmentManager().findFragmentByTag(RegistSoldRecordFragment.class.getName());
    }

    private static List<String> shownPages(MainActivity main) {
        List<String> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments hosted in R.id.center that are visible are counted, in the fragment
            // manager's order.
            if (f.getId() == R.id.center && f.isVisible()) shown.add(f.getClass().getSimpleName());
        }
        return shown;
    }

    /** Shows the tab of [pageClass] (as a tap on it does) and returns that page. */
    private static <T extends Fragment> T page(MainActivity main, Class<T> pageClass) {
        // A page's tab index is its position in this list.
        List<Class<?>> order = Arrays.asList(RegistBaseDataFragment.class, RegistQRCodeFragment.class, RegistSendFragment.class);
        TabLayout tabs = soldRecord(main).getView().findViewById(R.id.tabLayout);
        tabs.getTabAt(order.indexOf(pageClass)).select();
        settle();
        // The pages are children of the sold-record fragment, so they are looked up in its child
        // fragment manager.
        for (Fragment f : soldRecord(main).getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(f)) return pageClass.cast(f);
        }
        throw new AssertionError(pageClass.getSimpleName() + " not shown");
    }

    private static RegistQRCodeFragment qrPage(MainActivity main) {
        return page(main, RegistQRCodeFragment.class);
    }

    private static RegistSoldViewModel viewModel(MainActivity main) {
        // Scoped to the activity, so every call returns the same instance for as long as main
        // lives.
        return ViewModelProviders.of(main).get(RegistSoldViewModel.class);
    }

    private static View row(MainActivity main, int position) {
        RecyclerView rows = page(main, RegistBaseDataFragment.class).getView().findViewById(R.id.recyclerview);
        // Scrolling and settling binds the row, because findViewHolderForLayoutPosition only
        // returns holders that have been laid out.
        rows.scrollToPosition(position);
        settle();
        return rows.findViewHolderForLayoutPosition(position).itemView;
    }

    /** What the base-data rows show (the client row shows its spinner's choice). */
    private static List<String> contents(MainActivity main) {
        List<String> texts = new ArrayList<>();
        // Reads the nine rows 0 to 8; row 1 has a spinner instead of a registContent text.
        for (int i = 0; i < 9; i++) {
            View row = row(main, i);
            texts.add(i == 1 ? String.valueOf(((Spinner) row.findViewById(R.id.registSpinner)).getSelectedItem())
                    : text(row.findViewById(R.id.registContent)));
        }
        return texts;
    }

    private static Spinner clientSpinner(MainActivity main) {
        return row(main, 1).findViewById(R.id.registSpinner);
    }

    private static void waitForClients(MainActivity main) throws Exception {
        // The client list fills in after the page opens, so tests wait for the spinner to have
        // entries before using it.
        AppTesting.waitFor(() -> clientSpinner(main).getCount() > 0);
    }

    private static void chooseClient(MainActivity main, String name) throws Exception {
        waitForClients(main);
        select(clientSpinner(main), name);
    }

    /** Picks the spinner entry reading [item], as a tap on it does. */
    private static void select(Spinner spinner, String item) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Entries are matched with equals against the adapter's items, so an entry must equal
            // the given string exactly.
            if (item.equals(adapter.getItem(i))) {
                spinner.setSelection(i);
                // Settling lets the spinner's selection listener run before the caller reads the
                // rows.
                settle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the spinner");
    }

    private static void typeMachine(MainActivity main, String code) {
        tap(main, qrPage(main).getView().findViewById(R.id.reFab));
        // In the add chooser, item 1 opens the typed-code dialog; scanMachine uses item 0.
        shadowOf(latestAlert()).clickOnItem(1);
        settle();
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.dialog_alert_edit_new)).setText(code);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void scanMachine(MainActivity main, String contents) {
        tap(main, qrPage(main).getView().findViewById(R.id.reFab));
        shadowOf(latestAlert()).clickOnItem(0);
        settle();
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        // The scanner start is checked by its action, then answered with RESULT_OK, the given
        // contents and the QR_CODE format, as a finished scan would be.
        assertEquals(Intents.Scan.ACTION, scanner.getAction());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION)
                .putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        settle();
    }

    private static View machineRow(MainActivity main, int index) {
        RecyclerView rows = qrPage(main).getView().findViewById(R.id.recyclerview);
        settle();
        // Machine i sits at layout position i + 1; position 0 is not a machine row.
        return rows.findViewHolderForLayoutPosition(index + 1).itemView;
    }

    private static List<String> machineRows(MainActivity main) {
        List<String> barcodes = new ArrayList<>();
        // The number of rows read comes from the view model's product count, not from the list's
        // adapter.
        for (int i = 0; i < viewModel(main).getProduct().size(); i++) {
            barcodes.add(text(machineRow(main, i).findViewById(R.id.registTitle)));
        }
        return barcodes;
    }

    private static void send(MainActivity main) {
        click(page(main, RegistSendFragment.class).getView().findViewById(R.id.send_button));
    }

    /** The message of the latest material dialog (the app's DialogManager messages). */
    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not a MaterialDialog.
        return dialog instanceof MaterialDialog ? ((MaterialDialog) dialog).getContentView().getText().toString() : null;
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        settle();
    }

    /** A finger's touch on the middle of [view]: whatever lies on top at that spot gets it. */
    private static void tap(MainActivity main, View view) {
        // Idling for a second first lets pending transitions finish, so the page has reached its
        // final place before it is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = main.getWindow().getDecorView(); // a frame, in which the tab's page scrolls in
        // Drawing the whole window into an offscreen bitmap runs a draw pass, so the coordinates
        // read below match what would be on screen.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch point is the view's center in window coordinates: a 56×56 view at (100, 200)
        // is touched at (128, 228).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events go through the activity, so the view on top at that point receives them, not
        // necessarily the given view; the up comes 50 ms after the down at the same spot, so it
        // counts as a click.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Lets posted work and a layout pass run. */
    private static void settle() {
        // Advances the main looper's clock by 100 ms and runs any work that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
