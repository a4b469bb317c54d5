/*
 * Covers the settings screen, opened as drawer entry 6 into content_frame, together with the boot
 * receiver and the ping-reset service it controls. Tests read the connection log text, check that
 * the three toggles are locked on the free plan and store "true" or "false" strings on a paid one,
 * flip run-at-start and deliver a boot broadcast, save a protocol choice, list and remove a base
 * URL after the advanced-settings warning, and advance the main looper to see PingEnableService
 * clear the ping flag after an hour. Static fields in Global are cleared where a test logs in a
 * second time.
 */
package com.bravaro.onevpnfresh;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;
import com.bravaro.onevpnfresh.Activities.SplashActivity;
import com.bravaro.onevpnfresh.Arrays.BaseURLArray;
import com.bravaro.onevpnfresh.BroadcasterRecievers.RunAtStartBroadcaster;
import com.bravaro.onevpnfresh.Fragments.HomeFragment;
import com.bravaro.onevpnfresh.Fragments.ServersFragment;
import com.bravaro.onevpnfresh.Fragments.SettingsFragment;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PingEnableService;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * The run-at-start, auto-connect and kill-switch boxes, matched in order to the three event
     * preferences asserted below.
     */
    private static final int[] TOGGLES = {R.id.chk_app_open_first_time, R.id.chk_auto_connecting, R.id.chk_kill_switching};

    @Test
    public void logTabShowsNotConnectedThenTheConnectionLog() {
        SlideMenuViewController main = logIn("paid@example.com", "paidpass1");
        // The log buffer fills during login; after waiting for that, it is replaced by an empty
        // builder so the log tab shows the not-connected message.
        waitFor(() -> Global.logsShow.length() > 0);
        Global.logsShow = new StringBuilder();
        assertEquals("you are not connected to any server", text(openSettings(main), R.id.lbl_log));

        choose(main, 0);
        waitFor(() -> shown(main) instanceof HomeFragment && shown(main).getView() != null);
        // Connecting needs two seconds of looper time; once LEVEL_CONNECTED appears in the log,
        // reopening settings shows the connected line.
        shown(main).getView().findViewById(R.id.btn_server_connect).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> Global.logsShow.toString().contains("LEVEL_CONNECTED"));
        assertTrue(text(openSettings(main), R.id.lbl_log).contains("CONNECTED Connected to 127.0.0.11"));
    }

    @Test
    public void togglesStoreTheChoiceAndAreLockedOnTheFreePlan() {
        // Read through the application context, these preferences see the values the screens
        // write.
        PreferencesHandler preferences = new PreferencesHandler(RuntimeEnvironment.getApplication());
        Fragment settings = settingsFor("free@example.com", "freepass1");
        for (int id : TOGGLES) {
            View toggle = settings.getView().findViewById(id);
            // On the free plan each toggle is not clickable, and tapping anyway leaves all three
            // at "false".
            assertFalse(toggle.isClickable());
            toggle.performClick();
        }
        assertEquals("false", preferences.getEventRunAtStart());
        assertEquals("false", preferences.getEventAutoConnect());
        assertEquals("false", preferences.getEventKillSwitch());

        // After logging in as the paid account, one tap turns each toggle on and a second turns it
        // off.
        settings = settingsFor("paid@example.com", "paidpass1");
        for (int id : TOGGLES) {
            settings.getView().findViewById(id).performClick();
        }
        assertEquals("true", preferences.getEventRunAtStart());
        assertEquals("true", preferences.getEventAutoConnect());
        assertEquals("true", preferences.getEventKillSwitch());
        for (int id : TOGGLES) {
            settings.getView().findViewById(id).performClick();
        }
        assertEquals("false", preferences.getEventRunAtStart());
        assertEquals("false", preferences.getEventAutoConnect());
        assertEquals("false", preferences.getEventKillSwitch());
    }

    @Test
    public void runAtStartReenablesReceiverThatOpensSplashOnBoot() {
        Application app = RuntimeEnvironment.getApplication();
        View runAtStart = settingsFor("paid@example.com", "paidpass1").getView().findViewById(R.id.chk_app_open_first_time);
        // Three taps go on, off, on, after which the boot receiver component must not be disabled.
        runAtStart.performClick();
        runAtStart.performClick();
        runAtStart.performClick();
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, RunAtStartBroadcaster.class)));

        // Empties the recorded-activity queue so the next intent read comes from the boot
        // broadcast.
        while (nextStarted() != null) {
            // drops the screens opened so far
        }
        // The receiver starts splash with FLAG_ACTIVITY_NEW_TASK, which starting an activity from
        // a receiver's context requires.
        new RunAtStartBroadcaster().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A fourth tap turns run-at-start off, and the same broadcast then starts nothing.
        runAtStart.performClick();
        new RunAtStartBroadcaster().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(nextStarted());
    }

    @Test
    public void defaultProtocolIsSavedAndServerRowOpensServers() {
        SlideMenuViewController main = logIn("paid@example.com", "paidpass1");
        Fragment settings = openSettings(main);
        // btn_settings is tapped before the protocol button; choosing TCP stores lowercase "tcp"
        // while the button shows "TCP".
        settings.getView().findViewById(R.id.btn_settings).performClick();
        settings.getView().findViewById(R.id.btn_select_protocol).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.chk_tcp).performClick();
        dialog.findViewById(R.id.btn_done_protocol).performClick();
        assertEquals("tcp", new PreferencesHandler(main).getCurrentProtocol());
        assertEquals("TCP", text(settings, R.id.btn_select_protocol));

        settings.getView().findViewById(R.id.btn_select_servers).performClick();
        waitFor(() -> shown(main) instanceof ServersFragment);
    }

    @Test
    public void advancedSettingsListAndRemoveBaseUrl() {
        Fragment settings = settingsFor("paid@example.com", "paidpass1");
        // The advanced section first shows the lbl_we_strongly warning; after yes, the list holds
        // one entry, the test server's URL.
        settings.getView().findViewById(R.id.lbl_advance_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.lbl_we_strongly),
                ((TextView) dialog.findViewById(R.id.lbl_you_will_be_redirect)).getText().toString());
        dialog.findViewById(R.id.btn_yes).performClick();

        ListView list = settings.getView().findViewById(R.id.base_url_list);
        ListAdapter urls = list.getAdapter();
        assertEquals(1, urls.getCount());
        assertEquals(server.url(), ((BaseURLArray) urls.getItem(0)).getBaseUrl());
        // Removing the row empties both the adapter and the URL table in Global.database.
        urls.getView(0, null, list).findViewById(R.id.btn_remove_url).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, Global.database.getDataUrlCount());
    }

    @Test
    public void pingFlagIsClearedAfterAnHour() {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesHandler preferences = new PreferencesHandler(app);
        preferences.setIspinged("true");
        // The service is started directly; after 59 minutes the flag is still "true" and one more
        // minute clears it, so the reset fires at 60 minutes.
        Robolectric.buildService(PingEnableService.class, new Intent(app, PingEnableService.class))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertEquals("true", preferences.getIspinged());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("false", preferences.getIspinged());
    }

    /** Logs in afresh (as after a restart of the app) and opens the settings screen. */
    private static Fragment settingsFor(String email, String password) {
        // Global.pID and Global.initIndex are static and keep values from an earlier login in the
        // same test, so they are cleared before logging in again.
        Global.pID = "";
        Global.initIndex = 0;
        return openSettings(logIn(email, password));
    }

    private static Fragment openSettings(SlideMenuViewController main) {
        // Settings is drawer row 6; waiting for a non-null view keeps later findViewById calls
        // from failing.
        choose(main, 6);
        waitFor(() -> shown(main) instanceof SettingsFragment && shown(main).getView() != null);
        return shown(main);
    }

    private static void choose(SlideMenuViewController main, int index) {
        ViewGroup rows = main.findViewById(R.id.layout_menu_items);
        // Taps the txt child of the drawer row at index, not the row view itself.
        rows.getChildAt(index).findViewById(R.id.txt).performClick();
    }

    private static Fragment shown(SlideMenuViewController main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
