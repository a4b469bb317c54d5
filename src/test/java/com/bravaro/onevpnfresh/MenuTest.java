/*
 * Exercises the main screen's slide menu after a paid login: entries are addressed by their
 * position in layout_menu_items, and each tap either swaps the fragment in content_frame and
 * updates the static heading, or shows a redirect dialog whose yes button starts a browser, share
 * or store intent. Private helpers choose a row, wait for the expected fragment and read texts or
 * span colours back. Further tests check the upgrade screen's days-left figure and colour for
 * three accounts, and sign-out, which is refused while connected and otherwise resets settings
 * before ending the process through System.exit.
 */
package com.bravaro.onevpnfresh;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;
import com.bravaro.onevpnfresh.Activities.SplashActivity;
import com.bravaro.onevpnfresh.Fragments.AboutFragment;
import com.bravaro.onevpnfresh.Fragments.HomeFragment;
import com.bravaro.onevpnfresh.Fragments.SettingsFragment;
import com.bravaro.onevpnfresh.Fragments.UpgradeFragment;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

    @Test
    public void drawerEntriesOpenTheirScreens() {
        SlideMenuViewController main = logIn("paid@example.com", "paidpass1");
        ViewGroup rows = main.findViewById(R.id.layout_menu_items);
        // The drawer holds eight rows; indices used below are 0 home, 1 about, 2 profile (upgrade
        // screen), 3 FAQs, 4 another link, 5 share, 6 settings and 7 store.
        assertEquals(8, rows.getChildCount());
        assertEquals("Paula Paid", ((TextView) main.findViewById(R.id.lbl_user_name)).getText().toString());

        assertEquals(main.getString(R.string.lbl_about_onevpn), headingAfter(main, 1, AboutFragment.class));
        assertEquals(main.getString(R.string.lbl_profile), headingAfter(main, 2, UpgradeFragment.class));
        assertEquals(main.getString(R.string.lbl_settings), headingAfter(main, 6, SettingsFragment.class));
        // Going back to index 0 only checks that the home fragment appears again; its heading is
        // not compared.
        headingAfter(main, 0, HomeFragment.class);
    }

    @Test
    public void linkEntriesOpenBrowserShareAndStore() {
        SlideMenuViewController main = logIn("paid@example.com", "paidpass1");
        // Rows 3 and 4 first show a redirect dialog; only confirming it starts the ACTION_VIEW
        // intent.
        for (int index : new int[] {3, 4}) {
            choose(main, index);
            assertEquals(Intent.ACTION_VIEW, redirectYes().getAction());
        }
        // Share needs no confirmation and starts a chooser that wraps a plain-text ACTION_SEND
        // intent.
        choose(main, 5);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());

        // The store row also opens directly, pointing at this package's details page.
        choose(main, 7);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("details?id=com.bravaro.onevpnfresh"));

        // The affiliate label asks before opening its link and leaves the home fragment in place.
        click(main, R.id.lbl_become_an_affiliate);
        assertEquals(Intent.ACTION_VIEW, redirectYes().getAction());
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void headingShowsTheChosenEntryText() {
        SlideMenuViewController main = logIn("paid@example.com", "paidpass1");
        choose(main, 5);
        // The heading takes the tapped row's text even for entries that open no screen of their
        // own, such as Share and FAQs.
        assertEquals("Share", SlideMenuViewController.txt_heading.getText().toString());
        choose(main, 3);
        assertEquals("FAQs", SlideMenuViewController.txt_heading.getText().toString());
    }

    @Test
    public void upgradeShowsDaysLeftInPlanColourAndOpensBilling() {
        // The paid account has 20 days left, shown in green #a7f633, and the 12-month button asks
        // before opening the billing URL.
        Fragment upgrade = upgradeFor("paid@example.com", "paidpass1");
        assertEquals("20", text(upgrade, R.id.lbl_days));
        assertEquals("Days reamaining", text(upgrade, R.id.lbl_days_left));
        assertEquals(Color.parseColor("#a7f633"), colour(upgrade, R.id.lbl_days_left));
        upgrade.getView().findViewById(R.id.btn_get_12_months).performClick();
        Intent billing = redirectYes();
        assertEquals(Intent.ACTION_VIEW, billing.getAction());
        assertEquals("https://billing.example/", billing.getDataString());

        // With 3 days left the same label turns red #fd2020, so the colour follows the count; the
        // expired account shows the expired message in place of a count.
        upgrade = upgradeFor("few@example.com", "fewpass1");
        assertEquals("3", text(upgrade, R.id.lbl_days));
        assertEquals(Color.parseColor("#fd2020"), colour(upgrade, R.id.lbl_days_left));

        upgrade = upgradeFor("expired@example.com", "expiredpass1");
        assertEquals(upgrade.getString(R.string.lbl_your_account_is_expired),
                text(upgrade, R.id.lbl_you_have_few_days_left));
    }

    @Test
    public void aboutLinkAsksBeforeOpeningBrowser() {
        SlideMenuViewController main = logIn("paid@example.com", "paidpass1");
        headingAfter(main, 1, AboutFragment.class);
        shown(main).getView().findViewById(R.id.lbl_www_onevpn_com).performClick();
        assertEquals(Intent.ACTION_VIEW, redirectYes().getAction());
    }

    @Test
    public void signOutIsRefusedWhileConnected() {
        SlideMenuViewController main = logIn("paid@example.com", "paidpass1");
        // The connection begins only after the main looper is advanced two seconds; once
        // HomeFragment.isSignout is false, sign-out is refused with the disconnect toast.
        shown(main).getView().findViewById(R.id.btn_server_connect).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> !HomeFragment.isSignout);
        click(main, R.id.btn_signout);
        assertEquals(main.getString(R.string.lbl_please_disconnect_vpn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutResetsSettingsAndOpensSplash() {
        SlideMenuViewController main = logIn("paid@example.com", "paidpass1");
        PreferencesHandler preferences = new PreferencesHandler(main);
        // Non-default values are set first so that the reset to "false" and "1" can be observed.
        preferences.setIsautocheck("true");
        preferences.setServerId("7");
        click(main, R.id.btn_signout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The yes button ends the process with System.exit; this security manager lets every other
        // permission check pass but turns exit into a SecurityException, so the test keeps
        // running. fail() proves exit was reached, and the finally block removes the manager for
        // later tests.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkPermission(Permission p, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            dialog.findViewById(R.id.btn_yes).performClick();
            fail("System.exit not reached");
        } catch (SecurityException expected) {
            assertEquals("exit", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The reset leaves first-time "true", auto-check "false", empty email and base URL, server
        // id "1", an empty server table, and the splash screen started.
        assertEquals("true", preferences.getAppFirstTime());
        assertEquals("false", preferences.getIsautocheck());
        assertEquals("", preferences.getUemail());
        assertEquals("1", preferences.getServerId());
        assertEquals("", preferences.getBaseUrl());
        assertEquals(0, Global.database.getDataServerlistCount());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static Fragment upgradeFor(String email, String password) {
        // Global.initIndex is static and keeps its value from an earlier login in the same test,
        // so it is cleared before logging in as another account.
        Global.initIndex = 0;
        SlideMenuViewController main = logIn(email, password);
        headingAfter(main, 2, UpgradeFragment.class);
        return shown(main);
    }

    /**
     * Taps the txt child of the row at index, not the row view itself.
     */
    private static void choose(SlideMenuViewController main, int index) {
        ViewGroup rows = main.findViewById(R.id.layout_menu_items);
        rows.getChildAt(index).findViewById(R.id.txt).performClick();
    }

    /** Chooses a menu entry, waits for its screen and returns the heading shown. */
    private static String headingAfter(SlideMenuViewController main, int index, Class<?> screen) {
        choose(main, index);
        // The heading is set as soon as the row is tapped, before the fragment transaction
        // finishes, so it is checked before the wait.
        assertFalse(SlideMenuViewController.txt_heading.getText().toString().trim().isEmpty());
        waitFor(() -> screen.isInstance(shown(main)) && shown(main).getView() != null);
        return SlideMenuViewController.txt_heading.getText().toString();
    }

    private static Fragment shown(SlideMenuViewController main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps yes on the latest redirect dialog and returns the intent it started. */
    private static Intent redirectYes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms the latest dialog is the redirect one, by its lbl_you_will_be_redirect view,
        // before pressing yes.
        assertTrue(dialog.findViewById(R.id.lbl_you_will_be_redirect) != null);
        dialog.findViewById(R.id.btn_yes).performClick();
        return nextStarted();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static int colour(Fragment fragment, int id) {
        // The label text must be a Spanned; the colour comes from the first ForegroundColorSpan
        // over the whole text, and a label without such a span makes the [0] index throw.
        Spanned text = (Spanned) ((TextView) fragment.getView().findViewById(id)).getText();
        return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }
}
