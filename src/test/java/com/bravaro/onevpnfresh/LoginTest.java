/*
 * Drives the login screen end to end: each test launches the app, fills the username and password
 * fields, taps login and then checks toasts, dialogs, the cached account file, stored preferences
 * and the next started activity. The scenarios cover local validation that stops before any dialog
 * or saved email, a server refusal, a successful login that persists the account, the remember-me
 * and password-visibility toggles, an HTML reply from an unavailable endpoint, and the links to
 * sign-up and password recovery. All later screens in the other tests are reached through the same
 * successful login.
 */
package com.bravaro.onevpnfresh;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.bravaro.onevpnfresh.Activities.ForgetPasswordActivity;
import com.bravaro.onevpnfresh.Activities.LoginActivity;
import com.bravaro.onevpnfresh.Activities.SignupActivity;
import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class LoginTest extends AppTest {

    /**
     * Shared arrange step: starts the app, which opens on the login screen, types both fields and
     * presses login, then returns the activity so the caller can assert on what followed.
     */
    private static LoginActivity submit(String email, String password) {
        LoginActivity login = (LoginActivity) startApp();
        type(login, R.id.txt_username, email);
        type(login, R.id.txt_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void emptyUserNameOrShortPasswordIsRefusedWithoutPosting() {
        // An empty username is refused first; the second attempt then uses "paid1", a
        // five-character password that the screen also refuses, so both validation messages are
        // seen in order.
        LoginActivity login = submit("", "paidpass1");
        assertEquals(login.getString(R.string.rd_user_name), ShadowToast.getTextOfLatestToast());
        type(login, R.id.txt_username, "paid@example.com");
        type(login, R.id.txt_password, "paid1");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.rd_password), ShadowToast.getTextOfLatestToast());
        // No dialog was shown and no email was stored, so neither attempt got past validation.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", new PreferencesHandler(login).getUemail());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        submit("paid@example.com", "wrongpass");
        // The reply arrives asynchronously, so waitFor polls until the toast carries the server's
        // text; no activity may have been started afterwards.
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    @Test
    public void rightPasswordCachesAccountAndOpensMainScreen() throws Exception {
        // logIn runs the whole flow and returns the main screen; the account reply is read back
        // from the app cache file named by Global.user_login and parsed as JSON.
        SlideMenuViewController main = logIn("paid@example.com", "paidpass1");
        JSONObject account = new JSONObject(Global.ReadFileFromAppCache(main, Global.user_login));
        assertEquals("paid@example.com", account.getString("email"));
        assertEquals("Paula Paid", account.getString("name"));
        assertEquals("2", account.getJSONArray("products").getJSONObject(0).getString("pid"));
        PreferencesHandler preferences = new PreferencesHandler(main);
        // After success both the email and the password are kept in preferences.
        assertEquals("paid@example.com", preferences.getUemail());
        assertEquals("paidpass1", preferences.getUpwd());
    }

    @Test
    public void keepMeLoggedInTickAndLabelToggleTheSetting() {
        LoginActivity login = (LoginActivity) startApp();
        PreferencesHandler preferences = new PreferencesHandler(login);
        // The tick box and its label share one setting: the first tap on the box stores "true" and
        // each label tap flips it, so the values read true, false, true.
        click(login, R.id.chk_keep_me_logged_in);
        assertEquals("true", preferences.getIsautocheck());
        click(login, R.id.lbl_remember_me);
        assertEquals("false", preferences.getIsautocheck());
        click(login, R.id.lbl_remember_me);
        assertEquals("true", preferences.getIsautocheck());
    }

    @Test
    public void showHideSwitchesPasswordBetweenVisibleAndHidden() {
        LoginActivity login = (LoginActivity) startApp();
        EditText password = login.findViewById(R.id.txt_password);
        // The first tap shows the password as plain TYPE_CLASS_TEXT; the second adds the password
        // variation flag back on top of it.
        click(login, R.id.pwd_hide_show);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        click(login, R.id.pwd_hide_show);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                password.getInputType());
    }

    @Test
    public void htmlAnswerShowsServiceUnavailableDialog() {
        LoginActivity login = (LoginActivity) startApp();
        // Pointing the base URL at the server's /down path yields the HTML answer that the screen
        // reports as service unavailable.
        new PreferencesHandler(login).setBaseurl(server.url() + "/down");
        type(login, R.id.txt_username, "paid@example.com");
        type(login, R.id.txt_password, "paidpass1");
        click(login, R.id.btn_login);
        // The wait requires the lbl_upper view, so an earlier dialog without it is not mistaken
        // for this one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lbl_upper) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.lbl_service_unavailable),
                ((TextView) dialog.findViewById(R.id.lbl_upper)).getText().toString());
        assertNull(nextStarted());
        // Tapping the dialog's btn_login button closes it without starting any activity.
        dialog.findViewById(R.id.btn_login).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signUpFreeAndForgotPasswordOpenTheirScreens() {
        LoginActivity login = (LoginActivity) startApp();
        // nextStarted pops started intents in order, so the sign-up intent is consumed before the
        // forgot-password one is read.
        click(login, R.id.lbl_signup_free);
        Intent signup = nextStarted();
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
        click(login, R.id.lbl_forget_password);
        Intent forgot = nextStarted();
        assertEquals(ForgetPasswordActivity.class.getName(), forgot.getComponent().getClassName());
    }
}
