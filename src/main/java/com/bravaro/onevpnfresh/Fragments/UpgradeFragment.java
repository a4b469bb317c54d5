/*
 * Shows a subscription screen inside the slide-menu activity. When its view is created it
 * reconfigures the activity's shared header and drawer and binds the labels and the three plan
 * buttons. It then fills a circular progress ring and the day and date labels from the
 * remaining-days string held in Global. Each plan button opens the same confirmation dialog: yes
 * launches a browser view intent and no only dismisses it. Data comes in through Global's static
 * fields (user name, remaining days, date, span markup) and goes out through
 * SlideMenuViewController's static header views, so both must be set up before this view is
 * created.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;
import com.bravaro.onevpnfresh.R;
import com.emredavarci.circleprogressbar.CircleProgressBar;

/**
 * Acts as its own click listener for the three plan buttons, so onClick dispatches on the clicked
 * view's id.
 */
public class UpgradeFragment extends Fragment implements OnClickListener {

    /*********************************Class Instances*******************************************************************************/

    private Global global;
    /**
     * Created afresh in GetUserProfileInfo each time the view is built, tied to the activity
     * current at that moment.
     */
    private PreferencesHandler preferencesHandler;
    /**
     * Ring for the remaining time; its colors, value, maximum and empty prefix and suffix are all
     * set in GetUserProfileInfo.
     */
    private CircleProgressBar circular_progress;

    /*********************************TextViews*******************************************************************************/

    private TextView lbl_name ,lbl_days,lbl_days_left,lbl_you_have_few_days_left,lbl_date,lbl_get_12_months,lbl_get_6_months,lbl_get_1_months;
    private TextView lbl_get_12_months_price,lbl_get_6_months_price,lbl_get_1_months_price,lbl_save_49,lbl_save_4;
    private Button btn_get_12_months ,btn_get_6_months , btn_get_1_months;

    /**
     * Parsed once per fragment instance. The red value is the ring background for the expired and
     * "0" to "5" cases, and the white value is the progress color in every case that sets one.
     */
    private int redColorValue = Color.parseColor("#fd2020");
    private int whiteColorValue = Color.parseColor("#ffffff");

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them, for
     * example after a configuration change.
     */
    public UpgradeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDestroyView() {
        // The superclass runs first, then Global.ReleaseMemoryOnDestory, each time this fragment's
        // view is torn down.
        super.onDestroyView();
        Global.ReleaseMemoryOnDestory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /**************************************************** SlideMenuViewController Defaults Functionality***************************************************************************/

        View view = inflater.inflate(R.layout.fragment_upgrade, container, false);
        // These are static fields shared across the app, so they name this screen only until
        // another screen writes them again.
        Global.controllerName = "UpgradeFragment";
        Global.isBackFunctionally = true;
        Global.device_back_tag = "UpgradeFragment";
        // The header views are static fields of SlideMenuViewController, so these calls change the
        // activity's header itself, and any header setting not made here keeps whatever the
        // previous screen left.
        SlideMenuViewController.txt_heading.setText(R.string.lbl_profile);
        SlideMenuViewController.txt_heading.setVisibility(View.VISIBLE);
        SlideMenuViewController.layout_header_bg.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        SlideMenuViewController.layout_header.setVisibility(View.VISIBLE);

        // Both branches lock the drawer closed, so the side menu cannot be swiped open on this
        // screen whatever isFingerGestureEnable holds.
        if (Global.isFingerGestureEnable) {
            SlideMenuViewController.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            SlideMenuViewController.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Right-side controls are hidden (btn_right_text invisible, btn_right and
        // layout_right_buttons gone), and the left button becomes a back arrow.
        SlideMenuViewController.btn_right_text_view.setVisibility(View.VISIBLE);
        SlideMenuViewController.btn_right_text.setVisibility(View.INVISIBLE);
        SlideMenuViewController.btn_right_text.setBackgroundColor(Color.TRANSPARENT);
        SlideMenuViewController.btn_left.setVisibility(View.VISIBLE);
        SlideMenuViewController.btn_left.setImageResource(R.drawable.back_icon);
        SlideMenuViewController.btn_right.setVisibility(View.GONE);
        SlideMenuViewController.btn_right.setImageResource(R.drawable.menu_icon);

        // Pops the fragment back stack at once, returning to the screen that added this one.
        // Assigning the listener replaces whatever the previous screen attached to the shared
        // btn_left.
        SlideMenuViewController.btn_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        SlideMenuViewController.layout_right_buttons.setVisibility(View.GONE);

        // Each view is looked up and then passed to global.SetView with two flags. Here the first
        // flag is true for the name, days, date, price and savings labels and false for the
        // others, and the second flag is always false.
        lbl_name = (TextView)view.findViewById(R.id.lbl_name);
        global.SetView(getActivity(), lbl_name, true,false);

        lbl_days = (TextView)view.findViewById(R.id.lbl_days);
        global.SetView(getActivity(), lbl_days, true,false);

        lbl_days_left = (TextView)view.findViewById(R.id.lbl_days_left);
        global.SetView(getActivity(), lbl_days_left,  false,false);

        lbl_you_have_few_days_left = (TextView)view.findViewById(R.id.lbl_you_have_few_days_left);
        global.SetView(getActivity(), lbl_you_have_few_days_left,  false,false);

        lbl_date = (TextView)view.findViewById(R.id.lbl_date);
        global.SetView(getActivity(), lbl_date, true,false);

        lbl_get_12_months = (TextView)view.findViewById(R.id.lbl_get_12_months);
        global.SetView(getActivity(), lbl_get_12_months,  false,false);

        lbl_get_6_months = (TextView)view.findViewById(R.id.lbl_get_6_months);
        global.SetView(getActivity(), lbl_get_6_months,  false,false);

        lbl_get_1_months = (TextView)view.findViewById(R.id.lbl_get_1_months);
        global.SetView(getActivity(), lbl_get_1_months,  false,false);

        lbl_get_12_months_price = (TextView)view.findViewById(R.id.lbl_get_12_months_price);
        global.SetView(getActivity(), lbl_get_12_months_price, true,false);

        lbl_get_6_months_price = (TextView)view.findViewById(R.id.lbl_get_6_months_price);
        global.SetView(getActivity(), lbl_get_6_months_price, true,false);

        lbl_get_1_months_price = (TextView)view.findViewById(R.id.lbl_get_1_months_price);
        global.SetView(getActivity(), lbl_get_1_months_price, true,false);

        lbl_save_49 = (TextView)view.findViewById(R.id.lbl_save_49);
        global.SetView(getActivity(), lbl_save_49, true,false);

        lbl_save_4 = (TextView)view.findViewById(R.id.lbl_save_4);
        global.SetView(getActivity(), lbl_save_4, true,false);

        btn_get_12_months = (Button)view.findViewById(R.id.btn_get_12_months);
        global.SetView(getActivity(), btn_get_12_months,  false,false);
        // Registering this fragment as the listener routes all three plan buttons through onClick
        // below.
        btn_get_12_months.setOnClickListener(this);

        btn_get_6_months = (Button)view.findViewById(R.id.btn_get_6_months);
        global.SetView(getActivity(), btn_get_6_months,  false,false);
        btn_get_6_months.setOnClickListener(this);

        btn_get_1_months = (Button)view.findViewById(R.id.btn_get_1_months);
        global.SetView(getActivity(), btn_get_1_months,  false,false);
        btn_get_1_months.setOnClickListener(this);

        circular_progress = view.findViewById(R.id.circular_progress);

        lbl_name.setText(Global.capitalize(Global.User_name));

        // Runs last because it writes to lbl_days, lbl_days_left, lbl_you_have_few_days_left,
        // lbl_date and circular_progress, all of which must already be bound above.
        GetUserProfileInfo();

        return  view;
    }


    @Override
    public void onClick(View v) {
        // All three cases build the same redirect dialog and differ only in variable names, so a
        // change to the dialog must be repeated in each case.
        switch (v.getId()){

            case R.id.btn_get_12_months:

                // The title feature is requested before setContentView, which requestWindowFeature
                // requires. The transparent window background lets the layout's own shape show.
                // With setCanceledOnTouchOutside(false), only the buttons or the device back key
                // close the dialog.
                final Dialog dialog1 = new Dialog(getActivity());
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.redirect_dialog);
                dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.show();

                // Child views are looked up through the dialog, because they belong to
                // redirect_dialog and not to this fragment's view.
                TextView lbl_alert = (TextView)dialog1.findViewById(R.id.lbl_alert);
                global.SetView(getActivity(), lbl_alert,  false,false);

                TextView lbl_you_will_be_redirect = (TextView)dialog1.findViewById(R.id.lbl_you_will_be_redirect);
                global.SetView(getActivity(), lbl_you_will_be_redirect,  false,false);

                Button btn_no = (Button) dialog1.findViewById(R.id.btn_no);
                global.SetView(getActivity(), btn_no,  false,false);
                btn_no.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });

                Button btn_yes = (Button) dialog1.findViewById(R.id.btn_yes);
                global.SetView(getActivity(), btn_yes,  false,false);
                btn_yes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // ACTION_VIEW on an https Uri lets the system choose an app to open it.
                        // startActivity runs before dismiss and throws ActivityNotFoundException
                        // if nothing can handle the intent.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://billing.example/"));
                        startActivity(browserIntent);
                        dialog1.dismiss();
                    }
                });

                break;

            case R.id.btn_get_6_months:

                // Same dialog and same yes and no behavior as the 12-month case, including the
                // address opened.
                final Dialog dialog2 = new Dialog(getActivity());
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setContentView(R.layout.redirect_dialog);
                dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog2.setCanceledOnTouchOutside(false);
                dialog2.show();

                TextView alert = (TextView)dialog2.findViewById(R.id.lbl_alert);
                global.SetView(getActivity(), alert,  false,false);

                TextView you_will_be_redirect = (TextView)dialog2.findViewById(R.id.lbl_you_will_be_redirect);
                global.SetView(getActivity(), you_will_be_redirect,  false,false);

                Button no = (Button) dialog2.findViewById(R.id.btn_no);
                global.SetView(getActivity(), no,  false,false);
                no.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });

                Button yes = (Button) dialog2.findViewById(R.id.btn_yes);
                global.SetView(getActivity(), yes,  false,false);
                yes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://billing.example/"));
                        startActivity(browserIntent);
                        dialog2.dismiss();
                    }
                });

                break;


            case R.id.btn_get_1_months:

                // Same dialog again, with identical handling to the two cases above.
                final Dialog dialog3 = new Dialog(getActivity());
                dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog3.setContentView(R.layout.redirect_dialog);
                dialog3.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog3.setCanceledOnTouchOutside(false);
                dialog3.show();

                TextView alert_3 = (TextView)dialog3.findViewById(R.id.lbl_alert);
                global.SetView(getActivity(), alert_3,  false,false);

                TextView you_will_be_redirect_3 = (TextView)dialog3.findViewById(R.id.lbl_you_will_be_redirect);
                global.SetView(getActivity(), you_will_be_redirect_3,  false,false);

                Button no_3 = (Button) dialog3.findViewById(R.id.btn_no);
                global.SetView(getActivity(), no_3,  false,false);
                no_3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog3.dismiss();
                    }
                });

                Button yes_3 = (Button) dialog3.findViewById(R.id.btn_yes);
                global.SetView(getActivity(), yes_3,  false,false);
                yes_3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://billing.example/"));
                        startActivity(browserIntent);
                        dialog3.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Maps Global.remaining_days, a decimal string, onto the ring and labels in four cases:
     * negative, exactly "0", exactly "1" to "5", and any other positive value. Integer.parseInt
     * throws NumberFormatException if the string is not an integer. Global.new_date and the span
     * strings are inserted unchanged and parsed by Html.fromHtml, so any markup they hold styles
     * the text.
     */
    private void GetUserProfileInfo(){
        preferencesHandler = new PreferencesHandler(getActivity());

        // Negative count shows a full red ring, zero days and the expired message. For -3, the "0"
        // test below fails, "1" to "5" fails and the >0 test fails, so nothing overwrites what
        // this block sets.
        if (Integer.parseInt(Global.remaining_days)<0){
            circular_progress.setBackgroundColor(redColorValue);
            circular_progress.setProgressColor(whiteColorValue);
            circular_progress.setProgress(100);
            circular_progress.setMaxValue(100);
            circular_progress.setSuffix("");
            circular_progress.setPrefix("");
            lbl_days.setText(Html.fromHtml(Global.span_red_start+"0"+Global.span_red_end));
            lbl_days_left.setText(Html.fromHtml(Global.span_red_start+"Day reamaining"+Global.span_red_end));
            lbl_you_have_few_days_left.setText(R.string.lbl_your_account_is_expired);
            lbl_date.setText(Html.fromHtml(Global.span_red_start+ Global.new_date+Global.span_red_end));
        }
        // Matches the exact string "0": the same full red ring as the expired case, but with the
        // zero-days message. The test compares strings, so "00" skips it; both else-if tests then
        // fail too (0 is not above 0), leaving the layout's default texts.
        if (Global.remaining_days.equals("0")){
            circular_progress.setBackgroundColor(redColorValue);
            circular_progress.setProgressColor(whiteColorValue);
            circular_progress.setProgress(100);
            circular_progress.setMaxValue(100);
            circular_progress.setSuffix("");
            circular_progress.setPrefix("");
            lbl_days.setText(Html.fromHtml(Global.span_red_start+"0"+Global.span_red_end));
            lbl_days_left.setText(Html.fromHtml(Global.span_red_start+"Day reamaining"+Global.span_red_end));
            lbl_you_have_few_days_left.setText(R.string.lbl_you_have_zero_day_left);
            lbl_date.setText(Html.fromHtml(Global.span_red_start+ Global.new_date+Global.span_red_end));
        }
        else if (Global.remaining_days.equals("5") || Global.remaining_days.equals("4") || Global.remaining_days.equals("3") || Global.remaining_days.equals("2") || (Global.remaining_days.equals("1"))) {
            circular_progress.setBackgroundColor(redColorValue);
            circular_progress.setProgressColor(whiteColorValue);

            // One day shows 95 of 100. Otherwise integer division gives 100/n: 2→50, 3→33, 4→25,
            // 5→20, so the ring fills as the days run out.
            if (Integer.parseInt(Global.remaining_days)==1){
                circular_progress.setProgress(95);
                circular_progress.setMaxValue(100);
                circular_progress.setSuffix("");
                circular_progress.setPrefix("");
            }else {
                int y = 100 / Integer.parseInt(Global.remaining_days);
                circular_progress.setProgress(y);
                circular_progress.setMaxValue(100);
                circular_progress.setSuffix("");
                circular_progress.setPrefix("");
            }

            // Singular "Day" for one day and plural otherwise. The date line is the same in both,
            // and lbl_you_have_few_days_left is left as the layout sets it.
            if (Global.remaining_days.equals("1")){
                lbl_days.setText(Html.fromHtml(Global.span_red_start+ Global.remaining_days +Global.span_red_end));
                lbl_days_left.setText(Html.fromHtml(Global.span_red_start+"Day reamaining"+Global.span_red_end));
                lbl_date.setText(Html.fromHtml(Global.span_red_start+ Global.new_date+Global.span_red_end));
            }
            else {
                lbl_days.setText(Html.fromHtml(Global.span_red_start+ Global.remaining_days +Global.span_red_end));
                lbl_days_left.setText(Html.fromHtml(Global.span_red_start+"Days reamaining"+Global.span_red_end));
                lbl_date.setText(Html.fromHtml(Global.span_red_start+ Global.new_date+Global.span_red_end));
            }
        }
        else if(Integer.parseInt(Global.remaining_days)>0){
            circular_progress.setProgressColor(whiteColorValue);
            // A count of 1 reaches this test only as a string other than "1" that still parses to
            // 1, such as "01".
            if (Integer.parseInt(Global.remaining_days)==1){
                circular_progress.setProgress(95);
                circular_progress.setMaxValue(100);
                circular_progress.setSuffix("");
                circular_progress.setPrefix("");
            }else {
                int y = 100 / Integer.parseInt(Global.remaining_days);
                circular_progress.setProgress(y);
                circular_progress.setMaxValue(100);
                circular_progress.setSuffix("");
                circular_progress.setPrefix("");
            }
            // The green-named span strings replace the red ones used in the branches above;
            // lbl_you_have_few_days_left again keeps its layout text.
            lbl_days.setText(Html.fromHtml(Global.span_green_start+ Global.remaining_days +Global.span_green_end));
            lbl_days_left.setText(Html.fromHtml(Global.span_green_start+"Days reamaining"+Global.span_green_end));
            lbl_date.setText(Html.fromHtml(Global.span_green_start+ Global.new_date+Global.span_green_end));
        }
    }
}
