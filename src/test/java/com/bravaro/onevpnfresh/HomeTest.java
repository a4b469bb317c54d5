package com.bravaro.onevpnfresh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;
import com.bravaro.onevpnfresh.Fragments.ServersFragment;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import de.blinkt.openvpn.OpenVpnApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void connectsToSelectedServerAndDisconnects() throws Exception {
        SlideMenuViewController main = logIn("paid@example.com", "paidpass1");
        // Before connecting, the current location is the one the IP locator returns, while the
        // selected server is in another country.
        waitFor(() -> text(main, R.id.lbl_current_location_txt).equals("Ireland"));
        assertEquals("United States", text(main, R.id.lbl_select_server));
        // Home asks the IP locator more than once while it starts: let the other answers arrive
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);

        click(main, R.id.btn_server_connect);
        // The label turns to "connecting" at the click, before two seconds of looper time let the
        // connection start.
        assertEquals(main.getString(R.string.lbl_connecting), text(main, R.id.lbl_click_1_to_connect));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        String udp;
        try (InputStream in = main.getAssets().open("udp/udp.ovpn")) {
            // The \A delimiter makes Scanner return the whole asset as one token.
            udp = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The config recorded by OpenVpnApi is a client line and a remote line with the server's
        // address and port, followed by the bundled UDP profile unchanged.
        assertEquals("client\nremote 127.0.0.11 1194\n" + udp, OpenVpnApi.lastConfig());
        assertEquals(main.getString(R.string.lbl_click_1_to_disconnect), text(main, R.id.lbl_click_1_to_connect));
        // Once connected, the location shows the server's country.
        assertEquals("United States", text(main, R.id.lbl_current_location_txt));
        for (int id : new int[]{R.id.btn_select_purpose, R.id.btn_select_protocol, R.id.btn_select_servers}) {
            // Cleared for each button so each assertion sees that button's own toast.
            ShadowToast.reset();
            click(main, id);
            assertEquals(main.getString(R.string.lbl_please_disconnect_vpn), ShadowToast.getTextOfLatestToast());
        }
        // the connected server's row holds the connect time (in epoch seconds)
        Cursor server = Global.database.getDataDefaultServer("1");
        server.moveToFirst();
        long connected = Long.parseLong(server.getString(server.getColumnIndexOrThrow("connected")));
        // The stored time must lie within a minute of now: 30 seconds apart passes, 90 fails.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - connected) < 60);

        // A second click on a connected server asks for confirmation instead of disconnecting at
        // once.
        click(main, R.id.btn_server_connect);
        // the service binding, and later the dialog's button, are delivered on the main looper
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.cancel_connection_query), shadowOf(ask).getMessage().toString());
        // Confirming, then another second of looper time, returns the label to its idle text.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.lbl_click_1_to_connect), text(main, R.id.lbl_click_1_to_connect));
    }

    @Test
    public void expiredAccountCannotConnect() {
        SlideMenuViewController main = logIn("expired@example.com", "expiredpass1");
        // The logged-in main screen already shows the expired state and disables the connect
        // button, so nothing is clicked.
        assertEquals(main.getString(R.string.lbl_account_expired), text(main, R.id.lbl_click_1_to_connect));
        assertFalse(main.findViewById(R.id.btn_server_connect).isEnabled());
    }

    @Test
    public void selectionDialogsSaveChoiceAndServersOpen() {
        SlideMenuViewController main = logIn("paid@example.com", "paidpass1");
        PreferencesHandler preferences = new PreferencesHandler(main);

        click(main, R.id.btn_select_protocol);
        Dialog protocol = ShadowDialog.getLatestDialog();
        protocol.findViewById(R.id.chk_tcp).performClick();
        // Done closes the dialog and stores the lower-case protocol key, while the button shows
        // the upper-case name.
        protocol.findViewById(R.id.btn_done_protocol).performClick();
        assertFalse(protocol.isShowing());
        assertEquals("tcp", preferences.getCurrentProtocol());
        assertEquals("TCP", text(main, R.id.btn_select_protocol));

        click(main, R.id.btn_select_purpose);
        Dialog purpose = ShadowDialog.getLatestDialog();
        purpose.findViewById(R.id.chk_stealth).performClick();
        purpose.findViewById(R.id.btn_done_purpose).performClick();
        assertFalse(purpose.isShowing());
        // The purpose labelled Stealth is stored under the key "security".
        assertEquals("security", preferences.getCurrentPurpose());
        assertEquals("Stealth", text(main, R.id.btn_select_purpose));

        click(main, R.id.btn_select_servers);
        // Opening the servers list replaces the fragment in content_frame, which happens only as
        // the looper runs, so the test waits for it.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ServersFragment);
    }

    private static String text(SlideMenuViewController main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
