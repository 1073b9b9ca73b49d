/*
 * Robolectric tests of the staff side of customer support: each test signs in as a staff account,
 * opens the staff page from the drawer, then drives lists, dialogs and answer screens by tapping
 * views and checks what the server stores through the contexts and requests helpers of
 * DealerSupportTest. Activities the app starts for a result are not launched by Robolectric, so
 * the intent captured by startedForResult is handed to Robolectric.buildActivity to run the next
 * screen. Work posted to the main looper only runs when the tests idle it, which the helpers do
 * after each tab switch, menu switch and picker result.
 */
package com.velnevik.siruab_android_2018;

import static com.velnevik.siruab_android_2018.DealerSupportTest.app;
import static com.velnevik.siruab_android_2018.DealerSupportTest.await;
import static com.velnevik.siruab_android_2018.DealerSupportTest.contexts;
import static com.velnevik.siruab_android_2018.DealerSupportTest.detailsView;
import static com.velnevik.siruab_android_2018.DealerSupportTest.laidOut;
import static com.velnevik.siruab_android_2018.DealerSupportTest.page;
import static com.velnevik.siruab_android_2018.DealerSupportTest.requests;
import static com.velnevik.siruab_android_2018.DealerSupportTest.row;
import static com.velnevik.siruab_android_2018.DealerSupportTest.service;
import static com.velnevik.siruab_android_2018.DealerSupportTest.startedForResult;
import static com.velnevik.siruab_android_2018.DealerSupportTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.velnevik.siruab_android_2018.customersupport.PersonnelPageViewFragment;
import com.velnevik.siruab_android_2018.customersupport.SupportCardDetailsActivity;
import com.velnevik.siruab_android_2018.customersupport.SupportProductFragment;
import com.velnevik.siruab_android_2018.customersupport.dealerSolving.DealerSovingActivity;
import com.velnevik.siruab_android_2018.customersupport.dealerSolving.ProcessReFragment;
import com.velnevik.siruab_android_2018.customersupport.dealerSolving.SendFragment;
import com.velnevik.siruab_android_2018.customersupport.qaSupport.MaterialNumberFragment;
import com.velnevik.siruab_android_2018.customersupport.qaSupport.QaNotesFragment;
import com.velnevik.siruab_android_2018.customersupport.qaSupport.QaSendFragment;
import com.velnevik.siruab_android_2018.customersupport.qaSupport.ReasonQAFragment;
import com.velnevik.siruab_android_2018.customersupport.qaSupport.RespondsMediaFragment;
import com.velnevik.siruab_android_2018.customersupport.qaSupport.ResponseCodesFragment;
import com.velnevik.siruab_android_2018.customersupport.qaSupport.ResponsibilitysFragment;
import com.velnevik.siruab_android_2018.customersupport.qaSupport.SupportQaActivity;
import com.velnevik.siruab_android_2018.models.ReqOrRecReceiveModel;
import com.velnevik.siruab_android_2018.models.ResponseObjFilesModel;
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextContentModel;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs on the JVM with Android shadows, so views are found and clicked directly and dialogs are
 * read through ShadowAlertDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffSupportTest {
    /**
     * Position guid the status written by the electric department's forward is expected to carry;
     * compared as an opaque value.
     */
    private static final String TECHNICAL = "032c5907-f5b5-4eb4-9ebf-b8df70055820";

    @Before
    public void setUp() throws Exception {
        // Called before each test, ahead of any sign-in made by the test itself.
        AppTesting.server();
    }

    @Test
    public void theStaffPageListsWaitingAndInProcessItemsAndRequests() throws Exception {
        MainActivity activity = staffPage("tec", "tec123");
        // The staff entry of the drawer must be visible once a staff account is signed in.
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_staff).isVisible());
        // The lists fill asynchronously, so waitFor polls until row finds a row showing that
        // serial; row returns null until then.
        AppTesting.waitFor(() -> row(tab(activity, 0), "SS-WAITING") != null);
        assertNull(row(tab(activity, 0), "SS-HELD"));
        AppTesting.waitFor(() -> row(tab(activity, 1), "SS-HELD") != null);
        assertNull(row(tab(activity, 1), "SS-WAITING"));

        shadowOf(activity).clickMenuItem(R.id.staffShowRequests);
        AppTesting.waitFor(() -> row(tab(activity, 0), "SR-WAITING") != null);
        assertNull(row(tab(activity, 0), "SS-WAITING"));
        // RecyclerView reuses holders, so these request rows can be views that showed contexts
        // just before; every child is checked so that a leftover company block fails the test.
        RecyclerView requestCards = tab(activity, 0); // rows the contexts used before: no company names stay
        for (int i = 0; i < requestCards.getChildCount(); i++) {
            assertEquals(View.GONE, requestCards.getChildAt(i).findViewById(R.id.userLayout).getVisibility());
        }
        AppTesting.waitFor(() -> row(tab(activity, 1), "SR-HELD") != null);

        shadowOf(activity).clickMenuItem(R.id.staffShowContexts);
        AppTesting.waitFor(() -> row(tab(activity, 0), "SS-WAITING") != null);
        // The same check the other way: context rows rebound from request rows must show the
        // machine number again and the problem caption from resources, not request text.
        RecyclerView cases = tab(activity, 0); // rows the requests used before: their captions come back
        for (int i = 0; i < cases.getChildCount(); i++) {
            assertEquals(View.VISIBLE, cases.getChildAt(i).findViewById(R.id.supportcard_macnum).getVisibility());
            assertEquals(app().getString(R.string.supportcard_problem_title), ((TextView) cases.getChildAt(i).findViewById(R.id.supportcard_problem)).getText().toString());
        }
    }

    @Test
    public void takingAWaitingItemMovesItToInProcessAndOpensItsDetails() throws Exception {
        MainActivity activity = staffPage("tec", "tec123");
        AppTesting.waitFor(() -> row(tab(activity, 0), "SS-TAKE") != null);
        row(tab(activity, 0), "SS-TAKE").performClick();
        // Tapping a waiting row asks for confirmation; the positive button takes the item.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Taking opens the details screen; its intent carries the taken item under "Model".
        Intent details = startedForResult(activity);
        SupportContextContentModel item = (SupportContextContentModel) details.getSerializableExtra("Model");
        assertEquals("SS-TAKE", item.getSerialNumber());
        // The taken item is passed with status code 1, the same code the taken request gets below.
        assertEquals(1, item.getStatusCode());
        // After taking, the item is listed in the in-process tab.
        AppTesting.waitFor(() -> row(tab(activity, 1), "SS-TAKE") != null);

        // a waiting request is taken through the request endpoint
        showRequests(activity);
        AppTesting.waitFor(() -> row(tab(activity, 0), "SR-TAKE") != null);
        row(tab(activity, 0), "SR-TAKE").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Requests are passed to the details screen under "rModel" rather than "Model".
        ReqOrRecReceiveModel request = (ReqOrRecReceiveModel) startedForResult(activity).getSerializableExtra("rModel");
        assertEquals("SR-TAKE", request.getSerialNumber());
        assertEquals(1, request.getStatusCode());
    }

    @Test
    public void theQaAnswerOfASupportItemReachesTheCustomerWithItsFiles() throws Exception {
        // The QA account opens SS-QA from its in-process tab; the answer button then starts the QA
        // answer screen for a result.
        SupportCardDetailsActivity details = openItem(staffPage("qa", "qa123"), "SS-QA");
        detailsView(details).findViewById(R.id.details_rf_button_case).performClick();
        Intent answering = startedForResult(details);
        SupportQaActivity qa = Robolectric.buildActivity(SupportQaActivity.class, answering).setup().get();
        // Two reasons are picked on tab 1; the stored reason codes later read as a two-entry
        // array, [2,5].
        pick(qa, 1, ReasonQAFragment.class, "Part wear");
        pick(qa, 1, ReasonQAFragment.class, "Design issue");
        pick(qa, 2, ResponsibilitysFragment.class, "Factory");
        // Picking this response code opens a dialog for its description, which the next line fills
        // and confirms.
        pick(qa, 3, ResponseCodesFragment.class, "Other");
        type(ShadowAlertDialog.getLatestAlertDialog(), "Control board exchanged");
        ((EditText) page(qa, 4, QaNotesFragment.class).findViewById(R.id.text_input_editText)).setText("Batch 1803 boards affected.");
        View materials = page(qa, 5, MaterialNumberFragment.class);
        // Each press of the materials header button opens a dialog, so two numbers are added one
        // after the other.
        for (String number : new String[] {"M-1001", "M-1002"}) {
            laidOut(materials.findViewById(R.id.recyclerview)).findViewById(R.id.material_header_button).performClick();
            type(ShadowAlertDialog.getLatestAlertDialog(), number);
        }
        // Tapping M-1002 and confirming its dialog leaves only M-1001 in the stored material
        // numbers.
        tap(row((RecyclerView) materials.findViewById(R.id.recyclerview), "M-1002"), "M-1002");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View media = page(qa, 6, RespondsMediaFragment.class);
        // Each media tile starts a picker for a result; picked answers it with a temporary file
        // under the extra the screen reads.
        picked(qa, media, app().getString(R.string.add_media_photo_button_context), "EXTRA_IMAGE_PATH", file(".png"));
        picked(qa, media, app().getString(R.string.add_media_video_button_context), "EXTRA_VIDEO_PATH", file(".mp4"));
        page(qa, 7, QaSendFragment.class).findViewById(R.id.send_button).performClick();
        // Sending finishes the screen once the upload completes, so the test waits for isFinishing
        // before reading the result code.
        AppTesting.waitFor(qa::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(qa).getResultCode());
        // Delivering RESULT_OK back to the details screen makes it finish as well.
        shadowOf(details).receiveResult(answering, Activity.RESULT_OK, null);
        assertTrue(details.isFinishing());

        // Reads the stored item back from the server, so every assert below checks what was saved,
        // not what the screens hold.
        SupportContextContentModel item = contexts("SS-QA").get(0);
        // The newest status is the first entry of the status list.
        assertEquals("ProcessingCompletedButCustomerNotClosed", item.getContextStatus().get(0).getStatusDesc());
        assertEquals("[2,5]", item.getReasonCodes());
        assertEquals("[3]", item.getResponsibilityCodes());
        assertEquals("[5]", item.getResponseCode());
        assertEquals("Control board exchanged", item.getResponseDescription());
        assertEquals("Batch 1803 boards affected.", item.getQaNotes());
        assertEquals("[\"M-1001\"]", item.getMaterialNumbers());
        // Signing in as the customer shows that the answer's files can be fetched by the client
        // account, not only by staff.
        AppTesting.signIn("client", "client123");
        ResponseObjFilesModel files = await(done -> service().getResponseFiles(app(), item.getResponseFiles(), done));
        // The file object is the failure message; the pattern needs an images/ part followed later
        // by a videos/ part, one for each uploaded file.
        assertTrue(files.getFileObject(), files.getFileObject().matches(".*images/.*videos/.*"));
    }

    @Test
    public void answeringARequestSendsTheStaffResponse() throws Exception {
        // The technical account answers the request SR-ANSWER from its in-process requests tab.
        SupportCardDetailsActivity details = openItem(showRequests(staffPage("tec", "tec123")), "SR-ANSWER");
        detailsView(details).findViewById(R.id.details_rf_button_case).performClick();
        Intent answering = startedForResult(details);
        // The answer intent carries type 2; the default of -1 makes a missing extra fail here.
        assertEquals(2, answering.getIntExtra("type", -1));
        // Requests are answered on the dealer solving screen rather than the QA one: a reply page,
        // then a send page.
        DealerSovingActivity answer = Robolectric.buildActivity(DealerSovingActivity.class, answering).setup().get();
        ((EditText) page(answer, 0, ProcessReFragment.class).findViewById(R.id.text_input_editText)).setText("Feasible from the 2019 series.");
        page(answer, 1, SendFragment.class).findViewById(R.id.send_button).performClick();
        AppTesting.waitFor(answer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());

        // The stored request must be completed but not yet closed by the customer, and carry the
        // typed text as its determination.
        ReqOrRecReceiveModel request = requests("SR-ANSWER").get(0);
        assertEquals("ProcessingCompletedButCustomerNotClosed", request.getReqOrRecommendStatus().get(0).getStatusDesc());
        assertEquals("Feasible from the 2019 series.", request.getTecDetermination());
    }

    @Test
    public void theElectricDepartmentTransfersAnItemToTheTechnicalOneWithoutAReason() throws Exception {
        // The electric account sees the forward button labelled for the technical department.
        SupportCardDetailsActivity details = openItem(staffPage("elcc", "elcc123"), "SS-MOVE");
        TextView forward = detailsView(details).findViewById(R.id.details_original_factory);
        assertEquals(app().getString(R.string.back_Original_factory_tec), forward.getText().toString());
        forward.performClick();
        // Only the positive button is pressed, so the transfer is made without any reason text
        // being typed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The details screen finishes once the transfer is stored.
        AppTesting.waitFor(details::isFinishing);

        SupportContextContentModel item = contexts("SS-MOVE").get(0);
        assertEquals("TransferringOrder", item.getContextStatus().get(0).getStatusDesc());
        // The transfer status names the technical department's position guid as the new holder.
        assertEquals(TECHNICAL, item.getContextStatus().get(0).getPositionGuid());
    }

    @Test
    public void theProductTabShowsTheMachinesPrivateInformation() throws Exception {
        // Page 2 of the details screen is the product page, whose list shows the machine's private
        // information.
        SupportCardDetailsActivity details = openItem(staffPage("tec", "tec123"), "SS-HELD");
        View product = page(details, 2, SupportProductFragment.class);
        RecyclerView info = product.findViewById(R.id.recyclerview);
        // the work order and the QC inspector are in the private information only
        AppTesting.waitFor(() -> row(info, "WO180220-03") != null && row(info, "Chang Ming-Hui") != null);
        // the staff's translation of the texts the details show
        assertEquals("Belt slips", DealerSupportTest.<String>await(done -> service().getTranslation(app(), "Belt slips", done)));
    }

    // ------------------------------------------------------------ rules

    @Test
    public void theAnswerTabsFollowTheStaffsDepartment() throws Exception {
        // The answer tabs depend on the signed-in department: five for the electric account and
        // two for the technical one.
        assertEquals(Arrays.asList("Reason (QA)", "Responsibility", "Response code", "QA notes", "Send"), answerTabs("elcc", "elcc123"));
        assertEquals(Arrays.asList("Reply", "Send"), answerTabs("tec", "tec123"));
        // The QA account gets all eight tabs: reasons, responsibility, response code, notes,
        // materials, media and send among them.
        assertEquals(8, answerTabs("qa", "qa123").size());
        // A sales account gets no answer tabs at all.
        assertEquals(0, answerTabs("sales", "sales123").size());
    }

    @Test
    public void theForwardButtonFollowsTheStaffsDepartment() throws Exception {
        SupportCardDetailsActivity details = openItem(staffPage("tec", "tec123"), "SS-HELD");
        TextView forward = detailsView(details).findViewById(R.id.details_original_factory);
        // A technical account's forward button is labelled for the electric department.
        assertEquals(app().getString(R.string.back_Original_factory_elcc), forward.getText().toString());
        assertEquals(View.VISIBLE, forward.getVisibility());
        // On a request the forward button is hidden while the answer button stays shown.
        SupportCardDetailsActivity request = openItem(showRequests(staffPage("tec", "tec123")), "SR-HELD");
        assertEquals(View.GONE, detailsView(request).findViewById(R.id.details_original_factory).getVisibility());
        assertEquals(View.VISIBLE, detailsView(request).findViewById(R.id.details_rf_button_case).getVisibility());
    }

    // ------------------------------------------------------------ helpers

    private static MainActivity staffPage(String account, String password) throws Exception {
        // Signs in before the app starts, so the activity is built with the staff account's
        // session.
        AppTesting.signIn(account, password);
        MainActivity activity = AppTesting.startApp();
        // The nav_slideshow drawer entry opens the staff page.
        AppTesting.drawer(activity, R.id.nav_slideshow);
        return activity;
    }

    private static MainActivity showRequests(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.staffShowRequests);
        // Idling lets the switch to requests take effect before the caller reads the tabs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Selects a tab of the staff page (0 waiting, 1 in process) and returns its list. */
    private static RecyclerView tab(MainActivity activity, int index) {
        // The tab is selected first and the looper idled so that the page for it has created its
        // view.
        TabLayout tabs = activity.findViewById(R.id.personnel_page_tablayout);
        tabs.getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Pages are matched by their EXTRA_KeyWord argument against the tab title string; any
        // index other than 0 counts as the in-process tab.
        String key = activity.getString(index == 0 ? R.string.customer_support_waiting : R.string.customer_support_process);
        // The staff page is a PersonnelPageViewFragment whose child fragments are the tab pages.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (!(page instanceof PersonnelPageViewFragment)) continue;
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                // Pages whose view is not yet created are skipped, since they hold no list.
                if (key.equals(f.getArguments().getString("EXTRA_KeyWord")) && f.getView() != null) {
                    return f.getView().findViewById(R.id.dealer_list_recyclerview);
                }
            }
        }
        // Reached when no page with that keyword has a view, which fails the test.
        throw new AssertionError("no staff tab " + key);
    }

    /** Opens an in-process item's details from the staff page, as a tap does. */
    private static SupportCardDetailsActivity openItem(MainActivity activity, String serial) throws Exception {
        // Only the in-process tab is searched, so items must already be held by staff; the tab is
        // reselected on each poll.
        AppTesting.waitFor(() -> row(tab(activity, 1), serial) != null);
        row(tab(activity, 1), serial).performClick();
        // Tapping the row starts the details screen for a result; its captured intent is used to
        // build that screen.
        return Robolectric.buildActivity(SupportCardDetailsActivity.class, startedForResult(activity)).setup().get();
    }

    private static void pick(SupportQaActivity qa, int tab, Class<? extends Fragment> type, String title) throws Exception {
        // Waits until the row with this title is bound, since the list is filled asynchronously.
        RecyclerView list = page(qa, tab, type).findViewById(R.id.recyclerview);
        AppTesting.waitFor(() -> row(list, title) != null);
        row(list, title).performClick();
    }

    private static void type(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.dialog_alert_edit_new)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps an add tile of the media page and answers the picker it starts with this file. */
    private static void picked(SupportQaActivity qa, View media, String tile, String extra, File file) throws Exception {
        // The list is laid out first so that the add tile exists as a view to tap.
        laidOut(media.findViewById(R.id.recyclerview));
        tap(media, tile);
        Intent picker = startedForResult(qa);
        // The picker's answer carries a one-entry path list under the given extra, as a single
        // chosen file.
        shadowOf(qa).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(extra, new ArrayList<>(Arrays.asList(file.getAbsolutePath()))));
        // Idling lets the screen handle the result before the next tile is tapped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File file(String extension) throws Exception {
        // A temporary file with four bytes, so the upload has content; it is removed when the JVM
        // exits.
        File file = File.createTempFile("answer", extension);
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
        file.deleteOnExit();
        return file;
    }

    /** The tab titles of the answer screen for this staff account. */
    private static List<String> answerTabs(String account, String password) throws Exception {
        AppTesting.signIn(account, password);
        // Builds the answer screen directly, with a placeholder identifier and an empty
        // description, just to read the tabs it creates for this account.
        SupportQaActivity qa = Robolectric.buildActivity(SupportQaActivity.class,
                new Intent(app(), SupportQaActivity.class).putExtra("identifier", "x").putExtra("Des", "")).setup().get();
        TabLayout tabs = qa.findViewById(R.id.qa_support_tablayout);
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a tab without text into the string null rather than failing.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }
}
