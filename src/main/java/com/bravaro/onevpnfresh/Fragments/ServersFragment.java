/*
 * Shows a server picker built from three lists (favourites, recent and all servers), each read
 * from the local SQLite helper for the saved protocol and purpose, plus a search box and two sort
 * toggles. The static Display* methods fill a list from a cursor, and
 * setListViewHeightBasedOnChildren then sizes that list to its rows so the lists stack inside the
 * layout. Those methods work through static view fields, so onCreateView must bind the fields
 * before any of them runs. When no earlier ping run is recorded, the ping toggle opens a progress
 * dialog and starts two worker threads: one pings each server, stores the result and raises
 * percentage, while the other polls percentage and posts progress to the UI thread. When
 * percentage reaches 100, the UI side records the run, starts a service, rebuilds the lists, sets
 * both stop flags and closes the dialog.
 */
package com.bravaro.onevpnfresh.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;
import com.bravaro.onevpnfresh.Adapters.ServerlistAdapter;
import com.bravaro.onevpnfresh.Arrays.ServerlistArray;
import com.bravaro.onevpnfresh.Database.SqliteDataHelper;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PingEnableService;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;
import com.bravaro.onevpnfresh.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The fragment is its own click listener for five buttons. Its static view fields are rebound each
 * time onCreateView runs, and the static display methods read those fields, so a refresh draws
 * into whichever instance bound them last.
 */
public class ServersFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag used by the two tick-logging thread classes at the end of the fragment.
     */
    private static final String TAG = "ServersFragment";

    @Override
    public void onDestroyView() {
        // Cleanup is handed to Global.ReleaseMemoryOnDestory after the base class has torn down
        // the view hierarchy.
        super.onDestroyView();
        global.ReleaseMemoryOnDestory();
    }

    /**
     * Rebuilds the favourite and recent sections each time the fragment returns to the foreground,
     * so they match the database at that moment. A section whose count query returns zero is
     * hidden instead of filled.
     */
    @Override
    public void onResume() {
        super.onResume();


        // A new handler here means the protocol and purpose passed to the count queries below are
        // read at resume time.
        preferencesHandler = new PreferencesHandler(getActivity());

        // The count query runs first. A zero hides the container, so DisplayFavouriteServers,
        // which makes the container visible again, runs only when there is at least one favourite
        // row.
        if (global.database.getDataServerlistFavCount(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose()) == 0) {
            favourite_servers_container.setVisibility(View.GONE);

        } else {
            DisplayFavouriteServers(getActivity());
            // Sizing must follow the display call, because setListViewHeightBasedOnChildren
            // returns without doing anything while the list has no adapter.
            ServersFragment.setListViewHeightBasedOnChildren(favourite_servers_list);
        }

        if (global.database.getDataServerlistRecentCount(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose()) == 0) {
            recent_servers_container.setVisibility(View.GONE);

        } else {
            DisplayRecentServers(getActivity());
            ServersFragment.setListViewHeightBasedOnChildren(recent_servers_list);
        }


    }

    /**
     * Instance handle on Global. Global.database and Global.pID are used through the class name in
     * the static methods, so global.database and global.pID refer to those same static fields.
     */
    private Global global;

    //vars for title
    private TextView lbl_search_server;
    private RelativeLayout btn_search_server;
    /**
     * Static so that the static DisplayAllServers can swap this button's icon and enabled state.
     */
    public static ImageButton btn_a_to_z_sorting;
    public static ImageButton btn_ping_calculate;

    //vars for favourite server
    public static LinearLayout favourite_servers_container;
    private TextView lbl_favourite_servers;
    /**
     * Static, like the other list fields, so the static display methods can set its adapter.
     */
    public static ListView favourite_servers_list;

    //vars for recent server
    public static LinearLayout recent_servers_container;
    private TextView lbl_recent_servers;
    public static ListView recent_servers_list;

    //vars for all server
    private LinearLayout all_servers_container;
    /**
     * Static so that DisplayAllServers can switch the section title between the fastest-servers
     * label and the all-servers label.
     */
    public static TextView lbl_all_servers;
    public static ListView all_servers_list;

    //vars for searching server
    private LinearLayout search_container;
    private EditText txt_search_server;
    private ImageButton btn_search;
    private ImageButton btn_close;
    private PreferencesHandler preferencesHandler;
    /**
     * Set to 1 when a ping dialog opens and to 0 when its cancel button is pressed.
     */
    private int flag = 1;
    /**
     * Text of the latest ping result from executeCmd. It is written to the database for the row
     * being processed.
     */
    private String str;
    private ProgressBar ping_pb;
    /**
     * Percent label inside the ping dialog. It is bound again each time a run opens a dialog, and
     * the progress poller writes to it.
     */
    TextView txt_percent;
    private Dialog dialog;
    /**
     * Created together with the fragment, so it posts to the looper of the thread that built the
     * fragment. The progress poller relies on it to touch views.
     */
    private Handler handler = new Handler();
    /**
     * Row count of the current ping run and the divisor used for percentage. Zero is handled
     * separately in PingCalculation.
     */
    private int arrayLength = 0;
    // written by the ping thread, read by the progress poller and the UI thread
    private volatile double percentage = 0;
    private volatile boolean pingCalculationStopped = false;
    private volatile boolean progressbarStopped = false;

    /**
     * Inflates the layout and sets up the shared header in SlideMenuViewController for this
     * screen. It then binds every static and instance view field and fills the all-servers list.
     * The favourite and recent sections are left to onResume, which runs after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_servers, container,
                false);

        // Tells Global which screen is active and that the device back key is handled for it.
        global.controllerName = "ServersFragment";
        global.isBackFunctionally = true;
        global.device_back_tag = "ServersFragment";

        //Binding heading and back button
        SlideMenuViewController.txt_heading.setText(R.string.lbl_server_select);
        SlideMenuViewController.txt_heading.setVisibility(View.VISIBLE);
        SlideMenuViewController.layout_header_bg.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        SlideMenuViewController.layout_header.setVisibility(View.VISIBLE);
        // The drawer is locked closed on this screen whichever way isFingerGestureEnable is set.
        if(global.isFingerGestureEnable){
            SlideMenuViewController.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            SlideMenuViewController.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        SlideMenuViewController.btn_right_text_view.setVisibility(View.VISIBLE);
        SlideMenuViewController.btn_right_text.setVisibility(View.INVISIBLE);
        SlideMenuViewController.btn_right_text.setBackgroundColor(Color.TRANSPARENT);
        SlideMenuViewController.btn_left.setVisibility(View.VISIBLE);
        SlideMenuViewController.btn_left.setImageResource(R.drawable.back_icon);
        SlideMenuViewController.btn_right.setVisibility(View.GONE);
        SlideMenuViewController.btn_right.setImageResource(R.drawable.menu_icon);
        // The left header button hides the keyboard and then pops this fragment off the back stack
        // immediately.
        SlideMenuViewController.btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                global.HideKeyBoard(getActivity(), v);
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
        SlideMenuViewController.layout_right_buttons.setVisibility(View.GONE);

        //for title
        lbl_search_server = (TextView) rootView.findViewById(R.id.lbl_search_server);
        global.SetView(getActivity(), lbl_search_server, false, false);
        btn_search_server = (RelativeLayout) rootView.findViewById(R.id.btn_search_server);
        btn_search_server.setOnClickListener(this);
        btn_a_to_z_sorting = (ImageButton) rootView.findViewById(R.id.btn_a_to_z_sorting);
        btn_a_to_z_sorting.setOnClickListener(this);
        btn_ping_calculate = (ImageButton) rootView.findViewById(R.id.btn_ping_calculate);
        btn_ping_calculate.setOnClickListener(this);

        //for favourite
        favourite_servers_container = (LinearLayout) rootView.findViewById(R.id.favourite_servers_container);
        lbl_favourite_servers = (TextView) rootView.findViewById(R.id.lbl_favourite_servers);
        global.SetView(getActivity(), lbl_favourite_servers, false, false);

        //for recent
        recent_servers_container = (LinearLayout) rootView.findViewById(R.id.recent_servers_container);
        lbl_recent_servers = (TextView) rootView.findViewById(R.id.lbl_recent_servers);
        global.SetView(getActivity(), lbl_recent_servers, false, false);

        //for all
        all_servers_container = (LinearLayout) rootView.findViewById(R.id.all_servers_container);
        lbl_all_servers = (TextView) rootView.findViewById(R.id.lbl_all_servers);
        global.SetView(getActivity(), lbl_all_servers, false, false);

        all_servers_list = (ListView) rootView.findViewById(R.id.all_servers_list);
        favourite_servers_list = (ListView) rootView.findViewById(R.id.favourite_servers_list);
        recent_servers_list = (ListView) rootView.findViewById(R.id.recent_servers_list);

        //for searching
        search_container = (LinearLayout) rootView.findViewById(R.id.search_container);
        txt_search_server = (EditText) rootView.findViewById(R.id.txt_search_server);
        global.SetView(getActivity(), txt_search_server, false);
        // Each text change rebuilds the all-servers list from scratch. It picks one of four
        // queries by sort preference and pID, keeps the rows whose column 2 contains the search
        // text, and installs a new adapter.
        txt_search_server.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                ArrayList<ServerlistArray> data_array = new ArrayList();
                ServerlistAdapter adapter = new ServerlistAdapter(getActivity(), R.layout.server_container, data_array);
                // Both sides are lower-cased, so the match ignores case. For example, typing "CA"
                // keeps a row whose column 2 reads "Canada". An empty box matches every row,
                // because contains("") is true.
                String searchString = txt_search_server.getText().toString().toLowerCase();
                preferencesHandler = new PreferencesHandler(getActivity());
                Cursor allservers;
                // The four branches differ only in the query. In each one, columns 1 to 24 of a
                // row go in order to the ServerlistArray constructor, and column 0 is not read.
                if (preferencesHandler.getSortbyping().equals("yes")) {
                    // The two pID values listed here select the Free variants of the queries.
                    if ((global.pID.equals("13")) || (global.pID.equals("36"))) {
                        allservers = global.database.getServerFree_SortByPing(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose());
                        while (allservers.moveToNext()) {
                            if (allservers.getString(2).toLowerCase().contains(searchString)) {
                                data_array.add(new ServerlistArray(allservers.getString(1), allservers.getString(2),
                                        allservers.getString(3), allservers.getString(4), allservers.getString(5), allservers.getString(6),
                                        allservers.getString(7), allservers.getString(8), allservers.getString(9), allservers.getString(10),
                                        allservers.getString(11), allservers.getString(12), allservers.getString(13), allservers.getString(14),
                                        allservers.getString(15), allservers.getString(16), allservers.getString(17), allservers.getString(18),
                                        allservers.getString(19), allservers.getString(20), allservers.getString(21), allservers.getString(22),
                                        allservers.getString(23), allservers.getString(24)));
                            }
                        }
                    } else {
                        allservers = global.database.getServer_SortByPing(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose());
                        while (allservers.moveToNext()) {
                            if (allservers.getString(2).toLowerCase().contains(searchString)) {
                                data_array.add(new ServerlistArray(allservers.getString(1), allservers.getString(2),
                                        allservers.getString(3), allservers.getString(4), allservers.getString(5), allservers.getString(6),
                                        allservers.getString(7), allservers.getString(8), allservers.getString(9), allservers.getString(10),
                                        allservers.getString(11), allservers.getString(12), allservers.getString(13), allservers.getString(14),
                                        allservers.getString(15), allservers.getString(16), allservers.getString(17), allservers.getString(18),
                                        allservers.getString(19), allservers.getString(20), allservers.getString(21), allservers.getString(22),
                                        allservers.getString(23), allservers.getString(24)));
                            }
                        }
                    }
                } else {
                    if ((global.pID.equals("13")) || (global.pID.equals("36"))) {
                        allservers = global.database.getDataAllServersSortbyFree(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose());
                        while (allservers.moveToNext()) {
                            if (allservers.getString(2).toLowerCase().contains(searchString)) {
                                data_array.add(new ServerlistArray(allservers.getString(1), allservers.getString(2),
                                        allservers.getString(3), allservers.getString(4), allservers.getString(5), allservers.getString(6),
                                        allservers.getString(7), allservers.getString(8), allservers.getString(9), allservers.getString(10),
                                        allservers.getString(11), allservers.getString(12), allservers.getString(13), allservers.getString(14),
                                        allservers.getString(15), allservers.getString(16), allservers.getString(17), allservers.getString(18),
                                        allservers.getString(19), allservers.getString(20), allservers.getString(21), allservers.getString(22),
                                        allservers.getString(23), allservers.getString(24)));
                            }
                        }
                    } else {
                        allservers = global.database.getDataAllServers(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose());
                        while (allservers.moveToNext()) {
                            if (allservers.getString(2).toLowerCase().contains(searchString)) {
                                data_array.add(new ServerlistArray(allservers.getString(1), allservers.getString(2),
                                        allservers.getString(3), allservers.getString(4), allservers.getString(5), allservers.getString(6),
                                        allservers.getString(7), allservers.getString(8), allservers.getString(9), allservers.getString(10),
                                        allservers.getString(11), allservers.getString(12), allservers.getString(13), allservers.getString(14),
                                        allservers.getString(15), allservers.getString(16), allservers.getString(17), allservers.getString(18),
                                        allservers.getString(19), allservers.getString(20), allservers.getString(21), allservers.getString(22),
                                        allservers.getString(23), allservers.getString(24)));
                            }
                        }
                    }
                }
                // Each of the four branches assigns allservers, so this close is reached whichever
                // query ran.
                allservers.close();

                if (txt_search_server.getText().toString().equals("")) {
                    adapter.notifyDataSetChanged();
                    ServersFragment.all_servers_list.setAdapter(adapter);
                    ServersFragment.setListViewHeightBasedOnChildren(ServersFragment.all_servers_list);
                }

                // The filtered adapter replaces the old one. Sizing comes afterwards because it
                // measures the rows of the adapter now set.
                adapter.notifyDataSetChanged();
                all_servers_list.setAdapter(adapter);
                ServersFragment.setListViewHeightBasedOnChildren(ServersFragment.all_servers_list);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_close = (ImageButton) rootView.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        btn_search = (ImageButton) rootView.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        // The first fill uses whatever sort preference was saved last. DisplayAllServers also sets
        // the toggle icons and the title to match that preference.
        DisplayAllServers(getActivity());
        ServersFragment.setListViewHeightBasedOnChildren(all_servers_list);

        return rootView;
    }


    /**
     * Handles the five buttons given this listener in onCreateView. A new PreferencesHandler is
     * made for each click before the switch reads or writes the sort flags.
     */
    @Override
    public void onClick(View v) {

        preferencesHandler = new PreferencesHandler(getActivity());

        switch (v.getId()) {
            case R.id.btn_search_server:

                // Search mode leaves only the search box and the all-servers list. Clearing the
                // text goes through the watcher above, which refills the list without a filter.
                search_container.setVisibility(View.VISIBLE);
                txt_search_server.setText("");
                txt_search_server.requestFocus();
                txt_search_server.setFocusableInTouchMode(true);
                global.OpenKeybord(getActivity(), txt_search_server);

                favourite_servers_container.setVisibility(View.GONE);
                recent_servers_container.setVisibility(View.GONE);

                btn_search_server.setVisibility(View.GONE);
                btn_a_to_z_sorting.setVisibility(View.GONE);
                btn_ping_calculate.setVisibility(View.GONE);

                break;

            // Leaves search mode. Favourites and recent come back under the same zero-count rule
            // as onResume, the title buttons reappear, and the full list is reloaded without a
            // filter.
            case R.id.btn_close:

                global.HideKeyBoard(getActivity(), v);
                search_container.setVisibility(View.GONE);

                if (global.database.getDataServerlistFavCount(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose()) == 0) {
                    favourite_servers_container.setVisibility(View.GONE);

                } else {
                    DisplayFavouriteServers(getContext());
                    ServersFragment.setListViewHeightBasedOnChildren(favourite_servers_list);
                }

                if (global.database.getDataServerlistRecentCount(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose()) == 0) {
                    recent_servers_container.setVisibility(View.GONE);

                } else {
                    DisplayRecentServers(getContext());
                    ServersFragment.setListViewHeightBasedOnChildren(recent_servers_list);
                }

                btn_search_server.setVisibility(View.VISIBLE);
                btn_a_to_z_sorting.setVisibility(View.VISIBLE);
                btn_ping_calculate.setVisibility(View.VISIBLE);
                DisplayAllServers(getActivity());
                ServersFragment.setListViewHeightBasedOnChildren(all_servers_list);

                break;
            // Same steps as the search-server button: the box is shown and cleared, and the other
            // sections and buttons are hidden.
            case R.id.btn_search:

                search_container.setVisibility(View.VISIBLE);
                txt_search_server.setText("");
                txt_search_server.requestFocus();
                txt_search_server.setFocusableInTouchMode(true);
                global.OpenKeybord(getActivity(), txt_search_server);
                favourite_servers_container.setVisibility(View.GONE);
                recent_servers_container.setVisibility(View.GONE);
                btn_search_server.setVisibility(View.GONE);
                btn_a_to_z_sorting.setVisibility(View.GONE);
                btn_ping_calculate.setVisibility(View.GONE);

                break;
            case R.id.btn_a_to_z_sorting:

                // Saving "no" sends DisplayAllServers to the non-ping queries. The enabled states
                // set here are set again inside that call.
                preferencesHandler.setSortbyping("no");
                btn_a_to_z_sorting.setEnabled(false);
                btn_ping_calculate.setEnabled(true);
                DisplayAllServers(getActivity());
                ServersFragment.setListViewHeightBasedOnChildren(all_servers_list);
                break;
            case R.id.btn_ping_calculate:

                btn_ping_calculate.setEnabled(false);
                btn_a_to_z_sorting.setEnabled(true);
                // The preference is saved as "yes" before the check. When an earlier run is
                // recorded, the stored ping results are reused and the list is redrawn at once.
                // Otherwise a new run starts behind a progress dialog.
                preferencesHandler.setSortbyping("yes");
                if (preferencesHandler.getIspinged().equals("true")) {
                    DisplayAllServers(getActivity());
                    ServersFragment.setListViewHeightBasedOnChildren(all_servers_list);
                } else {
                    flag = 1;
                    dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.ping_progress_dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // With outside touch and the back key both disabled, the dialog closes only
                    // through its cancel button or the finishing step in the progress poller.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    TextView lbl_thankyou_for_choosing = (TextView) dialog.findViewById(R.id.lbl_thankyou_for_choosing);
                    global.SetView(getActivity(), lbl_thankyou_for_choosing, false, false);
                    TextView lbl_upper = (TextView) dialog.findViewById(R.id.lbl_upper);
                    global.SetView(getActivity(), lbl_upper, false, false);
                    TextView lbl_lower = (TextView) dialog.findViewById(R.id.lbl_lower);
                    global.SetView(getActivity(), lbl_lower, false, false);
                    txt_percent = (TextView) dialog.findViewById(R.id.txt_percent);
                    global.SetView(getActivity(), txt_percent, false, false);
                    Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                    global.SetView(getActivity(), btn_cancel, false, false);
                    ping_pb = (ProgressBar) dialog.findViewById(R.id.ping_pb);
                    // A maximum of 100 matches the scale of percentage, so the rounded value can
                    // be passed straight to setProgress.
                    ping_pb.setMax(100);
                    dialog.show();

                    // The ping thread starts first and clears its stop flag. The poller starts
                    // next, clears its own flag and begins posting whatever value percentage
                    // currently holds.
                    startThreadPingCalculation();
                    startThreadProgressbar();

                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The ping loop and the progress loop end on these flags.
                            flag = 0;
                            // The ping loop checks its flag before each row, and the poller checks
                            // its flag before each post. Then the dialog is closed,
                            // Global.changeSpecificFragment is given a new ServersFragment, and
                            // the back stack is popped.
                            stopThreadPingCalculation();
                            stopThreadProgressbar();
                            dialog.dismiss();
                            global.changeSpecificFragment(getActivity(), new ServersFragment());
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Static, so it needs only a Context. It clears the adapter, opens a new SqliteDataHelper into
     * Global.database, picks one of four queries by sort preference and pID, updates the title and
     * both toggles to match, and then loads the rows.
     */
    public static void DisplayAllServers(Context context) {

        // The old adapter is removed before the new cursor is read, so the list shows no stale
        // rows while it is rebuilt.
        ServersFragment.all_servers_list.setAdapter(null);

        // This replaces the shared Global.database, which the instance code also reaches as
        // global.database.
        Global.database = new SqliteDataHelper(context);
        ArrayList<ServerlistArray> data_array = new ArrayList();
        ServerlistAdapter adapter = new ServerlistAdapter(context, R.layout.server_container, data_array);
        adapter.clear();
        Cursor allservers;

        PreferencesHandler preferencesHandler = new PreferencesHandler(context);
        // Only the exact string "yes" takes the ping-sorted branch. Any other value takes the
        // branch that lists all servers.
        if (preferencesHandler.getSortbyping().equals("yes")) {

            if ((Global.pID.equals("13")) || (Global.pID.equals("36"))) {
                allservers = Global.database.getServerFree_SortByPing(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose());
                ServersFragment.btn_a_to_z_sorting.setImageResource(R.drawable.a_to_z_sorting);
                ServersFragment.btn_ping_calculate.setImageResource(R.drawable.ping_sort);
                ServersFragment.lbl_all_servers.setText(R.string.lbl_fastest_servers);
            } else {
                allservers = Global.database.getServer_SortByPing(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose());
                ServersFragment.btn_a_to_z_sorting.setImageResource(R.drawable.a_to_z_sorting);
                ServersFragment.btn_ping_calculate.setImageResource(R.drawable.ping_sort);
                ServersFragment.lbl_all_servers.setText(R.string.lbl_fastest_servers);
            }

            // The button for the active sort is disabled and the other one is enabled, so only a
            // change of sort can be pressed.
            ServersFragment.btn_a_to_z_sorting.setEnabled(true);
            ServersFragment.btn_ping_calculate.setEnabled(false);

        } else {

            if ((Global.pID.equals("13")) || (Global.pID.equals("36"))) {
                allservers = Global.database.getDataAllServersSortbyFree(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose());
                ServersFragment.btn_a_to_z_sorting.setImageResource(R.drawable.a_to_z_sorting_select);
                ServersFragment.btn_ping_calculate.setImageResource(R.drawable.ping);
                ServersFragment.lbl_all_servers.setText(R.string.lbl_all_servers);
            } else {
                allservers = Global.database.getDataAllServers(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose());
                ServersFragment.btn_a_to_z_sorting.setImageResource(R.drawable.a_to_z_sorting_select);
                ServersFragment.btn_ping_calculate.setImageResource(R.drawable.ping);
                ServersFragment.lbl_all_servers.setText(R.string.lbl_all_servers);
            }

            ServersFragment.btn_ping_calculate.setEnabled(true);
            ServersFragment.btn_a_to_z_sorting.setEnabled(false);
        }

        // The cursor is read to the end and then closed.
        while (allservers.moveToNext())
            data_array.add(new ServerlistArray(allservers.getString(1), allservers.getString(2),
                    allservers.getString(3), allservers.getString(4), allservers.getString(5), allservers.getString(6),
                    allservers.getString(7), allservers.getString(8), allservers.getString(9), allservers.getString(10),
                    allservers.getString(11), allservers.getString(12), allservers.getString(13), allservers.getString(14),
                    allservers.getString(15), allservers.getString(16), allservers.getString(17), allservers.getString(18),
                    allservers.getString(19), allservers.getString(20), allservers.getString(21), allservers.getString(22),
                    allservers.getString(23), allservers.getString(24)));
        allservers.close();

        adapter.notifyDataSetChanged();
        // The adapter is set only after the cursor has been read and closed, so the list sees the
        // finished array.
        ServersFragment.all_servers_list.setAdapter(adapter);

    }

    /**
     * This method makes the favourites container visible itself, so callers only need to hide it
     * when the count is zero. Rows come from getDataFavouriteServer in the order the query returns
     * them, with the same column 1 to 24 mapping used elsewhere.
     */
    public static void DisplayFavouriteServers(Context context) {
        ServersFragment.favourite_servers_container.setVisibility(View.VISIBLE);
        ServersFragment.favourite_servers_list.setAdapter(null);

        Global.database = new SqliteDataHelper(context);
        ArrayList<ServerlistArray> data_array1 = new ArrayList();
        ServerlistAdapter adapter1 = new ServerlistAdapter(context, R.layout.server_container, data_array1);
        adapter1.clear();
        Cursor favservers;

        PreferencesHandler preferencesHandler1 = new PreferencesHandler(context);
        favservers = Global.database.getDataFavouriteServer(preferencesHandler1.getCurrentProtocol(), preferencesHandler1.getCurrentPurpose());
        while (favservers.moveToNext())
            data_array1.add(new ServerlistArray(favservers.getString(1), favservers.getString(2),
                    favservers.getString(3), favservers.getString(4), favservers.getString(5), favservers.getString(6),
                    favservers.getString(7), favservers.getString(8), favservers.getString(9), favservers.getString(10),
                    favservers.getString(11), favservers.getString(12), favservers.getString(13), favservers.getString(14),
                    favservers.getString(15), favservers.getString(16), favservers.getString(17), favservers.getString(18),
                    favservers.getString(19), favservers.getString(20), favservers.getString(21), favservers.getString(22),
                    favservers.getString(23), favservers.getString(24)));
        favservers.close();

        adapter1.notifyDataSetChanged();
        ServersFragment.favourite_servers_list.setAdapter(adapter1);
    }

    /**
     * Works like DisplayFavouriteServers for the recent section. Rows come from
     * getHistoryServer_UsingUnixTime in the order that query returns them.
     */
    public static void DisplayRecentServers(Context context) {
        ServersFragment.recent_servers_container.setVisibility(View.VISIBLE);
        ServersFragment.recent_servers_list.setAdapter(null);

        Global.database = new SqliteDataHelper(context);
        ArrayList<ServerlistArray> data_array2 = new ArrayList();
        ServerlistAdapter adapter2 = new ServerlistAdapter(context, R.layout.server_container, data_array2);
        adapter2.clear();
        Cursor recentservers;

        PreferencesHandler preferencesHandler2 = new PreferencesHandler(context);
        recentservers = Global.database.getHistoryServer_UsingUnixTime(preferencesHandler2.getCurrentProtocol(), preferencesHandler2.getCurrentPurpose());
        while (recentservers.moveToNext())
            data_array2.add(new ServerlistArray(recentservers.getString(1), recentservers.getString(2),
                    recentservers.getString(3), recentservers.getString(4), recentservers.getString(5), recentservers.getString(6),
                    recentservers.getString(7), recentservers.getString(8), recentservers.getString(9), recentservers.getString(10),
                    recentservers.getString(11), recentservers.getString(12), recentservers.getString(13), recentservers.getString(14),
                    recentservers.getString(15), recentservers.getString(16), recentservers.getString(17), recentservers.getString(18),
                    recentservers.getString(19), recentservers.getString(20), recentservers.getString(21), recentservers.getString(22),
                    recentservers.getString(23), recentservers.getString(24)));
        recentservers.close();

        adapter2.notifyDataSetChanged();
        ServersFragment.recent_servers_list.setAdapter(adapter2);
    }

    /**
     * Sets the list's height to the sum of its measured rows plus one divider per row, so a list
     * inside a scrolling layout shows every row. For example, three rows measuring 60, 60 and 80
     * with a divider of 2 give 200 + 3 × 2 = 206.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // The spec carries the list's current width but in UNSPECIFIED mode, so each row is
        // measured without a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row's view is passed back as convertView, so an adapter that recycles
            // may measure every row with one view.
            view = listAdapter.getView(i, view, listView);
            // LayoutParams are set only on the first row's view. Later rows carry them only when
            // the adapter hands back that same view.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The divider height is multiplied by the row count, not by count minus one.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Runs a shell command, reads all of its output, and returns the text between the first
     * "time=" and the first "ms". For example, a line ending "time=23.4 ms" gives "23.4 ", and the
     * space is then removed to leave "23.4".
     */
    public static String executeCmd(String cmd, boolean sudo) {
        try {
            Process p;
            if (!sudo)
                p = Runtime.getRuntime().exec(cmd);
            else
                p = Runtime.getRuntime().exec(new String[]{"su", "-n", cmd});
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String s;
            String res = "";
            while ((s = reader.readLine()) != null)
                res += s + "\n";
            // The process is destroyed only after its output has been read to the end. The exit
            // code is not checked.
            p.destroy();
            // When "ms" is absent, indexOf returns -1 and substring throws, so the catch below
            // returns "0".
            String str = res.substring(res.indexOf("time=") + 5, res.indexOf("ms"));
            Log.d("str", str);

            if (str.contains(" "))
                str = str.replace(" ", "");

            // Any result that contains the letter a or b is replaced by "0" before it is returned.
            if (str.contains("a") || str.contains("b"))
                str = "0";

            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Runs on a worker thread and loads every row into a list, closing the cursor before any
     * network call. It then pings each row's DNS one at a time and stores each result.
     */
    private void PingCalculation() {

        global.database = new SqliteDataHelper(getActivity());
        ArrayList<ServerlistArray> data_array = new ArrayList();
        Cursor allservers;

        preferencesHandler = new PreferencesHandler(getActivity());

        // Always reads the full list, whatever the sort preference or pID; each result is stored
        // on the row of its own server_id.
        allservers = global.database.getDataAllServers(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose());

        while (allservers.moveToNext())
            data_array.add(new ServerlistArray(allservers.getString(1), allservers.getString(2),
                    allservers.getString(3), allservers.getString(4), allservers.getString(5), allservers.getString(6),
                    allservers.getString(7), allservers.getString(8), allservers.getString(9), allservers.getString(10),
                    allservers.getString(11), allservers.getString(12), allservers.getString(13), allservers.getString(14),
                    allservers.getString(15), allservers.getString(16), allservers.getString(17), allservers.getString(18),
                    allservers.getString(19), allservers.getString(20), allservers.getString(21), allservers.getString(22),
                    allservers.getString(23), allservers.getString(24)));

        allservers.close();

        // The last step makes percentage exactly 100. Example: 10 rows and i = 4 give 50. With no
        // row there is nothing to ping, and the run is complete at once.
        arrayLength = data_array.size();
        if (arrayLength == 0) {
            percentage = 100;
        }

        // Every row is pinged once, unless cancel sets pingCalculationStopped.
        for (int i = 0; i < data_array.size() && !pingCalculationStopped; i++) {

            // One packet with a one-second deadline means each row takes about a second when its
            // host does not answer.
            str = executeCmd("ping -c 1 -w 1 " + data_array.get(i).getDns(), false);
            Log.d("pingResponse= ", "Index=" + i + " DNS=" + data_array.get(i).getDns() + " ping=" + str);

            // The row's server_id must parse as an int. A non-numeric value throws out of the
            // loop, the thread wrapper in startThreadPingCalculation catches it, and percentage
            // then stays below 100.
            global.database.update_InsertPingCalculation(Integer.parseInt(data_array.get(i).getServer_id()), str);

            // Integer division runs before the assignment to the double, so the fraction is
            // dropped. Example: i = 0 of arrayLength 3 gives 33.0, not 33.33.
            percentage = ((i + 1) * 100) / arrayLength;
            Log.d("pingResponse_percentag=", String.valueOf(percentage));
        }

    }

    /**
     * Starts PingEnableService. The progress poller calls this once, after a run has completed.
     */
    private void startService() {
        Intent serviceIntent = new Intent(getActivity(), PingEnableService.class);
        getActivity().startService(serviceIntent);
    }

    /**
     * Starts the ping work on a new thread; pingCalculationStopped is reset first so a fresh run
     * starts with the flag cleared.
     */
    public void startThreadPingCalculation() {
        pingCalculationStopped = false;
        // This tick thread only writes log lines and is not stopped by either flag.
        PingCalculationThread pingCalculationThread = new PingCalculationThread(10);
        pingCalculationThread.start();

        // Any exception from PingCalculation is caught and dropped here, so the worker thread
        // simply ends.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PingCalculation();
                } catch (Exception e) {

                }
            }
        });
        thread.start();
    }

    /**
     * The ping loop reads this flag before each row, so the ping already in progress still
     * finishes and is stored.
     */
    public void stopThreadPingCalculation() {
        pingCalculationStopped = true;
    }

    /**
     * Logs a tick with TAG once per second for the number of seconds given. It runs on its own,
     * apart from the ping work.
     */
    class PingCalculationThread extends Thread {

        /**
         * Number of one-second ticks to log.
         */
        int seconds;

        // the constructor
        PingCalculationThread(int secs) {

            seconds = secs;

        }

        // logs a tick once per second for the given number of seconds
        public void run() {

            for (int i = 0; i < seconds; i++) {

                Log.d(TAG, "startThread: " + i);
                try {

                    Thread.sleep(1000);

                } catch (InterruptedException ie) {

                    ie.printStackTrace();

                }

            }


        }

    }

    /**
     * Resets the stop flag and starts a poller that reads percentage about every 8 ms. Each time,
     * it posts a UI update through the handler until the flag is set or the rounded value exceeds
     * 100.
     */
    public void startThreadProgressbar() {
        progressbarStopped = false;
        ProgressbarThread progressbarThread = new ProgressbarThread(10);
        progressbarThread.start();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!progressbarStopped) {

                    // Values of 100 or less keep posting, and the finishing step below is what
                    // sets the flag that stops the loop.
                    if (Global.roundValue((float) percentage) > 100) {
                        break;
                    }

                    // The posted runnables run on the handler's looper, which is where the views
                    // are touched. Because a post is made every few milliseconds, many can be
                    // queued at once.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {


                            // The bar and the label both show the value rounded by
                            // Global.roundValue.
                            ping_pb.setProgress(Global.roundValue((float) percentage));
                            txt_percent.setText(String.valueOf(Global.roundValue((float) percentage)) + "%");

                            // The finishing work runs once, on an exact match with 100; it sets
                            // progressbarStopped, so posts still queued skip it.
                            if (percentage == 100 && !progressbarStopped) {
                                try {
                                    preferencesHandler = new PreferencesHandler();
                                    preferencesHandler.setIspinged("true");

                                    startService();

                                    // The same zero-count rule as onResume decides whether each
                                    // section is hidden or refilled.
                                    if (global.database.getDataServerlistFavCount(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose()) == 0) {
                                        favourite_servers_container.setVisibility(View.GONE);

                                    } else {
                                        DisplayFavouriteServers(getActivity());
                                    }

                                    if (global.database.getDataServerlistRecentCount(preferencesHandler.getCurrentProtocol(), preferencesHandler.getCurrentPurpose()) == 0) {
                                        recent_servers_container.setVisibility(View.GONE);

                                    } else {
                                        DisplayRecentServers(getActivity());
                                    }

                                    // The all-servers list is rebuilt in ping order.
                                    DisplayAllServers(getActivity());
                                    setListViewHeightBasedOnChildren(all_servers_list);

                                    // The ping loop has already finished by this point. Setting
                                    // the progressbar flag ends the poller's loop at its next
                                    // check.
                                    stopThreadPingCalculation();
                                    stopThreadProgressbar();
                                    dialog.dismiss();


                                } catch (Exception ee) {
                                    // Any failure in the finishing step is logged with its
                                    // message, and the dialog stays open.
                                    Log.e("ping_calculation_error", String.valueOf(ee.getMessage()));
                                }
                            }
                        }
                    });

                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * The poller reads this flag at the top of each loop pass. Runnables already queued still run,
     * but the flag makes them skip the finishing step.
     */
    public void stopThreadProgressbar() {
        progressbarStopped = true;
    }

    /**
     * Same tick-logging behaviour as PingCalculationThread: one log line per second for the given
     * count, independent of the progress poller.
     */
    class ProgressbarThread extends Thread {

        /**
         * Number of one-second ticks to log.
         */
        int seconds;

        // the constructor
        ProgressbarThread(int secs) {

            seconds = secs;

        }

        // logs a tick once per second for the given number of seconds
        public void run() {

            for (int i = 0; i < seconds; i++) {

                Log.d(TAG, "startThread: " + i);
                try {

                    Thread.sleep(1000);

                } catch (InterruptedException ie) {

                    ie.printStackTrace();

                }
            }

        }

    }

}
