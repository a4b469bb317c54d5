/*
 * Runs the settings screen, which has two panes switched by the log and settings buttons: one
 * shows Global.logsShow, the other holds three tick toggles, a default-protocol picker, a server
 * selector and an advanced base-URL list. onCreateView reads each stored choice from
 * PreferencesHandler, which keeps strings such as "true"/"false" or "tcp"/"udp", and shows it in
 * the views. onClick writes changes back through a fresh PreferencesHandler. When Global.pID is 13
 * or 36 the toggles and the advanced link are greyed and made unclickable. The static
 * DisplayAndRemoveURLS loads the URL rows from SqliteDataHelper into the static base_url_list, so
 * it needs a live view.
 */
package com.bravaro.onevpnfresh.Fragments;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;
import com.bravaro.onevpnfresh.Adapters.BaseURLAdapter;
import com.bravaro.onevpnfresh.Arrays.BaseURLArray;
import com.bravaro.onevpnfresh.BroadcasterRecievers.RunAtStartBroadcaster;
import com.bravaro.onevpnfresh.Database.SqliteDataHelper;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;
import com.bravaro.onevpnfresh.R;

import java.util.ArrayList;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * These are the tab buttons: the selected one shows its _hover image and the other its plain
     * one, and only the matching pane among log_container and settings_config_container is
     * visible.
     */
    private ImageButton btn_log;
    private ImageButton btn_settings;
    private TextView lbl_log;
    private ScrollView log_container;
    private RelativeLayout settings_config_container;
    /**
     * This and the next two toggles are ImageButtons used as checkboxes: rem_pass_with_tick means
     * the stored string is "true" and rem_pass means "false".
     */
    private ImageButton chk_app_open_first_time;
    private TextView lbl_chk_app_open_first_time;
    private ImageButton chk_auto_connecting;
    private TextView lbl_chk_auto_connecting;
    private TextView lbl_this_features_need;
    private ImageButton chk_kill_switching;
    private TextView lbl_kill_switching;
    private TextView lbl_this_features_need2;
    private TextView lbl_select_default_server;
    /**
     * The button's text is the stored protocol in upper case, so "udp" shows as UDP.
     */
    private Button btn_select_protocol;
    private TextView lbl_select_server;
    private RelativeLayout btn_select_servers;
    private ImageView img_server_flag;
    /**
     * This link opens the advanced-settings warning; it is disabled once advanced mode is on, so
     * the warning cannot be shown twice.
     */
    private TextView lbl_advance_settings;
    private TextView lbl_base_url;
    /**
     * The container stays hidden until the advance option is "true", either from storage in
     * onCreateView or from the dialog's Yes button.
     */
    private RelativeLayout container_base_url;
    /**
     * This field is static so that the static DisplayAndRemoveURLS can reach it. It points at the
     * list of the current view, and is cleared when that view is destroyed.
     */
    public  static ListView base_url_list;
    /**
     * The handler is created in onCreateView and again at the start of each onClick; the dialog
     * listeners capture whichever one is current when they run.
     */
    private PreferencesHandler preferencesHandler;
    private Global global;
    private TextView lbl_this_features_only_for_premium_version;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static reference keeps DisplayAndRemoveURLS away from a list in a destroyed
        // view; a call after this point gets null at setAdapter.
        base_url_list = null;
        Global.ReleaseMemoryOnDestory();
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // These statics are set on every view creation so the back key and screen tracking follow
        // this screen when the back stack returns to it.
        Global.controllerName = "SettingsFragment";
        Global.isBackFunctionally = true;
        Global.device_back_tag = "SettingsFragment";

        // Every header element another screen may have changed is set again: title, transparent
        // background, drawer lock, back icon and hidden right-hand buttons.
        SlideMenuViewController.txt_heading.setText(R.string.lbl_settings);
        SlideMenuViewController.txt_heading.setVisibility(View.VISIBLE);
        SlideMenuViewController.layout_header_bg.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        SlideMenuViewController.layout_header.setVisibility(View.VISIBLE);
        // Both branches lock the drawer closed, so the gesture flag does not change the outcome
        // here.
        if (Global.isFingerGestureEnable) {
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
        SlideMenuViewController.btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon pops the top back-stack entry at once, returning to the screen
                // below.
                getActivity().getSupportFragmentManager().popBackStackImmediate();

            }
        });
        SlideMenuViewController.layout_right_buttons.setVisibility(View.GONE);

        btn_log = (ImageButton) view.findViewById(R.id.btn_log);

        btn_log.setOnClickListener(this);
        btn_settings = (ImageButton) view.findViewById(R.id.btn_settings);

        btn_settings.setOnClickListener(this);
        lbl_log = (TextView) view.findViewById(R.id.lbl_log);

        global.SetView(getActivity(), lbl_log, false, false);

        // Log text falls back to a fixed message when Global.logsShow renders as an empty string
        // or, through the caught NullPointerException, when it is null.
        try {
            if(!Global.logsShow.toString().equals("")) {
                lbl_log.setText(Global.logsShow);
            }
            else
            {
                lbl_log.setText("you are not connected to any server");
            }
        } catch (NullPointerException e) {
            lbl_log.setText("you are not connected to any server");
        }


        // The screen always opens on the log pane, with the log button highlighted and the config
        // pane hidden, whichever pane was open before.
        btn_log.setImageResource(R.drawable.log_hover);
        btn_settings.setImageResource(R.drawable.settings);
        log_container=(ScrollView)view.findViewById(R.id.log_container);
        log_container.setVisibility(View.VISIBLE);
        settings_config_container=(RelativeLayout)view.findViewById(R.id.settings_config_container);
        settings_config_container.setVisibility(View.GONE);
        chk_app_open_first_time = (ImageButton) view.findViewById(R.id.chk_app_open_first_time);

        chk_app_open_first_time.setOnClickListener(this);
        lbl_chk_app_open_first_time = (TextView) view.findViewById(R.id.lbl_chk_app_open_first_time);

        global.SetView(getActivity(), lbl_chk_app_open_first_time, false, false);
        chk_auto_connecting = (ImageButton) view.findViewById(R.id.chk_auto_connecting);

        chk_auto_connecting.setOnClickListener(this);
        lbl_chk_auto_connecting = (TextView) view.findViewById(R.id.lbl_chk_auto_connecting);

        global.SetView(getActivity(), lbl_chk_auto_connecting, false, false);
        lbl_this_features_need = (TextView) view.findViewById(R.id.lbl_this_features_need);

        global.SetView(getActivity(), lbl_this_features_need, false, false);
        chk_kill_switching = (ImageButton) view.findViewById(R.id.chk_kill_switching);

        chk_kill_switching.setOnClickListener(this);
        lbl_kill_switching = (TextView) view.findViewById(R.id.lbl_kill_switching);

        global.SetView(getActivity(), lbl_kill_switching, false, false);
        lbl_this_features_need2 = (TextView) view.findViewById(R.id.lbl_this_features_need2);

        global.SetView(getActivity(), lbl_this_features_need2, false, false);
        lbl_select_default_server = (TextView) view.findViewById(R.id.lbl_select_default_server);

        global.SetView(getActivity(), lbl_select_default_server, false, false);
        btn_select_protocol = (Button) view.findViewById(R.id.btn_select_protocol);

        global.SetView(getActivity(), btn_select_protocol, false, false);
        btn_select_protocol.setOnClickListener(this);
        lbl_select_server = (TextView) view.findViewById(R.id.lbl_select_server);

        global.SetView(getActivity(), lbl_select_server, false, false);
        btn_select_servers = (RelativeLayout) view.findViewById(R.id.btn_select_servers);

        btn_select_servers.setOnClickListener(this);
        img_server_flag = (ImageView) view.findViewById(R.id.img_server_flag);
        lbl_advance_settings = (TextView) view.findViewById(R.id.lbl_advance_settings);

        global.SetView(getActivity(), lbl_advance_settings, true, false);
        lbl_advance_settings.setOnClickListener(this);
        lbl_base_url = (TextView) view.findViewById(R.id.lbl_base_url);

        global.SetView(getActivity(), lbl_base_url, false, false);
        container_base_url = (RelativeLayout) view.findViewById(R.id.container_base_url);
        // Each preference below is compared with the exact string "true"; any other value leaves
        // the image the layout gives the toggle.
        preferencesHandler = new PreferencesHandler(getActivity());
        btn_select_protocol.setText(preferencesHandler.getCurrentProtocol().toUpperCase());

        if(preferencesHandler.getEventRunAtStart().equals("true")){
            chk_app_open_first_time.setImageResource(R.drawable.rem_pass_with_tick);
        }

        if(preferencesHandler.getEventAutoConnect().equals("true")){
            chk_auto_connecting.setImageResource(R.drawable.rem_pass_with_tick);
        }

        if(preferencesHandler.getEventKillSwitch().equals("true")){
            chk_kill_switching.setImageResource(R.drawable.rem_pass_with_tick);
        }


        // This must be assigned before the advanced-mode check below, because DisplayAndRemoveURLS
        // fills this static list.
        base_url_list = (ListView)view.findViewById(R.id.base_url_list);

        lbl_this_features_only_for_premium_version = (TextView)view.findViewById(R.id.lbl_this_features_only_for_premium_version);
        global.SetView(getActivity(),lbl_this_features_only_for_premium_version,false,false);

       // For pID 13 or 36 the three toggles stop taking clicks and the advanced link is disabled;
       // their labels turn light gray and the premium notice appears. The ticks set above from
       // storage still display.
       if(Global.pID.equals("13")||Global.pID.equals("36")){
           lbl_chk_app_open_first_time.setTextColor(getResources().getColor(R.color.custom_light_gray));
           chk_app_open_first_time.setClickable(false);
           lbl_chk_auto_connecting.setTextColor(getResources().getColor(R.color.custom_light_gray));
           lbl_this_features_need.setTextColor(getResources().getColor(R.color.custom_light_gray));
           chk_auto_connecting.setClickable(false);
           lbl_kill_switching.setTextColor(getResources().getColor(R.color.custom_light_gray));
           lbl_this_features_need2.setTextColor(getResources().getColor(R.color.custom_light_gray));
           chk_kill_switching.setClickable(false);
           lbl_advance_settings.setEnabled(false);
           lbl_advance_settings.setTextColor(getResources().getColor(R.color.custom_light_gray));
           lbl_this_features_only_for_premium_version.setVisibility(View.VISIBLE);
       }

        // This check runs after the pID check, so advanced mode saved earlier still shows the URL
        // list for those ids as well; the link is disabled so the warning dialog cannot reopen.
        if(preferencesHandler.getIsAdvanceOptionOn().equals("true"))
        {
            lbl_advance_settings.setEnabled(false);
            lbl_advance_settings.setTextColor(getResources().getColor(R.color.custom_light_gray));
            container_base_url.setVisibility(View.VISIBLE);
            DisplayAndRemoveURLS(getActivity());
        }

        return view;
    }

    @Override
    public void onClick(View v) {

        // A new handler per click is shared by the dialog listeners created below, which read and
        // write the same stored values.
        preferencesHandler = new PreferencesHandler(getActivity());

        switch (v.getId()) {
            // The tab buttons swap their images and the visible pane; the two branches mirror each
            // other.
            case R.id.btn_log:
                btn_log.setImageResource(R.drawable.log_hover);
                btn_settings.setImageResource(R.drawable.settings);
                settings_config_container.setVisibility(View.GONE);
                log_container.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_settings:
                btn_settings.setImageResource(R.drawable.settings_hover);
                btn_log.setImageResource(R.drawable.log);
                log_container.setVisibility(View.GONE);
                settings_config_container.setVisibility(View.VISIBLE);
                break;
            case R.id.chk_app_open_first_time:

                // onCreateView already made this button unclickable for these ids, so this branch
                // is reached only if a click still arrives; it greys the label again and leaves
                // the preference unchanged.
                if(Global.pID.equals("13")||Global.pID.equals("36")){
                    lbl_chk_app_open_first_time.setTextColor(getResources().getColor(R.color.custom_light_gray));
                    chk_app_open_first_time.setClickable(false);
                }
                else {
                    // The option turns on only when the stored value is exactly "false"; any other
                    // value takes the else branch and turns it off.
                    if (preferencesHandler.getEventRunAtStart().equals("false")) {
                        chk_app_open_first_time.setImageResource(R.drawable.rem_pass_with_tick);
                        preferencesHandler.setEventRunAtStart("true");
                        // Turning the option on enables the receiver component that turning it off
                        // disabled.
                        getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(getActivity(), RunAtStartBroadcaster.class),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        // On API 24 and later two broadcasts go out. The first is implicit, and
                        // the second names RunAtStartBroadcaster by class name, so this app's
                        // receiver is reached. The second setAction replaces the first, so both
                        // sends carry QUICKBOOT_POWERON.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_BOOT_COMPLETED);
                            intent.setAction("android.intent.action.QUICKBOOT_POWERON");
                            getActivity().sendBroadcast(intent);
                            intent.setComponent(new ComponentName(getActivity().getPackageName(),
                                    "com.bravaro.onevpnfresh.BroadcasterRecievers.RunAtStartBroadcaster"));
                            getActivity().getApplicationContext().sendBroadcast(intent);
                        } else {
                            // BOOT_COMPLETED is the system's protected broadcast, which an app may
                            // not send, so the receiver is reached by QUICKBOOT_POWERON here too.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.QUICKBOOT_POWERON");
                            getActivity().sendBroadcast(intent);
                        }
                        // The toast is shown after both API paths, once per switch from off to on.
                        Toast.makeText(getActivity(), R.string.lbl_onevpn_set_on_your_boot_time, Toast.LENGTH_SHORT).show();

                    } else {
                        // Turning the option off disables the receiver component without killing
                        // the app.
                        chk_app_open_first_time.setImageResource(R.drawable.rem_pass);
                        preferencesHandler.setEventRunAtStart("false");
                        // This is the same component that the on path enables, so toggling the
                        // option switches that receiver on and off.
                        ComponentName component = new ComponentName(getActivity(), RunAtStartBroadcaster.class);
                        getActivity().getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                break;
            case R.id.chk_auto_connecting:
                if(Global.pID.equals("13")||Global.pID.equals("36")){
                    lbl_chk_auto_connecting.setTextColor(getResources().getColor(R.color.custom_light_gray));
                    lbl_this_features_need.setTextColor(getResources().getColor(R.color.custom_light_gray));
                    chk_auto_connecting.setClickable(false);
                }
                else
                {
                    // This toggle only stores the string and swaps the tick image; nothing else in
                    // this screen acts on the stored value.
                    if(preferencesHandler.getEventAutoConnect().equals("false")){
                        chk_auto_connecting.setImageResource(R.drawable.rem_pass_with_tick);
                        preferencesHandler.setEventAutoConnect("true");
                    }else
                    {
                        chk_auto_connecting.setImageResource(R.drawable.rem_pass);
                        preferencesHandler.setEventAutoConnect("false");

                    }

                }
                break;
            case R.id.chk_kill_switching:
                if(Global.pID.equals("13")||Global.pID.equals("36")){

                    lbl_kill_switching.setTextColor(getResources().getColor(R.color.custom_light_gray));
                    lbl_this_features_need2.setTextColor(getResources().getColor(R.color.custom_light_gray));
                    chk_kill_switching.setClickable(false);
                }
                else
                {
                    // Like auto-connect, the kill switch only stores "true" or "false" and updates
                    // the tick here.
                    if(preferencesHandler.getEventKillSwitch().equals("false")){
                        chk_kill_switching.setImageResource(R.drawable.rem_pass_with_tick);
                        preferencesHandler.setEventKillSwitch("true");
                    }else
                    {
                        chk_kill_switching.setImageResource(R.drawable.rem_pass);
                        preferencesHandler.setEventKillSwitch("false");

                    }

                }
                break;
            case R.id.lbl_advance_settings:
                // Advanced mode needs confirmation: the dialog layout reuses the alert and message
                // ids, and the message text is replaced with lbl_we_strongly.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.advance_settings_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                TextView lbl_alert = (TextView) dialog.findViewById(R.id.lbl_alert);
                global.SetView(getActivity(), lbl_alert, false, false);

                TextView lbl_you_will_be_redirect = (TextView) dialog.findViewById(R.id.lbl_you_will_be_redirect);
                global.SetView(getActivity(), lbl_you_will_be_redirect, false, false);
                lbl_you_will_be_redirect.setText(R.string.lbl_we_strongly);
                Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
                global.SetView(getActivity(), btn_no, false, false);
                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
                global.SetView(getActivity(), btn_yes, false, false);
                // Yes turns on advanced mode: it closes the dialog, disables the link, shows and
                // fills the URL list, then stores "true" so onCreateView restores this state. This
                // path greys the link with custom_gray, while onCreateView uses custom_light_gray.
                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        lbl_advance_settings.setEnabled(false);
                        lbl_advance_settings.setTextColor(getResources().getColor(R.color.custom_gray));
                        container_base_url.setVisibility(View.VISIBLE);
                        DisplayAndRemoveURLS(getActivity());
                        preferencesHandler.setIsAdvanceOptionOn("true");
                    }
                });

                break;
            case R.id.btn_select_protocol:
                // The protocol dialog must be closed with Done, since touches outside are ignored.
                final Dialog dialog_select_protocol = new Dialog(getActivity());
                dialog_select_protocol.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_select_protocol.setContentView(R.layout.protocol_dialog);
                dialog_select_protocol.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_select_protocol.setCanceledOnTouchOutside(false);
                dialog_select_protocol.show();

                // A radio tap saves the default protocol, and Done shows it on the button.
                final RadioButton chk_tcp = (RadioButton) dialog_select_protocol.findViewById(R.id.chk_tcp);
                final RadioButton chk_udp = (RadioButton) dialog_select_protocol.findViewById(R.id.chk_udp);

                TextView lbl_select_protocol = (TextView) dialog_select_protocol.findViewById(R.id.lbl_select_protocol);

                global.SetView(getActivity(), lbl_select_protocol, false, false);

                TextView lbl_tcp = (TextView) dialog_select_protocol.findViewById(R.id.lbl_tcp);
                global.SetView(getActivity(), lbl_tcp, false, false);

                TextView lbl_udp = (TextView) dialog_select_protocol.findViewById(R.id.lbl_udp);
                global.SetView(getActivity(), lbl_udp, false, false);
                Button btn_done_protocol = (Button) dialog_select_protocol.findViewById(R.id.btn_done_protocol);
                global.SetView(getActivity(), btn_done_protocol, false, false);
                // Each radio is checked only when the stored value matches exactly; any other
                // value leaves both unchecked.
                chk_tcp.setChecked(preferencesHandler.getCurrentProtocol().equals("tcp"));
                chk_udp.setChecked(preferencesHandler.getCurrentProtocol().equals("udp"));
                // The two radios are separate views, so each tap unchecks the other by hand to
                // keep at most one checked; the choice is saved at once.
                chk_tcp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chk_udp.setChecked(false);
                        preferencesHandler.setCurrentProtocol("tcp");
                    }
                });
                chk_udp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                break;
            case R.id.btn_select_servers:
                // This hands navigation to global.changeFragment with a new ServersFragment; the
                // flag image is not updated here. Ids without a case do nothing beyond the handler
                // created above.
                global.changeFragment(getActivity(), new ServersFragment());
                break;

        }
    }
    /**
     * Rebuilds the base-URL list. Each row from getDataUrl becomes one BaseURLArray, in cursor
     * order, and a new adapter is set on each call instead of updating the old one. It is static
     * so the list can be refreshed without a fragment instance, but base_url_list must come from a
     * live onCreateView. For example, a table with three rows gives three list entries.
     */
    public static void DisplayAndRemoveURLS(Context context) {

        ArrayList<BaseURLArray> arrayList = new ArrayList<>();
        BaseURLAdapter baseURLAdapter=new BaseURLAdapter(context,R.layout.base_url_container,arrayList);
        baseURLAdapter.clear();
        // A new helper replaces the shared Global.database on every call. The cursor is closed
        // once read.
        Global.database=new SqliteDataHelper(context);

        Cursor resultSetForURL=Global.database.getDataUrl();
        while (resultSetForURL.moveToNext())
        {
            // Only column index 1 of each row is read; the other columns are not used.
            arrayList.add(new BaseURLArray(resultSetForURL.getString(1)));
        }
        resultSetForURL.close();
        // The list is already filled when the adapter is attached, so it shows every row whether
        // or not notify runs first.
        baseURLAdapter.notifyDataSetChanged();
        base_url_list.setAdapter(baseURLAdapter);
    }
}
