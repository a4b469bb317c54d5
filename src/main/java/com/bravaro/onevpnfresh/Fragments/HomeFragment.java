/*
 * Drives the home screen of a VPN client: it shows the chosen server, purpose and protocol, checks
 * the cached account for expiry, and starts or stops an OpenVPN tunnel. A tap on the connect
 * button does one of two things: it binds to OpenVPNService and may ask to disconnect, or, after a
 * two-second delay, it builds a config from a bundled .ovpn asset plus the selected server's host
 * and port and hands it to OpenVpnApi. Progress comes back through VpnStatus state callbacks,
 * which are registered in onResume and removed in onPause. Those callbacks flip the
 * alredayConnected and isConnecting flags and update the button, the labels and which controls can
 * be tapped. Much of the state is shared through static fields on Global and
 * SlideMenuViewController and through PreferencesHandler, so this fragment reads and writes values
 * that other screens also touch.
 */
package com.bravaro.onevpnfresh.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;
import com.bravaro.onevpnfresh.Database.SqliteDataHelper;
import com.bravaro.onevpnfresh.GerneralClasses.Connectivity;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;
import com.bravaro.onevpnfresh.R;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageButton;

/**
 * The fragment is its own listener for view taps, for the disconnect dialog's buttons and cancel,
 * and for VpnStatus state changes. The two onClick overloads are told apart by parameter type, so
 * view taps and dialog buttons land in different methods.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener,VpnStatus.StateListener {

    private TextView lbl_current_location, lbl_current_location_txt, lbl_enjoy_a_save_secure_internet, lbl_click_1_to_connect, lbl_select_server;
    private GifImageButton btn_server_connect;
    private RippleBackground avi;
    private Button btn_select_purpose, btn_select_protocol;
    private RelativeLayout btn_select_servers;
    private PreferencesHandler preferencesHandler;
    private ImageView img_server_flag;
    /**
     * Country, Iso, Dns and Port are filled by DisplaySelectServer from the selected server's
     * database row. They keep their last values, which start as empty strings, if no row is found;
     * startVpn writes Dns and Port into the config's remote line.
     */
    private String Country = "";
    private String Iso = "";
    private String Dns = "";
    private String Port = "";
    /**
     * Public and static, so it outlives this fragment instance; setProtectButtonChecked(true)
     * shows it as the current location once the tunnel is up.
     */
    public static String Country_name = "";
    /**
     * Set and cleared only by the mConnection callbacks, so it stays null until a bindService call
     * has completed; every stop path checks it before calling getManagement().
     */
    protected OpenVPNService mService;
    /**
     * Becomes true only on a LEVEL_CONNECTED callback. While it is true, the purpose, protocol and
     * server pickers refuse with a toast, and onResume skips the public IP lookup.
     */
    private boolean alredayConnected = false;
    /**
     * Set on a connect tap and on LEVEL_CONNECTED, and cleared on a confirmed disconnect or
     * NONETWORK; when the VPN is already active, it decides whether tapping the button opens the
     * disconnect dialog.
     */
    private boolean isConnecting = false;
    /**
     * Public static flag that other classes can read: false while this screen shows the connected
     * state, and true after any path that shows the disconnected state.
     */
    public static boolean isSignout = true;
    private Global global;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        global.ReleaseMemoryOnDestory();
    }

    /** The connection to OpenVPNService that the connect and disconnect steps bound ends here. */
    @Override
    public void onDestroy() {
        // The unbind is skipped whenever mService is null, that is, before any binding has reached
        // onServiceConnected or after onServiceDisconnected has cleared it.
        super.onDestroy();
        if (mService != null) {
            getActivity().unbindService(mConnection);
        }
    }

    /**
     * Applies a language by first letting Global change the app font, then setting the JVM default
     * locale and pushing a Configuration that carries the locale into this fragment's Resources;
     * string lookups made after this call resolve in that language.
     */
    private void UpdateResources(Locale locale) {
        global.ChangeAppFontFromLanguage();
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Resources resources = getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Language settings are reloaded from the app cache into Global statics each time the view
        // is created; they must be in place before UpdateResources runs below.
        Global.app_language = Global.ReadFileFromAppCache(getActivity(), "app_language");
        Global.language_id = Global.ReadFileFromAppCache(getActivity(), "language_id");
        Global.default_language_id = Global.ReadFileFromAppCache(getActivity(), "default_language_id");

        // language_data is read from the cache only when it is still empty, and languageObj is
        // rebuilt only when its text form is shorter than 10 characters, which treats a near-empty
        // value as not yet loaded.
        if (Global.language_data.equalsIgnoreCase("")) {
            Global.language_data = Global.ReadFileFromAppCache(getActivity(), "language_data");
        }
        if (Global.languageObj.toString().length() < 10) {
            Global.languageObj = global.getLanguage(Global.language_data);
        }

        // The locale is applied before the layout is inflated, so the inflated views pick up
        // strings in the cached language.
        UpdateResources(new Locale(Global.app_language));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Records this screen in Global's shared navigation fields, which other code reads to know
        // which screen is showing.
        Global.controllerName = "HomeFragment";
        Global.isBackFunctionally = false;
        Global.device_back_tag = "HomeFragment";

        // Reconfigures the host activity's shared header for this screen: the heading is hidden,
        // the background is transparent, the left button shows the menu icon and the right-hand
        // controls are hidden.
        SlideMenuViewController.txt_heading.setVisibility(View.GONE);
        SlideMenuViewController.layout_header_bg.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        SlideMenuViewController.layout_header.setVisibility(View.VISIBLE);


        // Swiping the drawer open is allowed only when Global.isFingerGestureEnable is set;
        // otherwise the drawer is locked closed and only the left button below opens it.
        if (Global.isFingerGestureEnable) {
            SlideMenuViewController.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            SlideMenuViewController.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        SlideMenuViewController.btn_right_text_view.setVisibility(View.VISIBLE);
        SlideMenuViewController.btn_right_text.setVisibility(View.INVISIBLE);
        SlideMenuViewController.btn_right_text.setBackgroundColor(Color.TRANSPARENT);
        SlideMenuViewController.btn_left.setVisibility(View.VISIBLE);
        SlideMenuViewController.btn_left.setImageResource(R.drawable.menu_icon);
        SlideMenuViewController.btn_right.setVisibility(View.GONE);
        SlideMenuViewController.btn_right.setImageResource(R.drawable.menu_icon);

        SlideMenuViewController.btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SlideMenuViewController.mDrawerLayout.openDrawer(SlideMenuViewController.layout_menu);
            }
        });

        SlideMenuViewController.layout_right_buttons.setVisibility(View.GONE);

        preferencesHandler = new PreferencesHandler(getActivity());
        // Global.database is replaced with a new helper on every view creation;
        // DisplaySelectServer and updateState both query and write through this shared field.
        Global.database = new SqliteDataHelper(getActivity());

        lbl_click_1_to_connect = (TextView) view.findViewById(R.id.lbl_click_1_to_connect);
        Global.SetView(getActivity(), lbl_click_1_to_connect, false,false);

        lbl_enjoy_a_save_secure_internet = (TextView) view.findViewById(R.id.lbl_enjoy_a_save_secure_internet);
        Global.SetView(getActivity(), lbl_enjoy_a_save_secure_internet, false,false);

        btn_server_connect = (GifImageButton) view.findViewById(R.id.btn_server_connect);
        btn_server_connect.setOnClickListener(this);

        avi = (RippleBackground) view.findViewById(R.id.avi);
        // The ripple starts hidden and is shown only between a connect tap and the next state
        // change that resets the button.
        stopAnim();

        lbl_current_location = (TextView) view.findViewById(R.id.lbl_current_location);
        Global.SetView(getActivity(), lbl_current_location, true,false);

        lbl_current_location_txt = (TextView) view.findViewById(R.id.lbl_current_location_txt);
        Global.SetView(getActivity(), lbl_current_location_txt, true,false);

        /** Start Select Purpose */
        btn_select_purpose = (Button) view.findViewById(R.id.btn_select_purpose);
        Global.SetView(getActivity(), btn_select_purpose, false,false);
        btn_select_purpose.setOnClickListener(this);
        // Both button labels come from stored preferences; the protocol is upper-cased for
        // display, so a stored "udp" shows as "UDP".
        btn_select_purpose.setText(preferencesHandler.getCurrentPurposeSelected());
        /** End Select Purpose */

        /** Start Select Protocol */
        btn_select_protocol = (Button) view.findViewById(R.id.btn_select_protocol);
        Global.SetView(getActivity(), btn_select_protocol, false,false);
        btn_select_protocol.setOnClickListener(this);
        btn_select_protocol.setText(preferencesHandler.getCurrentProtocol().toUpperCase());
        /** End Select Protocol */

        /** Start Select Servers */
        lbl_select_server = (TextView) view.findViewById(R.id.lbl_select_server);
        Global.SetView(getActivity(), lbl_select_server, false,false);

        btn_select_servers = (RelativeLayout) view.findViewById(R.id.btn_select_servers);
        btn_select_servers.setOnClickListener(this);

        img_server_flag = (ImageView) view.findViewById(R.id.img_server_flag);

        // This must run before any connect, because it fills Dns and Port for startVpn; without a
        // matching row, those stay at their previous values.
        DisplaySelectServer();
        /** End Select Servers */
        return view;
    }

    /**
     * Both Yes and No are routed to onClick(DialogInterface, int), which acts only on
     * BUTTON_POSITIVE, and cancelling goes to the empty onCancel, so No and Back both leave the
     * tunnel running.
     */
    private void showDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.cancel_connection_query);
        builder.setNegativeButton(android.R.string.no, this);
        builder.setPositiveButton(android.R.string.yes, this);
        builder.setOnCancelListener(this);
        builder.show();
    }

    /**
     * Handles every view tap registered in onCreateView; preferencesHandler is rebuilt on each tap
     * before the dispatch on the view id.
     */
    public void onClick(View v) {
        preferencesHandler = new PreferencesHandler(getActivity());
        switch (v.getId()) {
            case R.id.btn_select_purpose:
                // Purpose, protocol and server can be changed only while no tunnel is reported as
                // connected.
                if (alredayConnected) {
                    Toast.makeText(getActivity(), R.string.lbl_please_disconnect_vpn, Toast.LENGTH_SHORT).show();
                } else {
                    final Dialog dialog_purpose = new Dialog(getActivity());
                    dialog_purpose.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_purpose.setContentView(R.layout.purpose_dialog);
                    dialog_purpose.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Touching outside does not close the dialog; the Done button closes it, and
                    // Back still cancels it because a Dialog is cancelable unless told otherwise.
                    dialog_purpose.setCanceledOnTouchOutside(false);
                    dialog_purpose.show();

                    final RadioButton chk_all = (RadioButton) dialog_purpose.findViewById(R.id.chk_all);
                    final RadioButton chk_p2p_file_transfer = (RadioButton) dialog_purpose.findViewById(R.id.chk_p2p_file_transfer);
                    final RadioButton chk_stealth = (RadioButton) dialog_purpose.findViewById(R.id.chk_stealth);
                    final RadioButton chk_surfing = (RadioButton) dialog_purpose.findViewById(R.id.chk_surfing);
                    final RadioButton chk_streaming = (RadioButton) dialog_purpose.findViewById(R.id.chk_streaming);

                    TextView lbl_select_purpose = (TextView) dialog_purpose.findViewById(R.id.lbl_select_purpose);
                    Global.SetView(getActivity(), lbl_select_purpose, false,false);

                    TextView lbl_all = (TextView) dialog_purpose.findViewById(R.id.lbl_all);
                    Global.SetView(getActivity(), lbl_all, false,false);

                    TextView lbl_p2p_file_transfer = (TextView) dialog_purpose.findViewById(R.id.lbl_p2p_file_transfer);
                    Global.SetView(getActivity(), lbl_p2p_file_transfer, false,false);

                    TextView lbl_stealth = (TextView) dialog_purpose.findViewById(R.id.lbl_stealth);
                    Global.SetView(getActivity(), lbl_stealth, false,false);

                    TextView lbl_surfing = (TextView) dialog_purpose.findViewById(R.id.lbl_surfing);
                    Global.SetView(getActivity(), lbl_surfing, false, false);

                    TextView lbl_streaming = (TextView) dialog_purpose.findViewById(R.id.lbl_streaming);
                    Global.SetView(getActivity(), lbl_streaming, false,false);

                    Button btn_done_purpose = (Button) dialog_purpose.findViewById(R.id.btn_done_purpose);
                    Global.SetView(getActivity(), btn_done_purpose, false,false);

                    // Pre-checks the radio that matches the stored display label; if the stored
                    // label matches none of the five, the radios keep whatever checked state the
                    // layout gives them.
                    if (preferencesHandler.getCurrentPurposeSelected().equals("Streaming")) {
                        chk_streaming.setChecked(true);
                        chk_all.setChecked(false);
                        chk_p2p_file_transfer.setChecked(false);
                        chk_stealth.setChecked(false);
                        chk_surfing.setChecked(false);
                    } else if (preferencesHandler.getCurrentPurposeSelected().equals("Surfing")) {
                        chk_stealth.setChecked(false);
                        chk_all.setChecked(false);
                        chk_p2p_file_transfer.setChecked(false);
                        chk_streaming.setChecked(false);
                        chk_surfing.setChecked(true);
                    } else if (preferencesHandler.getCurrentPurposeSelected().equals("Stealth")) {
                        chk_stealth.setChecked(true);
                        chk_all.setChecked(false);
                        chk_p2p_file_transfer.setChecked(false);
                        chk_streaming.setChecked(false);
                        chk_surfing.setChecked(false);
                    } else if (preferencesHandler.getCurrentPurposeSelected().equals("P2P File Transfer")) {
                        chk_p2p_file_transfer.setChecked(true);
                        chk_all.setChecked(false);
                        chk_streaming.setChecked(false);
                        chk_stealth.setChecked(false);
                        chk_surfing.setChecked(false);
                    } else if (preferencesHandler.getCurrentPurposeSelected().equals("All")) {
                        chk_all.setChecked(true);
                        chk_p2p_file_transfer.setChecked(false);
                        chk_streaming.setChecked(false);
                        chk_stealth.setChecked(false);
                        chk_surfing.setChecked(false);
                    }

                    // global.pID is assigned only in the 7-day branch of FetchUserProfileInfo. For
                    // product ids "13" and "36", four options are greyed out and made unclickable,
                    // and no purpose listeners are attached at all, so a tap here cannot change
                    // the stored purpose.
                    if (global.pID.equals("13") || global.pID.equals("36")) {
                        lbl_streaming.setTextColor(getResources().getColor(R.color.custom_light_gray));
                        lbl_p2p_file_transfer.setTextColor(getResources().getColor(R.color.custom_light_gray));
                        lbl_stealth.setTextColor(getResources().getColor(R.color.custom_light_gray));
                        lbl_surfing.setTextColor(getResources().getColor(R.color.custom_light_gray));
                        lbl_p2p_file_transfer.setTextColor(getResources().getColor(R.color.custom_light_gray));
                        chk_streaming.setClickable(false);
                        chk_p2p_file_transfer.setClickable(false);
                        chk_stealth.setClickable(false);
                        chk_surfing.setClickable(false);
                    } else {
                        // The radios are handled as independent buttons, so each listener checks
                        // itself and unchecks the other four by hand. It then stores two values: a
                        // purpose key and a display label. The mapping is Streaming and All to
                        // "videostreaming", P2P File Transfer and Surfing to "p2p", and Stealth to
                        // "security".
                        chk_streaming.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chk_streaming.setChecked(true);
                                chk_all.setChecked(false);
                                chk_p2p_file_transfer.setChecked(false);
                                chk_stealth.setChecked(false);
                                chk_surfing.setChecked(false);
                                preferencesHandler.setCurrentPurpose("videostreaming");
                                preferencesHandler.setCurrentPurposeSelected("Streaming");
                            }
                        });

                        chk_all.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chk_all.setChecked(true);
                                chk_streaming.setChecked(false);
                                chk_p2p_file_transfer.setChecked(false);
                                chk_stealth.setChecked(false);
                                chk_surfing.setChecked(false);
                                preferencesHandler.setCurrentPurpose("videostreaming");
                                preferencesHandler.setCurrentPurposeSelected("All");
                            }
                        });

                        chk_p2p_file_transfer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chk_p2p_file_transfer.setChecked(true);
                                chk_streaming.setChecked(false);
                                chk_all.setChecked(false);
                                chk_stealth.setChecked(false);
                                chk_surfing.setChecked(false);
                                preferencesHandler.setCurrentPurpose("p2p");
                                preferencesHandler.setCurrentPurposeSelected("P2P File Transfer");
                            }
                        });

                        chk_stealth.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chk_stealth.setChecked(true);
                                chk_streaming.setChecked(false);
                                chk_all.setChecked(false);
                                chk_p2p_file_transfer.setChecked(false);
                                chk_surfing.setChecked(false);
                                preferencesHandler.setCurrentPurpose("security");
                                preferencesHandler.setCurrentPurposeSelected("Stealth");
                            }
                        });

                        chk_surfing.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chk_surfing.setChecked(true);
                                chk_streaming.setChecked(false);
                                chk_all.setChecked(false);
                                chk_p2p_file_transfer.setChecked(false);
                                chk_stealth.setChecked(false);
                                preferencesHandler.setCurrentPurpose("p2p");
                                preferencesHandler.setCurrentPurposeSelected("Surfing");
                            }
                        });
                    }

                    // Choices are saved as soon as a radio is tapped, not when Done is pressed;
                    // Done only copies the stored label onto the purpose button and closes the
                    // dialog.
                    btn_done_purpose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn_select_purpose.setText(preferencesHandler.getCurrentPurposeSelected());
                            dialog_purpose.dismiss();
                        }
                    });

                }
                break;
            case R.id.btn_select_protocol:
                if (alredayConnected) {
                    Toast.makeText(getActivity(), R.string.lbl_please_disconnect_vpn, Toast.LENGTH_SHORT).show();
                } else {
                    final Dialog dialog_select_protocol = new Dialog(getActivity());
                    dialog_select_protocol.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_select_protocol.setContentView(R.layout.protocol_dialog);
                    dialog_select_protocol.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_select_protocol.setCanceledOnTouchOutside(false);
                    dialog_select_protocol.show();

                    final RadioButton chk_tcp = (RadioButton) dialog_select_protocol.findViewById(R.id.chk_tcp);
                    final RadioButton chk_udp = (RadioButton) dialog_select_protocol.findViewById(R.id.chk_udp);

                    TextView lbl_select_protocol = (TextView) dialog_select_protocol.findViewById(R.id.lbl_select_protocol);
                    Global.SetView(getActivity(), lbl_select_protocol, false,false);

                    TextView lbl_tcp = (TextView) dialog_select_protocol.findViewById(R.id.lbl_tcp);
                    Global.SetView(getActivity(), lbl_tcp, false,false);

                    TextView lbl_udp = (TextView) dialog_select_protocol.findViewById(R.id.lbl_udp);
                    Global.SetView(getActivity(), lbl_udp, false,false);

                    Button btn_done_protocol = (Button) dialog_select_protocol.findViewById(R.id.btn_done_protocol);
                    Global.SetView(getActivity(), btn_done_protocol, false,false);

                    // Same pattern as the purpose dialog: the stored protocol pre-checks tcp or
                    // udp, and each tap saves at once. The saved value later names the asset
                    // folder and file that startVpn opens.
                    if (preferencesHandler.getCurrentProtocol().equals("tcp")) {
                        chk_tcp.setChecked(true);
                        chk_udp.setChecked(false);
                    } else if (preferencesHandler.getCurrentProtocol().equals("udp")) {
                        chk_udp.setChecked(true);
                        chk_tcp.setChecked(false);
                    }

                    chk_tcp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chk_tcp.setChecked(true);
                            chk_udp.setChecked(false);
                            preferencesHandler.setCurrentProtocol("tcp");
                        }
                    });

                    chk_udp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chk_udp.setChecked(true);
                            chk_tcp.setChecked(false);
                            preferencesHandler.setCurrentProtocol("udp");
                        }
                    });

                    btn_done_protocol.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn_select_protocol.setText(preferencesHandler.getCurrentProtocol().toUpperCase());
                            dialog_select_protocol.dismiss();
                        }
                    });
                }
                break;
            // Opens the server list by having Global swap in a ServersFragment, but only while not
            // connected.
            case R.id.btn_select_servers:
                if (alredayConnected) {
                    Toast.makeText(getActivity(), R.string.lbl_please_disconnect_vpn, Toast.LENGTH_SHORT).show();
                } else {
                    global.changeFragment(getActivity(), new ServersFragment());
                }
                break;
            case R.id.btn_server_connect:
                // Connect taps are checked for network first; with no network, noNetwork resets
                // the screen and tries to stop any tunnel.
                if (Connectivity.isConnected(getActivity())) {
                    // With a VPN already active, the tap binds the service so mService can be used
                    // by the dialog's stop path. The dialog is shown only when isConnecting is
                    // set, and alredayConnected is cleared right away whatever the user answers.
                    if (VpnStatus.isVPNActive()) {
                        Intent intent = new Intent(getActivity(), OpenVPNService.class);
                        intent.setAction("de.blinkt.openvpn.START_SERVICE");
                        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

                        if(isConnecting)
                        {
                            showDisconnectDialog();
                        }
                        alredayConnected = false;
                    } else {
                        // With no active VPN, every control, including the drawer's left button,
                        // is locked, and the connecting visuals are shown. The Handler is created
                        // on the UI thread during the click, so two seconds later the runnable
                        // runs there too. It unlocks only the connect button and calls startVpn;
                        // the other controls stay locked until startVpn or a state callback
                        // releases them.
                        btn_server_connect.setClickable(false);
                        SlideMenuViewController.btn_left.setClickable(false);
                        btn_select_purpose.setClickable(false);
                        btn_select_protocol.setClickable(false);
                        btn_select_servers.setClickable(false);

                        startAnim();
                        btn_server_connect.setImageResource(R.drawable.connecting_icon);

                        lbl_click_1_to_connect.setText(R.string.lbl_connecting);

                        isConnecting = true;
                        lbl_enjoy_a_save_secure_internet.setText("");

                        final Handler handler = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {
                                btn_server_connect.setClickable(true);
                                startVpn();
                            }
                        };
                        handler.postDelayed(r, 2000);
                    }
                } else {
                    noNetwork();
                }
                break;
        }
    }

    /** Start Ripple Animation Management */

    private void startAnim() {
        avi.setVisibility(View.VISIBLE);
        avi.startRippleAnimation();
    }

    /**
     * Hides the ripple and stops it; this runs at view creation and inside both branches of
     * setProtectButtonChecked.
     */
    private void stopAnim() {
        avi.setVisibility(View.GONE);
        avi.stopRippleAnimation();
    }

    /** End Ripple Animation Management */

    /** Start Get Current IP Address Info Management */

    private void GetCurrentIPInfo() {
        // The app's one request queue, Global.get_queue, is made on first use and shared.
        if (Global.get_queue == null) {
            Global.get_queue = Volley.newRequestQueue(getActivity());
        }

        // Sends a GET to Global.IP_Loc and reads the "country" field of the JSON reply. Volley
        // delivers the reply on the main thread, so the label can be set directly and is coloured
        // red. A reply without that field raises a JSONException, which is logged and leaves the
        // label unchanged.
        JsonObjectRequest get_ip_action = new JsonObjectRequest(Request.Method.GET, Global.IP_Loc, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String country = response.getString("country");
                            lbl_current_location_txt.setText(country);
                            lbl_current_location_txt.setTextColor(Color.parseColor("#fd2020"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("error_ip", e.getMessage());

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The label is cleared only if logging itself throws; android.util.Log rejects
                    // a null message with an exception, which happens when the VolleyError carries
                    // no message. Otherwise the label keeps its previous text.
                    Log.e("ip_response_error", error.getMessage());

                } catch (Exception e) {
                    Log.e("ip_response_error", e.getMessage());
                    lbl_current_location_txt.setText("");
                }
            }
        });
        Global.get_queue.add(get_ip_action);
    }

    /** End Get Current IP Address Info Management */


    private void FetchUserProfileInfo() {
        // Reads the cached login reply from the cache file named by global.user_login. It expects
        // a JSON object with "result", "email" and "name", plus a "products" array whose items
        // each carry "status", "pid", "regdate" and "username".
        String read_result = global.ReadFileFromAppCache(getActivity(), global.user_login);
        String success = "", email = "", username = "", pid = "", regdate = "";
        Log.d("read", read_result);

        try {
            JSONObject root1 = new JSONObject(read_result);
            String action_message = root1.getString("result");
            email = root1.getString("email");
            global.User_name = root1.getString("name");
            // The drawer's user name is set from "name" before "result" is checked, so it is
            // updated even when the result is not "success".
            SlideMenuViewController.lbl_user_name.setText(global.capitalize(global.User_name));
            if (action_message.equals("success")) {

                JSONArray j = new JSONArray();
                j = root1.getJSONArray("products");
                // Every product is examined, but only those with status "Active" whose username
                // equals the account email are used. A later matching product overwrites the
                // Global fields set by an earlier one, so the last match wins.
                for (int i = 0; i < j.length(); i++) {
                    JSONObject root2 = j.getJSONObject(i);
                    success = root2.getString("status");
                    pid = root2.getString("pid");
                    regdate = root2.getString("regdate");
                    username = root2.getString("username");

                    SimpleDateFormat formatter = new SimpleDateFormat(regdate);
                    Log.d("data1", formatter.toString());

                    if (success.equals("Active") && email.equals(username.toString())) {

                        // The pid picks the plan length: "36" and "13" give 7 days, the eleven
                        // listed ids give 30, six ids give 180, "26" and "48" give 730, and "12",
                        // "9", "32" and "35" give 1825. A pid in none of these groups changes
                        // nothing.
                        if (pid.equals("36") || pid.equals("13")) {

                            // This is the only place pID is assigned, and the purpose dialog in
                            // onClick reads it to restrict the choices.
                            global.pID = pid;
                            global.total_days = "7";
                            // The expiry date is regdate, parsed as yyyy-MM-dd, plus total_days
                            // added by Calendar. For example, a regdate on the 28th plus 7 days
                            // rolls into the next month, with the month and year carried over
                            // automatically.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar c = Calendar.getInstance();
                            try {
                                // If regdate does not parse, the error is only printed and the
                                // Calendar keeps its current time, so the plan length is then
                                // counted from now.
                                c.setTime(dateFormat.parse(regdate));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            c.add(Calendar.DATE, Integer.parseInt(global.total_days));  // number of days to add

                            //New Date Format

                            SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                            // The expiry date is stored in Global as dd-MM-yyyy, and it is the
                            // string handed to DateintoTime and getDaysBetweenDates below.
                            global.new_date = dateFormat1.format(c.getTime());

                            preferencesHandler = new PreferencesHandler(getActivity());
                            // The stored current date goes through Global.DateFormatChanger before
                            // being compared, so both strings reach DateintoTime in the form that
                            // helper expects.
                            String beforeDate = global.DateFormatChanger(preferencesHandler.getCurrentDate());

                            long date1 = global.DateintoTime(getActivity(), beforeDate);
                            long date2 = global.DateintoTime(getActivity(), global.new_date);
                            // The account counts as expired only when the stored current date is
                            // strictly later than the expiry date, so the expiry day itself still
                            // counts as active. An expired account gets the flag "true", the
                            // expired label and a disabled connect button, and remaining_days is
                            // still set from getDaysBetweenDates.
                            if (date1 > date2) {
                                Long days = global.getDaysBetweenDates(beforeDate, global.new_date);
                                global.remaining_days = String.valueOf(days);
                                preferencesHandler.setAccountExpire("true");
                                lbl_click_1_to_connect.setText(R.string.lbl_account_expired);
                                btn_server_connect.setEnabled(false);
                            } else {
                                Long days = global.getDaysBetweenDates(beforeDate, global.new_date);
                                global.remaining_days = String.valueOf(days);
                                // For a still-active account, the expiry caption text and an
                                // AccountExpire flag of "false" are stored for other screens to
                                // read.
                                global.expiry_date_txt = "EXPIRY DATE: ";
                                preferencesHandler.setAccountExpire("false");
                            }
                        }
                        // 30 days
                        else if (pid.equals("2") || pid.equals("15") || pid.equals("17") || pid.equals("22") || pid.equals("10") || pid.equals("33") || pid.equals("28") || pid.equals("38") || pid.equals("40") || pid.equals("45") || pid.equals("47")) {
                            global.total_days = "30";
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar c = Calendar.getInstance();
                            try {
                                c.setTime(dateFormat.parse(regdate));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            c.add(Calendar.DATE, Integer.parseInt(global.total_days));  // number of days to add

                            //New Date Format

                            SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                            global.new_date = dateFormat1.format(c.getTime());


                            preferencesHandler = new PreferencesHandler(getActivity());
                            String beforeDate = global.DateFormatChanger(preferencesHandler.getCurrentDate());

                            long date1 = global.DateintoTime(getActivity(), beforeDate);
                            long date2 = global.DateintoTime(getActivity(), global.new_date);
                            if (date1 > date2) {
                                Long days = global.getDaysBetweenDates(beforeDate, global.new_date);
                                global.remaining_days = String.valueOf(days);
                                global.expiry_date_txt = "EXPIRED DATE: ";
                                preferencesHandler.setAccountExpire("true");
                                lbl_click_1_to_connect.setText(R.string.lbl_account_expired);
                                btn_server_connect.setEnabled(false);
                            } else {
                                Long days = global.getDaysBetweenDates(beforeDate, global.new_date);
                                global.remaining_days = String.valueOf(days);
                                global.expiry_date_txt = "EXPIRY DATE: ";
                                preferencesHandler.setAccountExpire("false");
                            }
                        }
                        // 180 days
                        else if (pid.equals("4") || pid.equals("21") || pid.equals("18") || pid.equals("29") || pid.equals("41") || pid.equals("44")) {
                            global.total_days = "180";
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar c = Calendar.getInstance();
                            try {
                                c.setTime(dateFormat.parse(regdate));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            c.add(Calendar.DATE, Integer.parseInt(global.total_days));  // number of days to add

                            //New Date Format

                            SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                            global.new_date = dateFormat1.format(c.getTime());


                            preferencesHandler = new PreferencesHandler(getActivity());
                            String beforeDate = global.DateFormatChanger(preferencesHandler.getCurrentDate());

                            long date1 = global.DateintoTime(getActivity(), beforeDate);
                            long date2 = global.DateintoTime(getActivity(), global.new_date);
                            if (date1 > date2) {
                                Long days = global.getDaysBetweenDates(beforeDate, global.new_date);
                                global.remaining_days = String.valueOf(days);
                                global.expiry_date_txt = "EXPIRED DATE: ";
                                preferencesHandler.setAccountExpire("true");
                                lbl_click_1_to_connect.setText(R.string.lbl_account_expired);
                                btn_server_connect.setEnabled(false);
                            } else {
                                Long days = global.getDaysBetweenDates(beforeDate, global.new_date);
                                global.remaining_days = String.valueOf(days);
                                global.expiry_date_txt = "EXPIRY DATE: ";
                                preferencesHandler.setAccountExpire("false");
                            }
                        }

                        // 730 days
                        else if (pid.equals("26") || pid.equals("48")) {
                            global.total_days = "730";
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar c = Calendar.getInstance();
                            try {
                                c.setTime(dateFormat.parse(regdate));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            c.add(Calendar.DATE, Integer.parseInt(global.total_days));  // number of days to add

                            //New Date Format

                            SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                            global.new_date = dateFormat1.format(c.getTime());


                            preferencesHandler = new PreferencesHandler(getActivity());
                            String beforeDate = global.DateFormatChanger(preferencesHandler.getCurrentDate());

                            long date1 = global.DateintoTime(getActivity(), beforeDate);
                            long date2 = global.DateintoTime(getActivity(), global.new_date);
                            if (date1 > date2) {
                                Long days = global.getDaysBetweenDates(beforeDate, global.new_date);
                                global.remaining_days = String.valueOf(days);
                                global.expiry_date_txt = "EXPIRED DATE: ";
                                preferencesHandler.setAccountExpire("true");
                                lbl_click_1_to_connect.setText(R.string.lbl_account_expired);
                                btn_server_connect.setEnabled(false);
                            } else {
                                Long days = global.getDaysBetweenDates(beforeDate, global.new_date);
                                global.remaining_days = String.valueOf(days);
                                global.expiry_date_txt = "EXPIRY DATE: ";
                                preferencesHandler.setAccountExpire("false");
                            }
                        }
                        //5Year
                        else if (pid.equals("12") || pid.equals("9") || pid.equals("32") || pid.equals("35")) {
                            global.total_days = "1825";
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar c = Calendar.getInstance();
                            try {
                                c.setTime(dateFormat.parse(regdate));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            c.add(Calendar.DATE, Integer.parseInt(global.total_days));  // number of days to add

                            //New Date Format

                            SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                            global.new_date = dateFormat1.format(c.getTime());


                            preferencesHandler = new PreferencesHandler(getActivity());
                            String beforeDate = global.DateFormatChanger(preferencesHandler.getCurrentDate());

                            long date1 = global.DateintoTime(getActivity(), beforeDate);
                            long date2 = global.DateintoTime(getActivity(), global.new_date);
                            if (date1 > date2) {
                                Long days = global.getDaysBetweenDates(beforeDate, global.new_date);
                                global.remaining_days = String.valueOf(days);
                                global.expiry_date_txt = "EXPIRED DATE: ";
                                preferencesHandler.setAccountExpire("true");
                                lbl_click_1_to_connect.setText(R.string.lbl_account_expired);
                                btn_server_connect.setEnabled(false);
                            } else {
                                Long days = global.getDaysBetweenDates(beforeDate, global.new_date);
                                global.remaining_days = String.valueOf(days);
                                global.expiry_date_txt = "EXPIRY DATE: ";
                                preferencesHandler.setAccountExpire("false");
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the selected server into Country, Dns, Port and Iso, and shows its name and flag. Both
     * branches run the same query keyed by the stored server id: the first passes the literal "1"
     * when that is the stored id, and the second passes the stored id itself.
     */
    private void DisplaySelectServer() {

        preferencesHandler = new PreferencesHandler(getActivity());

        if (preferencesHandler.getServerId().equals("1")) {
            Cursor local_server_data_cursor = global.database.getDataDefaultServer("1");
            // An empty or null cursor leaves the fields and labels as they were. When several rows
            // come back, each one overwrites the previous, so the last row is what startVpn uses.
            if (local_server_data_cursor != null && local_server_data_cursor.getCount() > 0) {
                local_server_data_cursor.moveToFirst();
                do {
                    // Column 2 holds the country name, 3 the host, 4 the port and 20 the ISO code
                    // used to build the flag image name.
                    Country = local_server_data_cursor.getString(2);
                    Dns = local_server_data_cursor.getString(3);
                    Port = local_server_data_cursor.getString(4);
                    Iso = local_server_data_cursor.getString(20);
                    lbl_select_server.setText(Country);
                    // The flag URL is Global.flag_image_FilePath followed by the ISO code and
                    // ".png"; Picasso loads it asynchronously and shows image_not_found until it
                    // arrives.
                    Picasso.with(getContext()).load(Global.flag_image_FilePath + Iso + ".png").placeholder(R.drawable.image_not_found).into(img_server_flag);
                    Country_name = Country;
                } while (local_server_data_cursor.moveToNext());
            }
            if (local_server_data_cursor != null) {
                local_server_data_cursor.close();
            }
        } else if (!preferencesHandler.getServerId().equals("1")) {
            Cursor local_server_data_cursor = global.database.getDataDefaultServer(preferencesHandler.getServerId());
            if (local_server_data_cursor != null && local_server_data_cursor.getCount() > 0) {
                local_server_data_cursor.moveToFirst();
                do {
                    Country = local_server_data_cursor.getString(2);
                    Dns = local_server_data_cursor.getString(3);
                    Port = local_server_data_cursor.getString(4);
                    Iso = local_server_data_cursor.getString(20);
                    lbl_select_server.setText(Country);
                    Picasso.with(getContext()).load(Global.flag_image_FilePath + Iso + ".png").placeholder(R.drawable.image_not_found).into(img_server_flag);
                    Country_name = Country;
                } while (local_server_data_cursor.moveToNext());
            }
            if (local_server_data_cursor != null) {
                local_server_data_cursor.close();
            }
        }
    }

    /**
     * Builds the OpenVPN config and starts the tunnel. The asset path repeats the protocol, so a
     * stored "tcp" opens "tcp/tcp.ovpn", and the file's lines are joined back together with "\n".
     */
    private void startVpn() {
        try {

            InputStream conf = getActivity().getAssets().open(preferencesHandler.getCurrentProtocol() + "/" + preferencesHandler.getCurrentProtocol() + ".ovpn");
            InputStreamReader isr = new InputStreamReader(conf);
            BufferedReader br = new BufferedReader(isr);
            String config = "";
            String line;
            String auth = "";
            while (true) {
                line = br.readLine();
                if (line == null) break;
                config += line + "\n";
            }
            line = br.readLine();
            br.close();

            // A two-line header is put in front of the asset text. For example, with Dns h and
            // Port 1194 the config begins "client\nremote h 1194\n", followed by the bundled file.
            auth = "client\n";
            auth += "remote " + Dns + " " + Port + "\n";
            config = auth + config;

            // VpnService.prepare returns a non-null Intent when the app does not yet hold VPN
            // permission. In that case the screen is put back to its disconnected look and the
            // controls are unlocked, but the start call below still runs.
            if (VpnService.prepare(getActivity()) != null) {
                setProtectButtonChecked(false);
                btn_server_connect.setClickable(true);
                SlideMenuViewController.btn_left.setClickable(true);
                btn_select_purpose.setClickable(true);
                btn_select_protocol.setClickable(true);
                btn_select_servers.setClickable(true);
            }
            // The account email and password come from preferences and are passed with the
            // country, port and host of the selected server.
            OpenVpnApi.startVpn(getActivity(), config, preferencesHandler.getUemail(), preferencesHandler.getUpwd(), Country, Port, Dns);

        } catch (IOException | RemoteException e) {
            e.printStackTrace();
            btn_server_connect.setClickable(true);
            SlideMenuViewController.btn_left.setClickable(true);
            btn_select_purpose.setClickable(true);
            btn_select_protocol.setClickable(true);
            btn_select_servers.setClickable(true);
            lbl_enjoy_a_save_secure_internet.setText("");
        }
    }

    /**
     * The state listener is removed while the fragment is paused, so updateState cannot touch
     * views during that time; the account expiry is also re-evaluated here.
     */
    @Override
    public void onPause() {
        VpnStatus.removeStateListener(this);
        FetchUserProfileInfo();
        super.onPause();
    }

    /**
     * Puts the screen back to idle and shows a toast. It then binds the service and marks the
     * connected profile as disconnected. Because bindService is asynchronous, mService is non-null
     * here only if an earlier binding already completed, so the stop call runs only in that case.
     */
    private void noNetwork() {
        alredayConnected = false;
        stopAnim();
        btn_server_connect.setClickable(true);
        Toast.makeText(getActivity(), "No internet network!", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        ProfileManager.setConntectedVpnProfileDisconnected(getActivity());
        if (mService != null && mService.getManagement() != null)
            mService.getManagement().stopVPN(false);
    }

    /**
     * Only the Yes button has an effect. The profile is always marked disconnected, but the UI
     * reset, the stop, the rebind and re-adding the state listener happen only when the service is
     * bound and its management interface is available.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ProfileManager.setConntectedVpnProfileDisconnected(getActivity());
            if (mService != null && mService.getManagement() != null) {
                isConnecting = false;
                btn_server_connect.setClickable(true);
                SlideMenuViewController.btn_left.setClickable(true);
                btn_select_purpose.setClickable(true);
                btn_select_protocol.setClickable(true);
                btn_select_servers.setClickable(true);
                lbl_enjoy_a_save_secure_internet.setText("");
                mService.getManagement().stopVPN(false);
                setProtectButtonChecked(false);
                Intent intent = new Intent(getActivity(), OpenVPNService.class);
                intent.setAction("de.blinkt.openvpn.START_SERVICE");
                getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                VpnStatus.addStateListener(this);

                final Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                    }
                };
                handler.postDelayed(r, 3000);
            }
        }
    }

    /**
     * The service binder is cast to OpenVPNService.LocalBinder, which works because the service
     * runs in the same process. mService stays valid until the system reports the service
     * disconnected.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * Re-registers for VPN state changes and re-evaluates expiry. The public IP country is fetched
     * only when not connected, because while connected the label shows the server's country
     * instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        VpnStatus.addStateListener(this);
        FetchUserProfileInfo();
        if(!alredayConnected)
        {
            GetCurrentIPInfo();
        }
    }

    /**
     * Switches the screen between its connected and disconnected looks. Both branches stop the
     * ripple. The connected look shows Country_name in green and clears isSignout; the
     * disconnected look starts a fresh IP lookup and sets isSignout.
     */
    private void setProtectButtonChecked(boolean status) {
        if (status) {
            stopAnim();
            btn_server_connect.setImageDrawable(getResources().getDrawable(R.drawable.connecting_icon_after));
            lbl_click_1_to_connect.setText(R.string.lbl_click_1_to_disconnect);
            lbl_enjoy_a_save_secure_internet.setText(R.string.lbl_enjoy_a_save_secure_internet);
            lbl_current_location_txt.setText(Country_name);
            lbl_current_location_txt.setTextColor(Color.parseColor("#a7f633"));
            isSignout = false;
        } else {
            stopAnim();
            btn_server_connect.setImageDrawable(getResources().getDrawable(R.drawable.connecting_icon_before));
            lbl_click_1_to_connect.setText(R.string.lbl_click_1_to_connect);
            lbl_enjoy_a_save_secure_internet.setText(R.string.lbl_enjoy_a_save_secure_internet);
            GetCurrentIPInfo();
            isSignout = true;
        }
    }

    /**
     * Cancelling the disconnect dialog does nothing, so the tunnel and the screen stay as they
     * were.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * VpnStatus can call this from a non-UI thread, so all view work is posted to the activity's
     * UI thread; the log line is appended to global.logsShow on a separate new thread.
     */
    @Override
    public void updateState(final String state, final String logmessage, int localizedResId, final VpnStatus.ConnectionStatus level) {
        Log.i("VpnState", state + " " + logmessage + " " + level.toString());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        global.logsShow.append(state + " " + logmessage + " \n" + level.toString() + "\n\n");
                    }
                }).start();

                // On LEVEL_CONNECTED, both flags are set and every control is unlocked. The
                // server's history entry gets the current epoch time in whole seconds; for
                // example, 5250 ms becomes "5". App notifications are cancelled when Connectivity
                // reports no network.
                if (level == VpnStatus.ConnectionStatus.LEVEL_CONNECTED) {
                    isConnecting = true;
                    alredayConnected = true;
                    setProtectButtonChecked(true);
                    btn_server_connect.setClickable(true);
                    SlideMenuViewController.btn_left.setClickable(true);
                    btn_select_purpose.setClickable(true);
                    btn_select_protocol.setClickable(true);
                    btn_select_servers.setClickable(true);
                    lbl_click_1_to_connect.setText(R.string.lbl_click_1_to_disconnect);
                    PreferencesHandler preferencesHandler = new PreferencesHandler(getActivity());
                    long epoch = System.currentTimeMillis() / 1000;
                    global.database.historyTimeStampUpdate(preferencesHandler.getServerId(), String.valueOf(epoch));
                    if(!Connectivity.isConnected(getActivity()))
                    {
                        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getActivity());
                        notificationManagerCompat.cancelAll();
                    }
                } else if (level == VpnStatus.ConnectionStatus.LEVEL_NONETWORK && state.equals("NONETWORK")) {
                    isConnecting = false;
                    alredayConnected = false;
                    setProtectButtonChecked(false);
                    btn_server_connect.setClickable(true);
                    SlideMenuViewController.btn_left.setClickable(true);
                    btn_select_purpose.setClickable(true);
                    btn_select_protocol.setClickable(true);
                    btn_select_servers.setClickable(true);
                    lbl_click_1_to_connect.setText(R.string.lbl_click_1_to_connect);
                    noNetwork();
                }

                // This is a separate if rather than an else branch. NOPROCESS restores the
                // disconnected look and fetches the public IP again, but it does not touch
                // isConnecting or the controls' clickability, so controls locked by a connect tap
                // stay locked here.
                if (level == VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED && state.equals("NOPROCESS")) {
                    alredayConnected = false;
                    btn_server_connect.setImageDrawable(getResources().getDrawable(R.drawable.connecting_icon_before));
                    lbl_click_1_to_connect.setText(R.string.lbl_click_1_to_connect);
                    lbl_enjoy_a_save_secure_internet.setText(R.string.lbl_enjoy_a_save_secure_internet);
                    GetCurrentIPInfo();
                    isSignout = true;
                }
            }
        });
    }
}
