/*
 * Robolectric tests of the account flows reached from the main drawer's header: sign-in,
 * remembered sign-in, forgotten password, profile rows, password change and sign-out, along with
 * their error dialogs and toast. setUp calls AppTesting.server before each test; a test then
 * either starts MainActivity through AppTesting or builds SignActivity directly. openHeader and
 * returnToMain stand in for the activity round trip. The header click's recorded intent is built
 * into a SignActivity while MainActivity is paused and stopped, and the finished activity's result
 * is handed back before MainActivity resumes. submit and text read dialog messages from both
 * MaterialDialog and AlertDialog.
 */
package com.velnevik.siruab_android_2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velnevik.siruab_android_2018.home.HomeFragment;
import com.velnevik.siruab_android_2018.models.LoggedinModel;
import com.velnevik.siruab_android_2018.services.business.AuthService;
import com.velnevik.siruab_android_2018.sign.AboutMeFragment;
import com.velnevik.siruab_android_2018.sign.ForgetFragment;
import com.velnevik.siruab_android_2018.sign.SignActivity;
import com.velnevik.siruab_android_2018.sign.SigninFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Context app;
    /**
     * Set by each test that starts MainActivity; header, headerText, openHeader and returnToMain
     * all read it, so a test that builds only SignActivity must not call them.
     */
    private ActivityController<MainActivity> main;
    /**
     * Written by openHeader and passed back by returnToMain as the request the result answers.
     */
    private Intent signIntent;

    @Before
    public void setUp() {
        AppTesting.server();
        app = RuntimeEnvironment.getApplication();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void signInFromTheDrawerHeaderShowsTheUserInTheHeader() throws Exception {
        main = AppTesting.startAppController();
        SignActivity sign = openHeader();
        assertTrue(shown(sign, SigninFragment.class));
        type(sign, R.id.sign_account, "customer");
        type(sign, R.id.sign_password, "customer123");
        sign.findViewById(R.id.sign_button).performClick();
        // The sign-in answer arrives later, so the test polls until SignActivity finishes itself.
        AppTesting.waitFor(sign::isFinishing);

        assertNotNull(new AuthService().getToken(app));
        // loginType stays false because the remember box was left unticked; the remembered-sign-in
        // test ticks it.
        assertFalse(new AuthService().getLoggedinData().getLoginType());
        returnToMain(sign);
        assertTrue(shown(main.get(), HomeFragment.class));
        assertEquals("customer", headerText(R.id.header_name));
        // After sign-in, textView shows the account's email; when signed out, it shows login_text.
        assertEquals("priya.sharma@lakeside.example", headerText(R.id.textView));
    }

    @Test
    public void rotatedSignScreenKeepsOneOfEachPage() throws Exception {
        ActivityController<SignActivity> sign = Robolectric.buildActivity(SignActivity.class).setup();
        // recreate rebuilds the activity as a rotation would; three fragments afterwards means the
        // restored pages were reused, not added again beside them.
        sign.recreate();
        idle();
        assertEquals(3, sign.get().getSupportFragmentManager().getFragments().size());
        assertTrue(shown(sign.get(), SigninFragment.class));
    }

    @Test
    public void rememberedSignInSignsInAgainAtTheNextStart() throws Exception {
        main = AppTesting.startAppController();
        SignActivity sign = openHeader();
        type(sign, R.id.sign_account, "dealer");
        type(sign, R.id.sign_password, "dealer123");
        // The remember box; without it, the next start would have no account to sign in with.
        sign.findViewById(R.id.singin_checkBox).performClick();
        sign.findViewById(R.id.sign_button).performClick();
        AppTesting.waitFor(sign::isFinishing);
        returnToMain(sign);
        // Destroying this MainActivity makes AppTesting.startApp below build a fresh one that must
        // sign in by itself.
        main.pause().stop().destroy();
        new AuthService().deleteToken(app); // the token is gone (expired); only the remembered account is left

        MainActivity again = AppTesting.startApp();
        // The header name appears only after the remembered account has signed in again, so the
        // test polls for it; the new token then confirms it.
        AppTesting.waitFor(() -> "dealer".equals(((TextView) header(again).findViewById(R.id.header_name)).getText().toString()));
        assertNotNull(new AuthService().getToken(app));
    }

    @Test
    public void forgottenPasswordOfAKnownAccountShowsTheSuccessDialog() throws Exception {
        main = AppTesting.startAppController();
        SignActivity sign = openHeader();
        sign.findViewById(R.id.frgotPassword).performClick();
        idle();
        assertTrue(shown(sign, ForgetFragment.class));
        type(sign, R.id.forget_account, "customer");
        Dialog dialog = submit(sign.findViewById(R.id.forget_sub));

        // Confirming the success dialog closes SignActivity.
        assertEquals(app.getString(R.string.accPassword), text(dialog));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(sign.isFinishing());
    }

    @Test
    public void profileShowsNameAccountTypeAndEmail() throws Exception {
        // Signed in before MainActivity starts, the header opens AboutMeFragment instead of the
        // sign-in form.
        AppTesting.signIn("customer", "customer123");
        main = AppTesting.startAppController();
        SignActivity sign = openHeader();
        assertTrue(shown(sign, AboutMeFragment.class));

        assertEquals("Priya Sharma", ((TextView) sign.findViewById(R.id.aboutme_name)).getText().toString());
        assertEquals(app.getString(R.string.sign_aboutme_account) + "customer",
                ((TextView) sign.findViewById(R.id.aboutme_account)).getText().toString());
        String[] types = app.getResources().getStringArray(R.array.accontUserType);
        // Row 0 shows the user type from accontUserType: index 2 for customer, 0 for elcc and 1
        // for dealer, as the later sign-ins check.
        assertEquals(types[2], rowText(sign, 0));
        assertEquals("priya.sharma@lakeside.example", rowText(sign, 1));

        sign.finish();
        returnToMain(sign);
        // The account changes while the same MainActivity stays open, so openHeader below reuses
        // the main controller.
        AppTesting.signIn("elcc", "elcc123");
        SignActivity staff = openHeader();
        assertEquals(types[0], rowText(staff, 0));
        staff.finish();
        returnToMain(staff);
        AppTesting.signIn("dealer", "dealer123");
        assertEquals(types[1], rowText(openHeader(), 0));
    }

    @Test
    public void changedPasswordSignsOutAndWorksAtTheNextSignIn() throws Exception {
        AppTesting.signIn("member", "member123");
        main = AppTesting.startAppController();
        SignActivity sign = openHeader();
        Dialog sheet = openPasswordSheet(sign);
        fill(sheet, "member123", "member456", "member456");
        Dialog dialog = submit(sheet.findViewById(R.id.bottom_changer_pw_sublim));

        assertEquals(app.getString(R.string.dialog_changer_password_success), text(dialog));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(sign.isFinishing());
        // A changed password signs the user out: the token is cleared, and the header falls back
        // to login_text. After that, only the new password is accepted.
        assertNull(new AuthService().getToken(app));
        returnToMain(sign);
        assertEquals(app.getString(R.string.login_text), headerText(R.id.textView));
        assertFalse(AppTesting.signInAccepted("member", "member123"));
        assertTrue(AppTesting.signInAccepted("member", "member456"));
    }

    @Test
    public void signOutFromTheProfileClearsTokenAndRememberedAccount() throws Exception {
        // A remembered account stored before start makes MainActivity sign in on its own, which
        // the header name shows before the profile is opened.
        new AuthService().setLoggedinData(new LoggedinModel(true, "customer", "customer123"));
        main = AppTesting.startAppController();
        assertEquals("customer", headerText(R.id.header_name));
        SignActivity sign = openHeader();
        // Row 3 of the profile list signs out; row 2 opens the password sheet.
        row(sign, 3).performClick();
        idle();

        assertTrue(sign.isFinishing());
        assertNull(new AuthService().getToken(app));
        assertFalse(new AuthService().getLoggedinData().getLoginType());
        returnToMain(sign);
        assertTrue(shown(main.get(), HomeFragment.class));
        // header_name is empty when nobody is signed in.
        assertEquals("", headerText(R.id.header_name));
        assertEquals(app.getString(R.string.login_text), headerText(R.id.textView));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void refusedSignInShowsTheErrorDialogAndKeepsTheForm() throws Exception {
        main = AppTesting.startAppController();
        SignActivity sign = openHeader();
        type(sign, R.id.sign_account, "customer");
        type(sign, R.id.sign_password, "wrong");
        Dialog wrong = submit(sign.findViewById(R.id.sign_button));
        assertEquals(app.getString(R.string.signin_Error), text(wrong));
        type(sign, R.id.sign_account, "");
        type(sign, R.id.sign_password, "");
        // Empty fields get the same signin_Error as a wrong password, and neither closes the form
        // nor stores a token.
        Dialog empty = submit(sign.findViewById(R.id.sign_button));
        assertEquals(app.getString(R.string.signin_Error), text(empty));

        assertFalse(sign.isFinishing());
        assertNull(new AuthService().getToken(app));
    }

    @Test
    public void refusedRememberedSignInClearsItAndShowsTheToast() throws Exception {
        // A remembered account whose password no longer works: the start-up sign-in reports it
        // with a toast rather than a dialog and forgets the account.
        new AuthService().setLoggedinData(new LoggedinModel(true, "customer", "no-longer-valid"));
        main = AppTesting.startAppController();

        assertEquals(app.getString(R.string.signin_Error), ShadowToast.getTextOfLatestToast());
        assertFalse(new AuthService().getLoggedinData().getLoginType());
        assertEquals(app.getString(R.string.login_text), headerText(R.id.textView));
    }

    @Test
    public void forgottenPasswordWithUnknownOrEmptyAccountWarns() throws Exception {
        main = AppTesting.startAppController();
        SignActivity sign = openHeader();
        sign.findViewById(R.id.frgotPassword).performClick();
        idle();
        type(sign, R.id.forget_account, "nobody-here");
        // An unknown account gets forget_dialog_fail, while an empty field gets the forget_account
        // prompt.
        assertEquals(app.getString(R.string.forget_dialog_fail), text(submit(sign.findViewById(R.id.forget_sub))));
        type(sign, R.id.forget_account, "");
        assertEquals(app.getString(R.string.forget_account), text(submit(sign.findViewById(R.id.forget_sub))));

        // back_signin returns to the form without finishing SignActivity.
        sign.findViewById(R.id.back_signin).performClick();
        idle();
        assertTrue(shown(sign, SigninFragment.class));
        assertFalse(sign.isFinishing());
    }

    @Test
    public void passwordSheetChecksFieldsInOrderAndRefusesAWrongOldPassword() throws Exception {
        AppTesting.signIn("customer", "customer123");
        main = AppTesting.startAppController();
        SignActivity sign = openHeader();
        Dialog sheet = openPasswordSheet(sign);
        fill(sheet, "", "", "");
        // The fields are checked in order (old, new, repeat), and each local error leaves the
        // sheet open.
        assertEquals(app.getString(R.string.changer_pw_error_oldPW), text(submit(sheet.findViewById(R.id.bottom_changer_pw_sublim))));
        fill(sheet, "customer123", "", "");
        assertEquals(app.getString(R.string.changer_pw_error_newPW), text(submit(sheet.findViewById(R.id.bottom_changer_pw_sublim))));
        fill(sheet, "customer123", "new-one", "new-two");
        assertEquals(app.getString(R.string.changer_pw_error_againPW), text(submit(sheet.findViewById(R.id.bottom_changer_pw_sublim))));
        assertTrue(sheet.isShowing());

        // A wrong old password passes the local checks but is refused: the sheet closes, the fail
        // dialog shows, and the account keeps both its token and its old password.
        fill(sheet, "not-my-password", "new-one", "new-one");
        assertEquals(app.getString(R.string.dialog_changer_password_fail), text(submit(sheet.findViewById(R.id.bottom_changer_pw_sublim))));
        assertFalse(sheet.isShowing());
        assertFalse(sign.isFinishing());
        assertNotNull(new AuthService().getToken(app));
        assertTrue(AppTesting.signInAccepted("customer", "customer123"));
    }

    // ---------------------------------------------------------------- helpers

    private View header(MainActivity activity) {
        // The drawer's first header view holds header_name and textView.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    private String headerText(int id) {
        return ((TextView) header(main.get()).findViewById(id)).getText().toString();
    }

    /** Taps the drawer header and starts the SignActivity it asks for; MainActivity goes to the background. */
    private SignActivity openHeader() throws Exception {
        header(main.get()).performClick();
        // getNextStartedActivityForResult takes the recorded start off the queue, so each
        // openHeader sees only the request from its own click.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(SignActivity.class.getName(), started.intent.getComponent().getClassName());
        signIntent = started.intent;
        // Robolectric only records the start; MainActivity is moved to the background by hand, and
        // SignActivity is built from the captured intent.
        main.pause().stop();
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, signIntent).setup().get();
        idle();
        return sign;
    }

    /** The finished SignActivity's result goes back to MainActivity, which comes to the front again. */
    private void returnToMain(SignActivity sign) throws Exception {
        ShadowActivity signShadow = shadowOf(sign);
        // Delivers the result code and intent that SignActivity set to MainActivity, paired with
        // the request that openHeader captured.
        shadowOf(main.get()).receiveResult(signIntent, signShadow.getResultCode(), signShadow.getResultIntent());
        main.restart().resume();
        idle();
    }

    private static boolean shown(android.support.v4.app.FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only the first fragment of the type counts; the method gives false when none is
            // attached.
            if (type.isInstance(fragment)) return fragment.isVisible();
        }
        return false;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View row(SignActivity sign, int item) throws Exception {
        RecyclerView list = sign.findViewById(R.id.recyclerview);
        // Layout position item + 1 skips position 0, which is not one of the counted rows, so row
        // 3 is position 4. Scrolling first lets the wait below find the bound holder.
        list.scrollToPosition(item + 1);
        AppTesting.waitFor(() -> list.findViewHolderForLayoutPosition(item + 1) != null);
        return list.findViewHolderForLayoutPosition(item + 1).itemView;
    }

    private static String rowText(SignActivity sign, int item) throws Exception {
        return ((TextView) row(sign, item).findViewById(R.id.aboutme_context)).getText().toString();
    }

    private static Dialog openPasswordSheet(SignActivity sign) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        row(sign, 2).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet must be a newly shown dialog, not the latest one from before the click.
        assertTrue(sheet != before && sheet.isShowing());
        return sheet;
    }

    private static void fill(Dialog sheet, String oldPassword, String newPassword, String again) {
        ((EditText) sheet.findViewById(R.id.bottom_changer_pw_oldPW)).setText(oldPassword);
        ((EditText) sheet.findViewById(R.id.bottom_changer_pw_new)).setText(newPassword);
        ((EditText) sheet.findViewById(R.id.bottom_changer_pw_new_again)).setText(again);
    }

    /** Clicks the button and waits for the next message dialog (the wait spinner has no message). */
    private static Dialog submit(View button) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        AppTesting.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // latest != before makes a second submit wait for a new dialog even when the text
            // repeats, as with the two signin_Error dialogs in the refused sign-in test.
            return latest != before && latest.isShowing() && text(latest) != null && !text(latest).isEmpty();
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog) {
        // MaterialDialog keeps its message in the content view, and AlertDialog's is read through
        // its shadow; any other dialog gives null, which submit's wait treats as no message yet.
        if (dialog instanceof MaterialDialog) return ((MaterialDialog) dialog).getContentView().getText().toString();
        if (dialog instanceof AlertDialog) {
            CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
            return message == null ? null : message.toString();
        }
        return null;
    }

    private static void idle() throws Exception {
        // The condition is true at once, so this ends at AppTesting.waitFor's first check.
        AppTesting.waitFor(() -> true);
    }
}
