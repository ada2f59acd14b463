/*
 * Drives the login, forgot-password and my-account dialogs inside a bare Robolectric activity
 * against the Backend rule's server. Each test types into fields, clicks, then waits for the
 * asynchronous request to finish. Helpers show a dialog and idle the main looper so the fragment
 * transaction completes, then find the added fragment. A login stores the session and user data in
 * static holders that later steps read and that tearDown resets. Checks cover server messages,
 * local checks that never reach the server, unreachable servers and the stored result.
 */
package de.bririlix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import de.bririlix.Backend;
import de.bririlix.R;
import de.bririlix.core.connection.ConnectionUtils;
import de.bririlix.fragments.dialog.ForgotPasswordDialogFragment;
import de.bririlix.fragments.dialog.MyAccountChangeDataDialogFragment;
import de.bririlix.fragments.dialogs.DialogFactory;
import de.bririlix.fragments.dialogs.LoginDialogFragment;
import de.bririlix.fragments.dialogs.MyAccountDialogFragment;
import de.bririlix.lib.user.UserDataManager;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account dialogs as the app shows them, against the client service of the back end. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

    /**
     * Serves the fake client service; its base URL is also what setBaseUrl switches back to after
     * each failure case.
     */
    @Rule
    public Backend backend = new Backend();

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Session and user data are static, so they are cleared after each test to keep one login
        // from leaking into the next.
        ConnectionUtils.setSession(null);
        UserDataManager.setUserData(null);
    }

    /**
     * Runs pending main-looper work first, so a dialog opened by a click has actually been added.
     * Returns the first added fragment of the type, or null when none is showing.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.requireView().findViewById(id)).setText(text);
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
    }

    private static CharSequence error(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getError();
    }

    /**
     * Shows a fresh login dialog and submits the credentials. The wait ends when the dialog
     * dismisses itself on success or when its error view becomes visible on failure, so callers
     * can check either outcome.
     */
    private void login(String mail, String password) {
        LoginDialogFragment login = DialogFactory.create(null, null);
        login.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        type(login, R.id.fragment_login_et_mail, mail);
        type(login, R.id.fragment_login_et_password, password);
        click(login, R.id.fragment_login_tv_submit);
        Backend.waitFor(() -> !login.isAdded() || login.requireView()
                .findViewById(R.id.fragment_login_tv_error).getVisibility() == View.VISIBLE);
    }

    /**
     * Opens the account dialog, presses one of its change buttons and returns the sub-dialog that
     * button opened.
     */
    private MyAccountChangeDataDialogFragment change(int button) {
        MyAccountDialogFragment account = MyAccountDialogFragment.newInstance();
        account.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        click(account, button);
        return shown(MyAccountChangeDataDialogFragment.class);
    }

    /**
     * Submits the change and waits until the dialog closes on success or the accept button is
     * enabled again, which marks the end of a failed request.
     */
    private void accept(MyAccountChangeDataDialogFragment dialog) {
        TextView accept = dialog.requireView().findViewById(R.id.fragment_myaccount_changedata_tv_accept);
        accept.performClick();
        Backend.waitFor(() -> !dialog.isAdded() || accept.isEnabled());
    }

    @Test
    public void logInFailsThenSucceeds() {
        login("anna@example.org", "falsch");
        // A wrong password keeps the dialog open with the server's message and stores no session.
        LoginDialogFragment failed = shown(LoginDialogFragment.class);
        assertEquals("E-Mail-Adresse oder Passwort falsch.",
                ((TextView) failed.requireView().findViewById(R.id.fragment_login_tv_error)).getText().toString());
        assertNull(ConnectionUtils.getSession());
        // Dismissed so that, after the next login, shown finds no leftover login dialog.
        failed.dismiss();

        login("ben@example.org", "passwort2");
        // No login dialog left means the second attempt succeeded and closed it; the session then
        // carries a token and the premium flag.
        assertNull(shown(LoginDialogFragment.class));
        assertNotNull(ConnectionUtils.getSession().getToken());
        assertTrue(ConnectionUtils.getSession().isPremiumLiveTv());
        assertEquals("Ben Beispiel", UserDataManager.getUserData().getName());
    }

    @Test
    public void forgotPasswordFromTheLogin() {
        LoginDialogFragment login = DialogFactory.create(null, null);
        login.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The incomplete address typed here is carried over into the forgot-password dialog.
        type(login, R.id.fragment_login_et_mail, "anna@example");
        click(login, R.id.fragment_login_tv_forgot);
        ForgotPasswordDialogFragment forgot = shown(ForgotPasswordDialogFragment.class);
        assertEquals("anna@example", ((EditText) forgot.requireView().findViewById(R.id.fragment_forgotpw_et_mail))
                .getText().toString());

        click(forgot, R.id.fragment_forgotpw_tv_submit);
        TextInputLayout mailLayout = forgot.requireView().findViewById(R.id.fragment_forgotpw_tip_mail);
        // The error arrives asynchronously, so the test waits for it; like the joined validation
        // messages, it ends with a space.
        Backend.waitFor(() -> mailLayout.getError() != null);
        assertEquals("Bitte gib eine gültige E-Mail-Adresse an. ", mailLayout.getError().toString());
        View submit = forgot.requireView().findViewById(R.id.fragment_forgotpw_tv_submit);
        // Submit is enabled again after the rejected request, so the user can retry.
        assertTrue(submit.isEnabled());

        type(forgot, R.id.fragment_forgotpw_et_mail, "anna@example.org");
        // Two kinds of failure: a path the server does not serve and a port nothing listens on.
        // Both must end with the same error toast and the submit button enabled again. The toast
        // is reset first so that an older toast cannot pass the check.
        for (String unreachable : new String[] {backend.server.getBaseUrl() + "missing/", "http://localhost:1/"}) {
            Backend.setBaseUrl(unreachable);
            ShadowToast.reset();
            click(forgot, R.id.fragment_forgotpw_tv_submit);
            Backend.waitFor(submit::isEnabled);
            assertEquals(activity.getString(R.string.forgot_password_dialog_error), ShadowToast.getTextOfLatestToast());
        }

        // Back on the real base URL the request succeeds, the dialog dismisses itself with a
        // success toast and the earlier field error is gone.
        Backend.setBaseUrl(backend.server.getBaseUrl());
        click(forgot, R.id.fragment_forgotpw_tv_submit);
        Backend.waitFor(() -> !forgot.isAdded());
        assertEquals(activity.getString(R.string.forgot_password_dialog_success), ShadowToast.getTextOfLatestToast());
        assertNull(mailLayout.getError());
    }

    @Test
    public void changeNameGenderAndBirthday() {
        login("anna@example.org", "geheim1");
        MyAccountChangeDataDialogFragment dialog = change(R.id.fragment_myaccount_tv_change_info);
        // The name field is pre-filled from the logged-in user's data.
        assertEquals("Anna Muster", ((EditText) dialog.requireView()
                .findViewById(R.id.fragment_myaccount_changedata_info_et_name)).getText().toString());

        // A blank name is refused with an error on the name field, and the dialog stays open.
        type(dialog, R.id.fragment_myaccount_changedata_info_et_name, " ");
        accept(dialog);
        assertEquals("Bitte gib deinen Namen an. ", error(dialog, R.id.fragment_myaccount_changedata_info_et_name));

        // An unserved path makes the save fail with a toast while the dialog stays open.
        Backend.setBaseUrl(backend.server.getBaseUrl() + "missing/");
        accept(dialog);
        assertEquals(activity.getString(R.string.my_account_dialog_sub_data_change_failed),
                ShadowToast.getTextOfLatestToast());
        Backend.setBaseUrl(backend.server.getBaseUrl());

        type(dialog, R.id.fragment_myaccount_changedata_info_et_name, "Anna Neu");
        click(dialog, R.id.fragment_myaccount_changedata_info_rb_male);
        // Calls the date picker's callback directly; months are Calendar-based, so MARCH becomes
        // the 03 shown later.
        dialog.onDateSet(null, 1990, Calendar.MARCH, 15);
        accept(dialog);

        assertFalse(dialog.isAdded());
        assertEquals("Anna Neu", UserDataManager.getUserData().getName());
        // Choosing the male button stores gender 2.
        assertEquals(2, UserDataManager.getUserData().getGender());
        // After the sub-dialog closes, the account dialog shows the new name and the birthday as
        // day.month.year.
        MyAccountDialogFragment account = shown(MyAccountDialogFragment.class);
        assertEquals("Anna Neu", ((TextView) account.requireView().findViewById(R.id.fragment_myaccount_tv_name))
                .getText().toString());
        assertEquals("15.03.1990", ((TextView) account.requireView()
                .findViewById(R.id.fragment_myaccount_tv_birthday)).getText().toString());
    }

    @Test
    public void changingOnlyTheNameKeepsAnUnsetGender() {
        login("ben@example.org", "passwort2");
        MyAccountChangeDataDialogFragment dialog = change(R.id.fragment_myaccount_tv_change_info);
        type(dialog, R.id.fragment_myaccount_changedata_info_et_name, "Ben Neu");
        accept(dialog);
        assertEquals("Ben Neu", UserDataManager.getUserData().getName());
        // Ben's gender is unset, 0, and must stay 0 when only the name is saved.
        assertEquals(0, UserDataManager.getUserData().getGender());
    }

    @Test
    public void changeMail() {
        login("anna@example.org", "geheim1");
        MyAccountChangeDataDialogFragment dialog = change(R.id.fragment_myaccount_tv_change_mail);
        type(dialog, R.id.fragment_myaccount_changedata_mail_et_mail, "anna@neu.example.org");
        type(dialog, R.id.fragment_myaccount_changedata_mail_et_mail_repeat, "anna@alt.example.org");
        // Clicked without waiting because mismatched repeats are caught in the dialog before any
        // request, which is why the stored email is unchanged.
        click(dialog, R.id.fragment_myaccount_changedata_tv_accept);
        assertEquals(activity.getString(R.string.register_dialog_register_failed_mail_repeat),
                error(dialog, R.id.fragment_myaccount_changedata_mail_et_mail_repeat));
        assertEquals("anna@example.org", UserDataManager.getUserData().getEmail());

        type(dialog, R.id.fragment_myaccount_changedata_mail_et_mail, "ben@example.org");
        type(dialog, R.id.fragment_myaccount_changedata_mail_et_mail_repeat, "ben@example.org");
        // An address already in use is rejected by the server.
        accept(dialog);
        assertEquals("Diese E-Mail-Adresse wird schon verwendet. ",
                error(dialog, R.id.fragment_myaccount_changedata_mail_et_mail));

        // Surrounding spaces are trimmed before saving; a changed address is stored as unverified,
        // and the account dialog marks it so in its text.
        type(dialog, R.id.fragment_myaccount_changedata_mail_et_mail, " anna@neu.example.org ");
        type(dialog, R.id.fragment_myaccount_changedata_mail_et_mail_repeat, "anna@neu.example.org");
        accept(dialog);
        assertEquals("anna@neu.example.org", UserDataManager.getUserData().getEmail());
        assertFalse(UserDataManager.getUserData().isEmailVerified());
        assertEquals("anna@neu.example.org (nicht bestätigt)", ((TextView) shown(MyAccountDialogFragment.class)
                .requireView().findViewById(R.id.fragment_myaccount_tv_mail)).getText().toString());
    }

    @Test
    public void changePassword() {
        login("ben@example.org", "passwort2");
        MyAccountChangeDataDialogFragment dialog = change(R.id.fragment_myaccount_tv_change_password);
        type(dialog, R.id.fragment_myaccount_changedata_password_et_oldpw, "passwort2");
        type(dialog, R.id.fragment_myaccount_changedata_password_et_newpw, "neues-passwort");
        type(dialog, R.id.fragment_myaccount_changedata_password_et_newpw_repeat, "neues-Passwort");
        // A mismatched repeat is caught locally, like the mail repeat above.
        click(dialog, R.id.fragment_myaccount_changedata_tv_accept);
        assertEquals(activity.getString(R.string.register_dialog_register_failed_password_repeat),
                error(dialog, R.id.fragment_myaccount_changedata_password_et_newpw_repeat));

        type(dialog, R.id.fragment_myaccount_changedata_password_et_oldpw, "falsch");
        type(dialog, R.id.fragment_myaccount_changedata_password_et_newpw_repeat, "neues-passwort");
        // A wrong old password gets the server's error and leaves the dialog open for a retry.
        accept(dialog);
        assertEquals("Das alte Passwort ist falsch. ", error(dialog, R.id.fragment_myaccount_changedata_password_et_oldpw));
        assertTrue(dialog.isAdded());

        type(dialog, R.id.fragment_myaccount_changedata_password_et_oldpw, "passwort2");
        accept(dialog);
        assertFalse(dialog.isAdded());
        assertEquals(activity.getString(R.string.my_account_dialog_sub_data_change_success),
                ShadowToast.getTextOfLatestToast());

        // Logging out and in again with the new password shows that the server stored the change.
        UserDataManager.logout();
        login("ben@example.org", "neues-passwort");
        assertNotNull(ConnectionUtils.getSession());
    }
}
