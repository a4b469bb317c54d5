package com.bravaro.onevpnfresh;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bravaro.onevpnfresh.Activities.ForgetPasswordActivity;
import com.bravaro.onevpnfresh.Activities.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordTest extends AppTest {

    /**
     * Reached from the screen startApp opens, through its forgot-password link; the started intent
     * is then opened by hand.
     */
    private static ForgetPasswordActivity openForgotPassword() {
        click(startApp(), R.id.lbl_forget_password);
        return (ForgetPasswordActivity) open(nextStarted());
    }

    /**
     * Checks both that log-in was started and that the forgot screen finishes, so it is not left
     * in the back stack.
     */
    private static void assertOpensLogIn(ForgetPasswordActivity forgot) {
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void badEmailIsRefusedWithoutPosting() {
        ForgetPasswordActivity forgot = openForgotPassword();
        click(forgot, R.id.btn_send);
        // The first click has an empty field and the second an address without "@"; both get the
        // same e-mail toast.
        assertEquals(forgot.getString(R.string.rd_email), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.txt_user_email, "free.example.com");
        click(forgot, R.id.btn_send);
        assertEquals(forgot.getString(R.string.rd_email), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // No dialog at all means the result dialog never appeared.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownAddressShowsServerError() {
        ForgetPasswordActivity forgot = openForgotPassword();
        type(forgot, R.id.txt_user_email, "nobody@example.com");
        click(forgot, R.id.btn_send);
        // The server's own message is shown as the toast text.
        waitFor(() -> "No account with that e-mail address".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    @Test
    public void knownAddressShowsSentDialogLeadingToLogIn() {
        ForgetPasswordActivity forgot = openForgotPassword();
        type(forgot, R.id.txt_user_email, "free@example.com");
        click(forgot, R.id.btn_send);
        // The view check skips any earlier dialog that lacks the result layout.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lbl_upper) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(forgot.getString(R.string.lbl_your_password_has_been),
                ((TextView) dialog.findViewById(R.id.lbl_upper)).getText().toString());
        dialog.findViewById(R.id.btn_login).performClick();
        assertOpensLogIn(forgot);
    }

    @Test
    public void backReturnsToLogIn() {
        ForgetPasswordActivity forgot = openForgotPassword();
        forgot.onBackPressed();
        assertOpensLogIn(forgot);
    }
}
