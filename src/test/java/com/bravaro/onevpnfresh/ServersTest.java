/*
 * Tests the server list screen reached from the home screen's select-servers button: the
 * all-servers and favourites ListViews are read through their adapters as ServerlistArray items,
 * and rows are built with getView so their buttons can be tapped. Cases cover search filtering,
 * selection that stores the server id and returns home, the free plan's shorter list, the
 * three-favourite cap, ping runs that store times in the database and reorder the list, and
 * cancelling a run. Ping times are read straight from Global.database so the list can be compared
 * with what was stored.
 */
package com.bravaro.onevpnfresh;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;
import com.bravaro.onevpnfresh.Arrays.ServerlistArray;
import com.bravaro.onevpnfresh.Fragments.HomeFragment;
import com.bravaro.onevpnfresh.Fragments.ServersFragment;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PingEnableService;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServersTest extends AppTest {

    /**
     * ALL is the alphabetical order of the five servers the paid account sees, and LISTED_IDS
     * holds their ids in the same order: France 7, Germany 2, Netherlands 4, Sweden 10, United
     * States 1.
     */
    private static final List<String> ALL = Arrays.asList("France", "Germany", "Netherlands", "Sweden", "United States");
    private static final String[] LISTED_IDS = {"7", "2", "4", "10", "1"};

    @Test
    public void listsSearchesAndSelectsServer() {
        SlideMenuViewController main = openServers("paid@example.com", "paidpass1");
        assertEquals(ALL, countries(main, R.id.all_servers_list));

        // Typing "ger" leaves only Germany; closing the search restores all five.
        click(main, R.id.btn_search_server);
        type(main, R.id.txt_search_server, "ger");
        assertEquals(Arrays.asList("Germany"), countries(main, R.id.all_servers_list));
        click(main, R.id.btn_close);
        assertEquals(ALL, countries(main, R.id.all_servers_list));

        // Tapping Germany's container at position 1 stores id "2" and switches back to home, whose
        // select label then shows the country.
        row(main, R.id.all_servers_list, 1).findViewById(R.id.container_click).performClick();
        assertEquals("2", new PreferencesHandler(main).getServerId());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        assertEquals("Germany", ((TextView) main.findViewById(R.id.lbl_select_server)).getText().toString());
    }

    @Test
    public void freePlanListsOnlyFreeServers() {
        SlideMenuViewController main = openServers("free@example.com", "freepass1");
        assertEquals(Arrays.asList("France", "Netherlands", "United States"), countries(main, R.id.all_servers_list));

        // in ping order too, whatever digits the stored times hold
        new PreferencesHandler(main).setIspinged("true");
        // Times 9, 20 and 100 for ids 1, 7 and 4 must sort numerically to United States, France,
        // Netherlands, whereas as strings "100" would come before "20". With the ping flag already
        // true, the ping button sorts by these stored times.
        String[][] pings = {{"1", "9"}, {"7", "20"}, {"4", "100"}};
        for (String[] ping : pings) {
            Global.database.update_InsertPingCalculation(Integer.parseInt(ping[0]), ping[1]);
        }
        click(main, R.id.btn_ping_calculate);
        assertEquals(Arrays.asList("United States", "France", "Netherlands"), countries(main, R.id.all_servers_list));
    }

    @Test
    public void favouritesAreCappedAtThreeAndRemovable() {
        SlideMenuViewController main = openServers("paid@example.com", "paidpass1");
        // Starring rows 0 to 2 (France, Germany, Netherlands) gives the favourites order Germany,
        // Netherlands, France.
        for (int i = 0; i < 3; i++) {
            row(main, R.id.all_servers_list, i).findViewById(R.id.btn_fav_server).performClick();
        }
        assertEquals(Arrays.asList("Germany", "Netherlands", "France"), countries(main, R.id.favourite_servers_list));

        // A fourth star, on Sweden, is refused with a toast and the favourites stay at three.
        row(main, R.id.all_servers_list, 3).findViewById(R.id.btn_fav_server).performClick();
        assertEquals(main.getString(R.string.lbl_max_fav_server), ShadowToast.getTextOfLatestToast());
        assertEquals(3, countries(main, R.id.favourite_servers_list).size());

        // Starring Germany again removes it: its fav flag becomes "0" while France keeps "1".
        row(main, R.id.all_servers_list, 1).findViewById(R.id.btn_fav_server).performClick();
        assertEquals(Arrays.asList("Netherlands", "France"), countries(main, R.id.favourite_servers_list));
        assertEquals("0", item(main, R.id.all_servers_list, 1).getFav());
        assertEquals("1", item(main, R.id.all_servers_list, 0).getFav());
    }

    @Test
    public void pingStoresEachServersTimeAndSortsByIt() {
        SlideMenuViewController main = openServers("paid@example.com", "paidpass1");
        // A first run shows the progress dialog with txt_percent and closes it when the run ends.
        click(main, R.id.btn_ping_calculate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.txt_percent));
        assertTrue(dialog.isShowing());
        waitFor(() -> !dialog.isShowing());
        // the run ends once: the progress poller stops, and the flag's timer starts once
        long settled = System.currentTimeMillis() + 300;
        // The extra 300 ms lets any second start of PingEnableService show up before the test
        // asserts that exactly one was recorded.
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(PingEnableService.class.getName(), nextStartedService().getComponent().getClassName());
        assertNull(nextStartedService());

        // Each listed server must hold a real time instead of the "ping required" placeholder.
        for (String id : LISTED_IDS) {
            assertNotEquals("server " + id, "ping required", storedPing(id));
            double ms = Double.parseDouble(storedPing(id));
            // a loopback answer takes far less than 234 ms, the value once stored for decimal times
            assertTrue("server " + id + " ping " + ms, ms > 0 && ms < 234);
        }
        // After the run the header reads fastest servers and the five rows are in non-decreasing
        // numeric ping order, each equal to its stored value.
        assertEquals(main.getString(R.string.lbl_fastest_servers), label(main));
        ListAdapter list = adapter(main, R.id.all_servers_list);
        assertEquals(5, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            ServerlistArray server = (ServerlistArray) list.getItem(i);
            assertEquals(storedPing(server.getServer_id()), server.getPing());
            assertTrue(i == 0 || Double.parseDouble(server.getPing())
                    >= Double.parseDouble(((ServerlistArray) list.getItem(i - 1)).getPing()));
        }
        assertEquals("true", new PreferencesHandler(main).getIspinged());

        // A to Z sorting restores alphabetical order and the all-servers header.
        click(main, R.id.btn_a_to_z_sorting);
        assertEquals(ALL, countries(main, R.id.all_servers_list));
        assertEquals(main.getString(R.string.lbl_all_servers), label(main));

        // Overwritten times: id 1 at 9, id 10 at 10.5, id 4 at 95, id 7 at 120 and Germany (id 2)
        // at 0. Numeric order puts 9 before 10.5, and the zero entry is left out, so four rows
        // remain.
        String[][] pings = {{"7", "120"}, {"2", "0"}, {"4", "95"}, {"10", "10.5"}, {"1", "9"}};
        for (String[] ping : pings) {
            Global.database.update_InsertPingCalculation(Integer.parseInt(ping[0]), ping[1]);
        }
        click(main, R.id.btn_ping_calculate);
        assertEquals(Arrays.asList("United States", "Sweden", "Netherlands", "France"), countries(main, R.id.all_servers_list));
    }

    @Test
    public void cancelStopsPinging() {
        SlideMenuViewController main = openServers("paid@example.com", "paidpass1");
        click(main, R.id.btn_ping_calculate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        // waits until no thread runs the ping loop any more
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getMethodName().equals("PingCalculation")));
        // Counts servers with a stored time; fewer than five shows the run stopped before reaching
        // every server.
        int pinged = 0;
        for (String id : LISTED_IDS) {
            pinged += storedPing(id).equals("ping required") ? 0 : 1;
        }
        assertTrue("pinged " + pinged, pinged < 5);
    }

    private static SlideMenuViewController openServers(String email, String password) {
        SlideMenuViewController main = logIn(email, password);
        click(main, R.id.btn_select_servers);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ServersFragment);
        return main;
    }

    private static Intent nextStartedService() {
        // Pops the next service start recorded for the application, or null when none remain.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static ListAdapter adapter(SlideMenuViewController main, int list) {
        return ((ListView) main.findViewById(list)).getAdapter();
    }

    private static ServerlistArray item(SlideMenuViewController main, int list, int position) {
        return (ServerlistArray) adapter(main, list).getItem(position);
    }

    private static View row(SlideMenuViewController main, int list, int position) {
        // Builds a fresh row view without a convertView, so its buttons can be clicked even if the
        // ListView has not laid that row out.
        return adapter(main, list).getView(position, null, (ListView) main.findViewById(list));
    }

    private static List<String> countries(SlideMenuViewController main, int list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter(main, list).getCount(); i++) {
            names.add(item(main, list, i).getCountry());
        }
        return names;
    }

    private static String label(SlideMenuViewController main) {
        return ((TextView) main.findViewById(R.id.lbl_all_servers)).getText().toString();
    }

    /**
     * Reads the ping column of the server's row; moveToFirst expects the id to exist, since
     * getString on an empty cursor throws.
     */
    private static String storedPing(String serverId) {
        Cursor row = Global.database.getDataDefaultServer(serverId);
        row.moveToFirst();
        return row.getString(row.getColumnIndexOrThrow("ping"));
    }
}
