/*
 * Drives the sign-up screen through four outcomes. A new address reaches the main screen, whose
 * purpose dialog leaves only the all-purposes box clickable. An address already held gets the
 * backend's error as a toast, bad fields get a local toast each, and back returns to log-in. Each
 * test opens the screen with openSignup and submits with fill.
 */
package com.bravaro.onevpnfresh;

import android.app.Dialog;
import android.content.Intent;

import com.bravaro.onevpnfresh.Activities.LoginActivity;
import com.bravaro.onevpnfresh.Activities.SignupActivity;
import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignupTest extends AppTest {

    /**
     * Clicks the free sign-up label on the app's first screen and casts the next started activity;
     * the cast throws if that label opens anything but SignupActivity.
     */
    private static SignupActivity openSignup() {
        click(startApp(), R.id.lbl_signup_free);
        return (SignupActivity) open(nextStarted());
    }

    private static void fill(SignupActivity signup, String name, String email, String password) {
        type(signup, R.id.txt_name, name);
        type(signup, R.id.txt_user_email, email);
        type(signup, R.id.txt_password, password);
        click(signup, R.id.btn_signup);
    }

    @Test
    public void newAddressSignsUpOnFreePlan() {
        SignupActivity signup = openSignup();
        // The nanoTime suffix gives a new address on every run, so the backend never answers it as
        // already taken.
        fill(signup, "Nina New", "nina" + System.nanoTime() + "@example.com", "ninapass1");
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent, since a lambda may only capture
        // effectively final locals; polling is needed because the main screen starts only once the
        // sign-up answer has come back.
        waitFor(() -> (next[0] = nextStarted()) != null);
        SlideMenuViewController main = (SlideMenuViewController) open(next[0]);
        assertEquals("Nina New", SlideMenuViewController.lbl_user_name.getText().toString());
        click(main, R.id.btn_select_purpose);
        Dialog purpose = ShadowDialog.getLatestDialog();
        assertTrue(purpose.findViewById(R.id.chk_all).isClickable());
        assertFalse(purpose.findViewById(R.id.chk_streaming).isClickable());
        assertFalse(purpose.findViewById(R.id.chk_p2p_file_transfer).isClickable());
        assertFalse(purpose.findViewById(R.id.chk_stealth).isClickable());
        assertFalse(purpose.findViewById(R.id.chk_surfing).isClickable());
    }

    @Test
    public void takenAddressShowsServerError() {
        SignupActivity signup = openSignup();
        fill(signup, "Fred Again", "free@example.com", "freepass2");
        waitFor(() -> "An account with that e-mail address already exists"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    @Test
    public void badFieldsAreRefusedWithoutPosting() {
        SignupActivity signup = openSignup();
        fill(signup, "", "nina@example.com", "ninapass1");
        assertEquals(signup.getString(R.string.rd_user_name), ShadowToast.getTextOfLatestToast());
        fill(signup, "Nina New", "nina@example", "ninapass1");
        assertEquals(signup.getString(R.string.rd_email), ShadowToast.getTextOfLatestToast());
        fill(signup, "Nina New", "nina@example.com", "nina1");
        assertEquals(signup.getString(R.string.rd_password), ShadowToast.getTextOfLatestToast());
        // No dialog at all means no request loader opened for any of the three refused attempts.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backReturnsToLogIn() {
        SignupActivity signup = openSignup();
        signup.onBackPressed();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(signup.isFinishing());
    }
}
