/*
 * Shows the about screen, built each time onCreateView runs. That method inflates the layout,
 * records this screen in Global's static navigation fields and resets the header that
 * SlideMenuViewController shares for a screen with only a back button. It then styles the labels
 * through global.SetView. Tapping the website label opens a confirmation dialog: Yes hands a fixed
 * web address to the browser through an ACTION_VIEW intent, and No only closes the dialog.
 * onDestroyView hands cleanup to Global.ReleaseMemoryOnDestory.
 */
package com.bravaro.onevpnfresh.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.R;

public class AboutFragment extends Fragment implements View.OnClickListener {

    /**
     * These labels are looked up in onCreateView and each is passed to global.SetView right after
     * lookup; only the website label also gets this fragment as its click listener.
     */
    private TextView lbl_uper_txt;
    private TextView lbl_lower_txt;
    private TextView lbl_www_onevpn_com;
    private TextView lbl_address;
    private Global global;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs on every view teardown, not only when the fragment itself is destroyed, so
        // Global's release step repeats each time this screen leaves.
        Global.ReleaseMemoryOnDestory();
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so all setup is
     * kept in onCreateView.
     */
    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // These statics record which screen is showing and how the device back key should act;
        // setting them on every view creation restores them when the back stack returns to this
        // screen.
        Global.controllerName = "AboutFragment";
        Global.isBackFunctionally = true;
        Global.device_back_tag = "AboutFragment";

        SlideMenuViewController.txt_heading.setText(R.string.lbl_about_onevpn);
        SlideMenuViewController.txt_heading.setVisibility(View.VISIBLE);
        // The header is shared by every screen, so each piece another screen may have changed is
        // set again here: title, transparent background, drawer lock, back icon and hidden
        // right-hand buttons.
        SlideMenuViewController.layout_header_bg.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        SlideMenuViewController.layout_header.setVisibility(View.VISIBLE);
        // Both branches lock the drawer closed, so the gesture flag does not change the outcome on
        // this screen.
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
        // The back icon pops the top entry of the activity's back stack at once, returning to the
        // screen below.
        SlideMenuViewController.btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();

            }
        });
        SlideMenuViewController.layout_right_buttons.setVisibility(View.GONE);

        lbl_uper_txt = (TextView) view.findViewById(R.id.lbl_uper_txt);

        global.SetView(getActivity(), lbl_uper_txt, false, false);
        lbl_lower_txt = (TextView) view.findViewById(R.id.lbl_lower_txt);

        global.SetView(getActivity(), lbl_lower_txt, false, false);
        lbl_www_onevpn_com = (TextView) view.findViewById(R.id.lbl_www_onevpn_com);

        global.SetView(getActivity(), lbl_www_onevpn_com, false, false);
        lbl_www_onevpn_com.setOnClickListener(this);
        lbl_address = (TextView) view.findViewById(R.id.lbl_address);

        global.SetView(getActivity(), lbl_address, false, false);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the website label is routed here; any other id reaches default and does nothing.
        switch (v.getId()) {
            case R.id.lbl_www_onevpn_com:
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.redirect_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Touches outside do not close the dialog, so it ends only through Yes or No.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // These views belong to the dialog's own layout, so they are looked up on the
                // dialog after setContentView, not on the fragment's view.
                TextView lbl_alert = (TextView) dialog.findViewById(R.id.lbl_alert);
                global.SetView(getActivity(), lbl_alert, false, false);

                TextView lbl_you_will_be_redirect = (TextView) dialog.findViewById(R.id.lbl_you_will_be_redirect);
                global.SetView(getActivity(), lbl_you_will_be_redirect, false, false);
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
                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The browser is started before the dialog closes; startActivity throws
                        // ActivityNotFoundException if no installed app can handle the intent.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vpn-provider.example/"));
                        startActivity(browserIntent);
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }
}
