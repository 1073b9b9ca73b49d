/*
 * Robolectric tests drive the dealer's customer-support screens the way a user would: sign in,
 * open the support page from the navigation drawer, then tap through tab lists, case cards, item
 * details, dialogs and the solving or adding activities. Each started activity is taken from the
 * shadow of the activity that launched it and built with Robolectric, so screens are chained by
 * Intent rather than by a real activity stack. After the UI steps, the result is checked by
 * reading cases, items and requests back through SupperortCustomersAPIService, with await turning
 * its callbacks into return values. The static helpers find lists by tab, find rows by visible
 * text, and poll with AppTesting.waitFor until asynchronous loads settle.
 */
package com.velnevik.siruab_android_2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.velnevik.siruab_android_2018.customersupport.AddSupportMenu;
import com.velnevik.siruab_android_2018.customersupport.SupportCardActivity;
import com.velnevik.siruab_android_2018.customersupport.SupportCardDetailsActivity;
import com.velnevik.siruab_android_2018.customersupport.SupportCardDetailsDetailsFragment;
import com.velnevik.siruab_android_2018.customersupport.addsupport.AddSupportActivity;
import com.velnevik.siruab_android_2018.customersupport.addsupport.ProblemDescriptionFragment;
import com.velnevik.siruab_android_2018.customersupport.addsupport.AddMediaFragment;
import com.velnevik.siruab_android_2018.customersupport.containers.AddSupportListActivity;
import com.velnevik.siruab_android_2018.customersupport.dealer.DealerListFragment;
import com.velnevik.siruab_android_2018.customersupport.dealer.DealerSupportFragment;
import com.velnevik.siruab_android_2018.customersupport.dealerSolving.DealerSovingActivity;
import com.velnevik.siruab_android_2018.customersupport.dealerSolving.ProcessReFragment;
import com.velnevik.siruab_android_2018.customersupport.dealerSolving.ResponseCodeFragment;
import com.velnevik.siruab_android_2018.customersupport.dealerSolving.SendFragment;
import com.velnevik.siruab_android_2018.models.ReqOrRecReceiveModel;
import com.velnevik.siruab_android_2018.models.supportContextsModels.SupportContextContentModel;
import com.velnevik.siruab_android_2018.models.supportCustomerModels.SupportCustomerContentModel;
import com.velnevik.siruab_android_2018.services.api.supportcustomers.SupperortCustomersAPIService;
import com.velnevik.siruab_android_2018.models.AddSupportCustomerModels.SupportContextDatasModel;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs under Robolectric, so activities, fragments, dialogs and the main looper are simulated on
 * the JVM; every test signs in first, either directly or through dealerPage.
 */
@RunWith(RobolectricTestRunner.class)
public class DealerSupportTest {
    /**
     * String resources of the dealer page's three tabs, in tab order; tab() turns index 0, 1 or 2
     * into the text the matching DealerListFragment carries as its EXTRA_KeyWord argument, e.g.
     * tab(activity, 1) looks for the fragment keyed by customer_support_process.
     */
    private static final int[] TABS = {R.string.customer_support_waiting, R.string.customer_support_process,
            R.string.customer_support_processed};
    /**
     * Position GUID that an item forwarded to the factory is expected to carry in its first status
     * entry after the transfer test.
     */
    private static final String ELECTRIC = "4b5e1c17-503b-4a04-a28a-4b69df7d1b0b";
    /**
     * Position GUID passed to transferIssues and expected on a request forwarded with a reason;
     * both GUIDs are compared only as plain strings.
     */
    private static final String TECHNICAL = "032c5907-f5b5-4eb4-9ebf-b8df70055820";

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of every sign-in and app start the tests make.
        AppTesting.server();
    }

    @Test
    public void theCaseTabsShowTheDealersWaitingInProcessAndProcessedCases() throws Exception {
        MainActivity activity = dealerPage();
        // The drawer entry nav_controler must be visible for the dealer account; this is checked
        // before any list is read.
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_controler).isVisible());
        // Each tab's list loads asynchronously, so the test polls until the expected row appears
        // and only then checks that another tab's case is absent; run before the load, the absence
        // check would pass whatever the tab showed.
        AppTesting.waitFor(() -> row(tab(activity, 0), "DS-WAITING") != null);
        assertNull(row(tab(activity, 0), "DS-HELD"));
        AppTesting.waitFor(() -> row(tab(activity, 1), "DS-HELD") != null);
        assertNull(row(tab(activity, 1), "DS-WAITING"));
        AppTesting.waitFor(() -> row(tab(activity, 2), "DS-CLOSED") != null);
        assertNull(row(tab(activity, 2), "DS-HELD"));
    }

    @Test
    public void theCaseTabsStillShowTheCasesWhenTheScreenIsRebuilt() throws Exception {
        AppTesting.signIn("reseller", "reseller123");
        // The controller, unlike startApp, can recreate the activity; app.get() is re-read after
        // recreate because it then returns the rebuilt instance.
        ActivityController<MainActivity> app = AppTesting.startAppController();
        AppTesting.drawer(app.get(), R.id.nav_slideshow);
        app.recreate(); // a configuration change, e.g. turning the device
        // The drawer is opened again on the rebuilt activity, and the lambda calls app.get() on
        // every poll, so the row must come from the recreated screen's own tab lists.
        AppTesting.drawer(app.get(), R.id.nav_slideshow);
        AppTesting.waitFor(() -> row(tab(app.get(), 1), "DS-HELD") != null);
    }

    @Test
    public void takingAWaitingCaseMovesItToInProcessAndOpensItsCard() throws Exception {
        MainActivity activity = dealerPage();
        AppTesting.waitFor(() -> row(tab(activity, 0), "DS-TAKE") != null);
        // Tapping a waiting row asks for confirmation; the positive button accepts the case, after
        // which the card activity must be launched with the case serial as titleName.
        row(tab(activity, 0), "DS-TAKE").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent card = started(activity);
        assertEquals(SupportCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("DS-TAKE", card.getStringExtra("titleName"));
        // The taken case must show in the in-process tab and be gone from the waiting tab.
        AppTesting.waitFor(() -> row(tab(activity, 1), "DS-TAKE") != null);
        assertNull(row(tab(activity, 0), "DS-TAKE"));

        // a request case is taken through the request endpoint
        AppTesting.waitFor(() -> row(tab(activity, 0), "DR-TAKE") != null);
        row(tab(activity, 0), "DR-TAKE").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("DR-TAKE", started(activity).getStringExtra("titleName"));
        // Status code 1 is what the taken request carries; the forwarding test expects the same
        // value to remain when an empty reason is submitted.
        assertEquals(1, requests("DR-TAKE").get(0).getStatusCode());
    }

    @Test
    public void solvingASupportItemAnswersItAndTheCustomerMayCloseIt() throws Exception {
        // openItem goes through the in-process tab, the case card and the first item's row, and
        // returns the details activity.
        SupportCardDetailsActivity details = openItem(dealerPage(), "DS-SOLVE", 0);
        // The reply button launches DealerSovingActivity for a result; type 0 is the support-item
        // flow, whose pages are response code, description and send at tabs 0, 1 and 2.
        detailsView(details).findViewById(R.id.details_rf_button_case).performClick();
        Intent solving = startedForResult(details);
        assertEquals(0, solving.getIntExtra("type", -1));
        // Robolectric only records started intents, so the intent is built into a real activity
        // here.
        DealerSovingActivity solve = Robolectric.buildActivity(DealerSovingActivity.class, solving).setup().get();
        RecyclerView codes = page(solve, 0, ResponseCodeFragment.class).findViewById(R.id.recyclerview);
        // Response codes load asynchronously into the first tab's list; picking Part replaced is
        // what is later stored as response code [2].
        AppTesting.waitFor(() -> row(codes, "Part replaced") != null);
        row(codes, "Part replaced").performClick();
        ((EditText) page(solve, 1, ProcessReFragment.class).findViewById(R.id.text_input_editText)).setText("Replaced the looper.");
        page(solve, 2, SendFragment.class).findViewById(R.id.send_button).performClick();
        // Sending is asynchronous; the activity finishing marks the end of the send, and its
        // result must then be RESULT_OK.
        AppTesting.waitFor(solve::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(solve).getResultCode());
        // The result is delivered by hand to the details activity, which must finish on RESULT_OK.
        shadowOf(details).receiveResult(solving, Activity.RESULT_OK, null);
        assertTrue(details.isFinishing());

        // The item is read back from the service: its first status entry must say the dealer
        // finished while the customer has not closed it, and the picked code and typed text must
        // be stored as sent.
        SupportContextContentModel item = contexts("DS-SOLVE").get(0);
        assertEquals("ProcessingCompletedButCustomerNotClosed", item.getContextStatus().get(0).getStatusDesc());
        assertEquals("[2]", item.getResponseCode());
        assertEquals("Replaced the looper.", item.getResponseDescription());
        // After signing in as the client, closingCase on the answered item must report true.
        AppTesting.signIn("client", "client123");
        assertEquals(true, await(done -> service().closingCase(app(), item.getIdentifier(), done)));
    }

    @Test
    public void answeringARequestSendsTheDealersResponse() throws Exception {
        SupportCardDetailsActivity details = openItem(dealerPage(), "DR-ANSWER", 0);
        detailsView(details).findViewById(R.id.details_rf_button_case).performClick();
        Intent answering = startedForResult(details);
        // Type 1 selects the request flow: the description page is tab 0 and the send page tab 1,
        // with no response-code page.
        assertEquals(1, answering.getIntExtra("type", -1));
        DealerSovingActivity answer = Robolectric.buildActivity(DealerSovingActivity.class, answering).setup().get();
        ((EditText) page(answer, 0, ProcessReFragment.class).findViewById(R.id.text_input_editText)).setText("Planned for the next series.");
        page(answer, 1, SendFragment.class).findViewById(R.id.send_button).performClick();
        AppTesting.waitFor(answer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());

        // The request's first status entry and its response description must reflect the answer
        // just sent.
        ReqOrRecReceiveModel request = requests("DR-ANSWER").get(0);
        assertEquals("ProcessingCompletedButCustomerNotClosed", request.getReqOrRecommendStatus().get(0).getStatusDesc());
        assertEquals("Planned for the next series.", request.getResponseDescription());
    }

    @Test
    public void transferringAnItemSendsItToTheFactoryWhereTheStaffSeeItWaiting() throws Exception {
        SupportCardDetailsActivity details = openItem(dealerPage(), "DS-MOVE", 0);
        // The forward-to-factory button opens a dialog asking for a reason; confirming it with
        // text must finish the details activity.
        detailsView(details).findViewById(R.id.details_original_factory).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reason.findViewById(R.id.dialog_alert_edit_new)).setText("Control box fault, please check.");
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTesting.waitFor(details::isFinishing);

        // After the transfer the item's first status entry must read TransferringOrder at the
        // ELECTRIC position.
        SupportContextContentModel item = contexts("DS-MOVE").get(0);
        assertEquals("TransferringOrder", item.getContextStatus().get(0).getStatusDesc());
        assertEquals(ELECTRIC, item.getContextStatus().get(0).getPositionGuid());
        // Signing in as a staff account and opening the same drawer entry shows the staff page,
        // whose waiting tab must list the moved case.
        AppTesting.signIn("elcc", "elcc123");
        MainActivity staff = AppTesting.startApp();
        AppTesting.drawer(staff, R.id.nav_slideshow);
        AppTesting.waitFor(() -> row(staffWaiting(staff), "DS-MOVE") != null);
    }

    @Test
    public void aCaseOfManyItemsLabelsOnlyItsForwardedItemWhileScrolled() throws Exception {
        AppTesting.signIn("reseller", "reseller123");
        // Eight identical items on one machine serial make the case's card list long enough to
        // scroll and recycle card views.
        ArrayList<SupportContextDatasModel> items = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            items.add(new SupportContextDatasModel(new ArrayList<>(Arrays.asList("116L000010")), "Needle bar knocks.",
                    new ArrayList<>(Arrays.asList(1)), new HashMap<>(), new ArrayList<>(), "", "", "", BigInteger.ONE));
        }
        // addSupportCustomerFromDealer reports true on success; the case it created is then taken
        // to be the one with the largest id among all listed cases.
        assertEquals(true, await(done -> service().addSupportCustomerFromDealer(app(), items, done)));
        List<SupportCustomerContentModel> cases = await(done -> service().getSupportCustomer(app(), done));
        String serial = cases.stream().max(Comparator.comparing(SupportCustomerContentModel::getId)).get().getSerialNumber();
        String first = contexts(serial).get(0).getIdentifier();
        // Only the first item is forwarded, to TECHNICAL, so exactly one card should carry the
        // type label.
        assertEquals(true, await(done -> service().transferIssues(app(), new String[] {first}, TECHNICAL, "", done)));

        MainActivity activity = dealerPage();
        // The forwarded item puts the case in the dealer's in-process tab.
        AppTesting.waitFor(() -> row(tab(activity, 1), serial) != null);
        row(tab(activity, 1), serial).performClick();
        RecyclerView cards = Robolectric.buildActivity(SupportCardActivity.class, started(activity)).setup().get().findViewById(R.id.recyclerview);
        AppTesting.waitFor(() -> cards.getChildCount() > 0);
        // Before any scrolling, child 0 is adapter position 0, the forwarded item, and its label
        // must be visible.
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.supportcard_type_content).getVisibility());
        for (int step = 0; step < 60; step++) { // the forwarded item's card is reused for the waiting ones
            // Sixty steps of 30 pixels, 1800 pixels in all, recycle the cards; after every step
            // each attached card other than adapter position 0 must have its label GONE, so a
            // recycled view may not keep the forwarded item's label.
            cards.scrollBy(0, 30);
            for (int i = 0; i < cards.getChildCount(); i++) {
                View card = cards.getChildAt(i);
                assertTrue("only the forwarded item is labelled", cards.getChildAdapterPosition(card) == 0
                        || card.findViewById(R.id.supportcard_type_content).getVisibility() == View.GONE);
            }
        }
    }

    @Test
    public void addingACaseFromTheOptionsMenuOpensItForTheDealer() throws Exception {
        MainActivity activity = dealerPage();
        // The dealer page's addSupportItem menu entry opens AddSupportMenu, whose addSupportMenu2
        // tile leads to the list of new entries.
        shadowOf(activity).clickMenuItem(R.id.addSupportItem);
        AddSupportMenu menu = Robolectric.buildActivity(AddSupportMenu.class, started(activity)).setup().get();
        RecyclerView tiles = menu.findViewById(R.id.add_support_menu_recyclerview);
        row(tiles, activity.getString(R.string.addSupportMenu2)).performClick();
        AddSupportListActivity list = Robolectric.buildActivity(AddSupportListActivity.class, started(menu)).setup().get();
        // The list's own addSupportItem entry opens AddSupportActivity for a result: tab 0 takes
        // the description and tab 1 submits it.
        shadowOf(list).clickMenuItem(R.id.addSupportItem);
        Intent adding = startedForResult(list);
        AddSupportActivity add = Robolectric.buildActivity(AddSupportActivity.class, adding).setup().get();
        ((EditText) page(add, 0, ProblemDescriptionFragment.class).findViewById(R.id.problem_description_editext))
                .setText("Reseller asks for a knee lifter option.");
        page(add, 1, AddMediaFragment.class).findViewById(R.id.add_media_submit).performClick();
        // The result intent that AddSupportActivity set is handed back to the list by hand, and
        // the looper is idled so the list takes in the entry before add_support_button sends it.
        shadowOf(list).receiveResult(adding, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.add_support_button).performClick();
        AppTesting.waitFor(list::isFinishing);

        List<SupportCustomerContentModel> cases = await(done -> service().getSupportCustomer(app(), done));
        // The new case is picked out by type 9002, status code 0 and the dealer's company name,
        // and its text is read back through requests(), unlike the 9001 case in the
        // dealer-endpoint test, which is read through contexts().
        SupportCustomerContentModel added = cases.stream().filter(c -> c.getType() == 9002 && c.getStatusCode() == 0
                && "Southgate Sewing Service".equals(c.getCustomerCompanyName())).findFirst().orElse(null);
        assertEquals("Reseller asks for a knee lifter option.", requests(added.getSerialNumber()).get(0).getContextDescription());
    }

    // ------------------------------------------------------------ rules

    @Test
    public void onlyTheDealerHoldingAnOpenItemMayReplyOrForwardIt() throws Exception {
        MainActivity activity = dealerPage();
        // DS-HELD: item 1 held by the dealer, item 2 passed to the factory, item 3 answered by the dealer.
        assertEquals(View.VISIBLE, detailsView(openItem(activity, "DS-HELD", 0)).findViewById(R.id.details_rf_button_case).getVisibility());
        assertEquals(View.VISIBLE, detailsView(openItem(activity, "DS-HELD", 0)).findViewById(R.id.details_original_factory).getVisibility());
        // Items the dealer no longer holds keep the button INVISIBLE rather than GONE, so it still
        // takes up its space in the layout.
        assertEquals(View.INVISIBLE, detailsView(openItem(activity, "DS-HELD", 1)).findViewById(R.id.details_rf_button_case).getVisibility());
        assertEquals(View.INVISIBLE, detailsView(openItem(activity, "DS-HELD", 2)).findViewById(R.id.details_rf_button_case).getVisibility());
        // and the requests the dealer holds show them too
        assertEquals(View.VISIBLE, detailsView(openItem(activity, "DR-HELD", 0)).findViewById(R.id.details_rf_button_case).getVisibility());
    }

    @Test
    public void aRequestIsForwardedWithAReasonToTheTechnicalDepartment() throws Exception {
        SupportCardDetailsActivity details = openItem(dealerPage(), "DR-MOVE", 0);
        View forward = detailsView(details).findViewById(R.id.details_original_factory);
        // Confirming the reason dialog with nothing typed must leave the details screen open and
        // the request's status at 1.
        forward.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any posted work run before checking that nothing finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(details.isFinishing());
        assertEquals(1, requests("DR-MOVE").get(0).getStatusCode());

        // The same forward button is tapped again, this time with a reason, and the newest dialog
        // is fetched.
        forward.performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reason.findViewById(R.id.dialog_alert_edit_new)).setText("Customer wants this in the 700LD.");
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTesting.waitFor(details::isFinishing);
        ReqOrRecReceiveModel request = requests("DR-MOVE").get(0);
        // A request forwarded with a reason ends with status code 4 and its first status entry on
        // the TECHNICAL position.
        assertEquals(4, request.getStatusCode());
        assertEquals(TECHNICAL, request.getReqOrRecommendStatus().get(0).getPositionGuid());
    }

    @Test
    public void aSupportCaseTheDealerAddsGoesThroughTheDealerEndpoint() throws Exception {
        AppTesting.signIn("reseller", "reseller123");
        // The list is started directly with the addSupportMenu1 keyword instead of through the
        // menu tiles.
        AddSupportListActivity list = Robolectric.buildActivity(AddSupportListActivity.class,
                new Intent(app(), AddSupportListActivity.class).putExtra("KeyWord", app().getString(R.string.addSupportMenu1))).setup().get();
        shadowOf(list).clickMenuItem(R.id.addSupportItem);
        // Here the add entry shows a choice dialog; choosing item 1 leads to the for-result launch
        // captured next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent adding = startedForResult(list);
        // Rather than filling in the add screen, the test hands the list a ready model under the
        // Model key, so only the list's sending path runs.
        SupportContextDatasModel item = new SupportContextDatasModel(new ArrayList<>(Arrays.asList("116L000010")), "Needle bar knocks.",
                new ArrayList<>(Arrays.asList(1)), new HashMap<>(), new ArrayList<>(), "", "", "", BigInteger.ONE);
        shadowOf(list).receiveResult(adding, Activity.RESULT_OK, new Intent().putExtra("Model", item));
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.add_support_button).performClick();
        AppTesting.waitFor(list::isFinishing);

        List<SupportCustomerContentModel> cases = await(done -> service().getSupportCustomer(app(), done));
        // Cases of type 9001 are read back through contexts(), and their first item must carry the
        // problem text sent.
        SupportCustomerContentModel added = cases.stream().filter(c -> c.getType() == 9001 && c.getStatusCode() == 0
                && "Southgate Sewing Service".equals(c.getCustomerCompanyName())).findFirst().orElse(null);
        assertEquals("Needle bar knocks.", contexts(added.getSerialNumber()).get(0).getContextProblem());
    }

    // ------------------------------------------------------------ helpers

    private static MainActivity dealerPage() throws Exception {
        // Signs in as the dealer, starts the main activity and opens the support page from the
        // drawer; its lists still load asynchronously, so callers poll with waitFor.
        AppTesting.signIn("reseller", "reseller123");
        MainActivity activity = AppTesting.startApp();
        AppTesting.drawer(activity, R.id.nav_slideshow);
        return activity;
    }

    /** Selects a tab of the dealer page and returns its list. */
    private static RecyclerView tab(MainActivity activity, int index) {
        // The dealer page is found by its class name, used as the fragment tag; selecting a tab
        // and idling the looper lets pending fragment work run before that tab's view is searched.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(DealerSupportFragment.class.getName());
        ((TabLayout) page.getView().findViewById(R.id.dealer_support_main_tablayout)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
        String key = activity.getString(TABS[index]);
        // The tab's list is matched by its EXTRA_KeyWord argument and a created view rather than
        // by position, since the child fragment manager can hold fragments for several tabs at
        // once.
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof DealerListFragment && key.equals(f.getArguments().getString("EXTRA_KeyWord")) && f.getView() != null) {
                return f.getView().findViewById(R.id.dealer_list_recyclerview);
            }
        }
        // Failing here rather than returning null keeps a missing tab distinct from a missing row.
        throw new AssertionError("no tab " + key);
    }

    /** The waiting tab of the staff page. */
    private static RecyclerView staffWaiting(MainActivity activity) {
        // Unlike tab(), no tab is selected: the staff page is whichever fragment in the center
        // container has a view, and its child keyed by the waiting text must already have a view.
        String key = activity.getString(R.string.customer_support_waiting);
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getId() != R.id.center || page.getView() == null) continue;
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (key.equals(f.getArguments().getString("EXTRA_KeyWord")) && f.getView() != null) {
                    return f.getView().findViewById(R.id.dealer_list_recyclerview);
                }
            }
        }
        throw new AssertionError("no staff waiting tab");
    }

    /** Opens the case from the dealer's tabs (in process) and its n-th item's details, as taps do. */
    private static SupportCardDetailsActivity openItem(MainActivity activity, String serial, int n) throws Exception {
        // Only the in-process tab, index 1, is searched, so the case must already be held by the
        // dealer.
        AppTesting.waitFor(() -> row(tab(activity, 1), serial) != null);
        row(tab(activity, 1), serial).performClick();
        SupportCardActivity card = Robolectric.buildActivity(SupportCardActivity.class, started(activity)).setup().get();
        RecyclerView items = card.findViewById(R.id.recyclerview);
        // Items on the card load asynchronously; the wait needs more than n rows showing the
        // serial so that index n exists, e.g. n = 2 needs three rows.
        AppTesting.waitFor(() -> rows(items, serial).size() > n);
        rows(items, serial).get(n).performClick();
        return Robolectric.buildActivity(SupportCardDetailsActivity.class, started(card)).setup().get();
    }

    static View detailsView(SupportCardDetailsActivity details) {
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            // The buttons the tests check and tap live in the details fragment's view; if no such
            // fragment has a view, the test fails at once.
            if (f instanceof SupportCardDetailsDetailsFragment && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no details tab");
    }

    /** Selects the tab at this index of a tabbed activity and returns the view of its page. */
    static View page(FragmentActivity activity, int index, Class<? extends Fragment> type) {
        // The first TabLayout found depth first in the window's view tree is used, so the helper
        // expects one tab strip per activity.
        TabLayout tabs = (TabLayout) first(activity.getWindow().getDecorView(), TabLayout.class);
        tabs.getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The page is matched by fragment class, with index only choosing which tab to select; if
        // two pages shared a class, the first with a view would be returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static View first(View view, Class<?> type) {
        // Depth-first search in child order that returns the view itself if it matches, and null
        // when nothing in the tree has the type.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of the list showing this text, after laying the list out. */
    static View row(RecyclerView list, String text) {
        List<View> found = rows(list, text);
        // Returns the first matching child in child order, or null, which callers poll on with
        // waitFor.
        return found.isEmpty() ? null : found.get(0);
    }

    static List<View> rows(RecyclerView list, String text) {
        // Lays the list out first so that adapter items are bound to child views, then keeps each
        // child that shows the text in a visible TextView anywhere below it.
        laidOut(list);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) found.add(list.getChildAt(i));
        }
        return found;
    }

    /** Lays the list out tall enough to hold all its rows. */
    static RecyclerView laidOut(RecyclerView list) {
        // An exact 1080 by 20000 pixel measure lets the RecyclerView bind far more rows than a
        // screen-sized one would; rows lying past 20000 pixels would still not be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    static boolean shows(View view, String text) {
        // Only visible TextViews count, and the text is compared after trimming, so padded labels
        // match; a parent's visibility is not checked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString().trim())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the view showing this text (or the nearest of its parents that takes taps). */
    static void tap(View root, String text) {
        // Unlike shows, find ignores visibility; the loop then climbs parents from the matched
        // TextView until one has a click listener, so tapping a label clicks its row.
        View view = find(root, text);
        if (view == null) throw new AssertionError("nothing shows " + text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Intent started(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // Polls until the launcher has recorded a started activity and returns that intent;
        // getNextStartedActivity consumes the entry, so each start is returned once, and the
        // one-element array lets the lambda hand the value out.
        AppTesting.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static Intent startedForResult(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        AppTesting.waitFor(() -> {
            // Only the recorded intent is kept; the request code is not checked.
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
            return r != null && (next[0] = r.intent) != null;
        });
        return next[0];
    }

    // ------------------------------------------------------------ the server's state, read through the app's own calls

    static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SupperortCustomersAPIService service() {
        // Returns the service from its companion's getInstance; all service reads and writes in
        // these tests go through it.
        return SupperortCustomersAPIService.Companion.getInstance();
    }

    @SuppressWarnings("unchecked")
    static <T> T await(Consumer<Function1<T, Unit>> call) throws Exception {
        AtomicReference<Object[]> box = new AtomicReference<>();
        call.accept(value -> {
            box.set(new Object[] {value});
            return Unit.INSTANCE;
        });
        AppTesting.waitFor(() -> box.get() != null);
        return (T) box.get()[0];
    }

    private static String caseId(String serial) throws Exception {
        List<SupportCustomerContentModel> cases = await(done -> service().getSupportCustomer(app(), done));
        // Lists all cases and returns the identifier of the first whose serial number equals the
        // given one; get() throws NoSuchElementException when none matches, failing the test.
        return cases.stream().filter(c -> c.getSerialNumber().equals(serial)).findFirst().get().getIdentifier();
    }

    static List<SupportContextContentModel> contexts(String serial) throws Exception {
        String id = caseId(serial);
        // Items of a support case, found by serial through caseId and then getSupportContexts.
        return await(done -> service().getSupportContexts(app(), id, done));
    }

    static List<ReqOrRecReceiveModel> requests(String serial) throws Exception {
        String id = caseId(serial);
        // The same lookup through fechROR, for request cases; these carry the request status and
        // response fields checked above.
        return await(done -> service().fechROR(app(), id, done));
    }
}
