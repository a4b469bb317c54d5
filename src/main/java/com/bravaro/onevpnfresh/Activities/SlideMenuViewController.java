/*
 * Hosts the app's main screen: a content area plus a slide-out side menu whose rows are built in
 * code. onCreate looks up the views and stores them in public static fields so other classes can
 * change the header and buttons. It then sizes the drawer, wires the drawer callbacks, builds the
 * menu rows and selects the starting item. A tap on a row goes through SideMenuClickHandler to
 * MenuClick, which uses the row index to show a fragment, open a confirmation dialog that leads to
 * a web page, start a share chooser or open the store listing. Shared state lives in Global: the
 * menu entry list, the clicked and initial indices, screen sizes and flags such as isUpdateMenu,
 * which makes onResume rebuild the menu.
 */
package com.bravaro.onevpnfresh.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravaro.onevpnfresh.Arrays.MenuArray;
import com.bravaro.onevpnfresh.Fragments.AboutFragment;
import com.bravaro.onevpnfresh.Fragments.HomeFragment;
import com.bravaro.onevpnfresh.Fragments.SettingsFragment;
import com.bravaro.onevpnfresh.Fragments.UpgradeFragment;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;
import com.bravaro.onevpnfresh.R;
import com.bravaro.onevpnfresh.views.AutofitLayout;
import com.bravaro.onevpnfresh.views.AutofitTextViewWithFont;

import java.util.ArrayList;

/**
 * The drawer listener, the menu rows and the static view fields all have to be set up in onCreate
 * before any menu index is dispatched.
 */
public class SlideMenuViewController extends FragmentActivity {

    /**
     * The static view references point at the views of the most recently created instance, so
     * other code can change the heading and header buttons without holding the activity.
     */
    public static AutofitTextViewWithFont txt_heading;
    public static AutofitLayout txt_heading_view;
    public static ImageView btn_left,btn_right,btn_right_grid;
    public static AutofitTextViewWithFont btn_right_text;
    public static RelativeLayout layout_content, layout_content_data_keyboard,layout_parent;
    public static RelativeLayout layout_header,layout_header_bg;
    public static LinearLayout layout_menu_items,layout_right_buttons;
    public static RelativeLayout layout_menu,layout_right;
    /**
     * Set to the application context in onCreate, not to the activity itself.
     */
    public static Context mContext;
    /**
     * Scratch reference reused while each menu entry is built in PrepareSideMenu; it only holds
     * the last entry created.
     */
    private MenuArray items;
    /**
     * Assigned in onCreate before PrepareSideMenu runs, because the row loop inflates through it.
     */
    private LayoutInflater inflater = null;
    public static DrawerLayout mDrawerLayout;
    public static ActionBarDrawerToggle mDrawerToggle;
	private static long 	back_pressed;
    public static TextView lbl_user_name;
    private Button btn_signout;
    public static AutofitLayout btn_right_text_view;
    private TextView lbl_become_an_affiliate;
    /**
     * Holds the x offset the previous pre-Honeycomb slide animation ended at, so the next
     * animation starts from there and the content does not jump back to zero.
     */
    private float lastTranslate = 0.0f;
    /**
     * The superclass teardown runs first, then Global.ReleaseMemoryOnDestory.
     */
    public void onDestroy() {
        super.onDestroy();
        Global.ReleaseMemoryOnDestory();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slidemenu);

        // Registers this instance in Global before any view setup, so Global helpers called below
        // can reach the current controller.
        Global.mController = this;

        mContext = getApplicationContext();

        txt_heading_view = (AutofitLayout) findViewById(R.id.txt_heading_view);
        lbl_user_name = (TextView)findViewById(R.id.lbl_user_name);
        // Each view looked up in this method is passed to Global.SetView right after lookup; the
        // two boolean flags vary per view, for example true for the affiliate label and menu rows.
        Global.SetView(this, lbl_user_name, false, false);
        btn_signout = (Button)findViewById(R.id.btn_signout);
        Global.SetView(this, btn_signout, false, false);
        btn_signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed first, so the toast or dialog appears over the content
                // rather than over the open menu.
                mDrawerLayout.closeDrawer(layout_menu);
                final PreferencesHandler pref = new PreferencesHandler(SlideMenuViewController.this);
                // Sign-out is allowed only when HomeFragment.isSignout is true; otherwise the user
                // just gets a short toast and nothing is cleared.
                if(HomeFragment.isSignout == false)
                {
                    Toast.makeText(SlideMenuViewController.this,R.string.lbl_please_disconnect_vpn,Toast.LENGTH_SHORT).show();
                }
                else {
                    final Dialog dialog = new Dialog(SlideMenuViewController.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.signout_dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // Taps outside the dialog do not dismiss it, so only the No and Yes buttons
                    // close it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    final TextView lbl_alert = (TextView) dialog.findViewById(R.id.lbl_alert);
                    Global.SetView(SlideMenuViewController.this, lbl_alert, false, false);
                    final TextView lbl_do_you_want_to_signout = (TextView) dialog.findViewById(R.id.lbl_do_you_want_to_signout);
                    Global.SetView(SlideMenuViewController.this, lbl_do_you_want_to_signout, false, false);
                    lbl_do_you_want_to_signout.setText(R.string.lbl_do_you_want_to_signout);
                    final Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
                    Global.SetView(SlideMenuViewController.this, btn_no, false, false);
                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
                    Global.SetView(SlideMenuViewController.this, btn_yes, false, false);
                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Yes puts every stored preference back to a fixed start state:
                            // credentials and base URL become empty strings, the first-time flag
                            // becomes "true", the event and option toggles become "false",
                            // protocol "udp", purpose "videostreaming", selected purpose "All",
                            // sort by ping "no" and server id "1". It then runs
                            // Global.database.deleteAll.
                            pref.setUemail("");
                            pref.setUpwd("");
                            pref.setAppFirstTime("true");
                            pref.setIsautocheck("false");
                            pref.setCurrentProtocol("udp");
                            pref.setCurrentPurpose("videostreaming");
                            pref.setCurrentPurposeSelected("All");
                            pref.setEventRunAtStart("false");
                            pref.setEventAutoConnect("false");
                            pref.setEventKillSwitch("false");
                            pref.setAccountExpire("false");
                            pref.setIspinged("false");
                            pref.setIsAdvanceOptionOn("false");
                            pref.setBaseurl("");
                            pref.setSortbyping("no");
                            pref.setServerId("1");
                            Global.database.deleteAll();
                            dialog.dismiss();
                            // The splash activity is started with a fade transition, and then
                            // System.exit(1) ends the whole process at once with status 1. Code
                            // placed after that call never runs.
                            Global.changeActivity(SlideMenuViewController.this, new SplashActivity());
                            SlideMenuViewController.this.overridePendingTransition(
                                    android.R.anim.fade_in,
                                    android.R.anim.fade_out);
                            System.exit(1);
                        }
                    });
                }
            }
        });
        layout_parent = (RelativeLayout) findViewById(R.id.layout_parent);
        layout_right_buttons = (LinearLayout) findViewById(R.id.layout_right_buttons);
        layout_content_data_keyboard = (RelativeLayout) findViewById(R.id.layout_content_data_keyboard);
        layout_header = (RelativeLayout) findViewById(R.id.layout_header);
        layout_header_bg = (RelativeLayout) findViewById(R.id.layout_header_bg);
        layout_right = (RelativeLayout) findViewById(R.id.layout_right);
        btn_right_text_view = (AutofitLayout) findViewById(R.id.abc);
        btn_right = (ImageView) findViewById(R.id.btn_nav_right);
        btn_right_grid = (ImageView) findViewById(R.id.btn_nav_right_grid);
        btn_left = (ImageView) findViewById(R.id.btn_nav_left);
        btn_right_text = (AutofitTextViewWithFont) findViewById(R.id.btn_right_text);
        txt_heading = (AutofitTextViewWithFont) findViewById(R.id.txt_heading);
        layout_menu = (RelativeLayout) findViewById(R.id.layout_menu);
        layout_content = (RelativeLayout) findViewById(R.id.layout_content);
        layout_menu_items = (LinearLayout) findViewById(R.id.layout_menu_items);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        lbl_become_an_affiliate = (TextView)findViewById(R.id.lbl_become_an_affiliate);
        Global.SetView(SlideMenuViewController.this, lbl_become_an_affiliate, true, false);

        // Like the sign-out flow, this closes the drawer first and asks for confirmation in a
        // dialog that can only be closed with its buttons.
        lbl_become_an_affiliate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(layout_menu);
                final Dialog dialog = new Dialog(SlideMenuViewController.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.redirect_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                final TextView lbl_alert = (TextView) dialog.findViewById(R.id.lbl_alert);
                Global.SetView(SlideMenuViewController.this, lbl_alert, false, false);
                final TextView lbl_you_will_be_redirect = (TextView) dialog.findViewById(R.id.lbl_you_will_be_redirect);
                Global.SetView(SlideMenuViewController.this, lbl_you_will_be_redirect, false, false);
                final Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
                Global.SetView(SlideMenuViewController.this, btn_no, false, false);
                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                final Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
                Global.SetView(SlideMenuViewController.this, btn_yes, false, false);
                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Yes hands the affiliate page to whatever app handles ACTION_VIEW for a
                        // web URI, and then dismisses the dialog.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/affiliate-program"));
                        startActivity(browserIntent);
                        dialog.dismiss();
                    }
                });
            }
        });

        Global.StoreFileToAppCache(SlideMenuViewController.this, "first_time", "first_time");

        // Fetched here because PrepareSideMenu, called further down, inflates each menu row
        // through this inflater.
        inflater = (LayoutInflater)SlideMenuViewController.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Check for font enable or not
        if(Global.useFontFotViews){
            //Change font to Light
            Typeface custom_font = Typeface.createFromAsset(getAssets(),  Global.appFontNameLIGHT);
            // The custom light font is applied only when Global.useFontFotViews is set; otherwise
            // both views keep their default typeface.
            txt_heading.setTypeface(custom_font);
            btn_right_text.setTypeface(custom_font);
        }
        // Sets the autofit bounds of the heading from Global settings and shows the heading in
        // capitals, so menu titles set later in MenuClick also appear in upper case.
        txt_heading.setMinTextSize(Global.minTextSize);
        txt_heading.setMaxTextSize(Global.maxHeadingTextSize);
        txt_heading.setAllCaps(true);

        btn_right_text.setMinTextSize(Global.minTextSize);
        btn_right_text.setMaxTextSize(Global.maxHeadingTextSize);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The raw screen size in pixels is stored in Global. This method, SideMenuClickHandler and
        // onResume each refresh it, so it follows rotations and size changes.
        Global.deviceHeight = displaymetrics.heightPixels; //screen height
        Global.deviceWidth = displaymetrics.widthPixels; //screen width
        // The menu leaves a 100 dp strip of content visible. For example, if Global.dpToPx(100)
        // returns 300 on a 1080-pixel-wide screen, the menu is 780 pixels wide.
        Global.slideMenuWidth = Global.deviceWidth - Global.dpToPx(100);
        int viewHeight = Global.deviceHeight;
        Global.ShowLog("viewHeight = " + viewHeight + " , deviceHeight = " + Global.deviceHeight);

        // The cast needs layout_menu to be a direct child of the DrawerLayout, because only then
        // are its params DrawerLayout.LayoutParams. The menu takes the computed width and the full
        // screen height.
        DrawerLayout.LayoutParams paramD = (DrawerLayout.LayoutParams) layout_menu.getLayoutParams();
        paramD.width = Global.slideMenuWidth ;
        paramD.height = viewHeight;
        layout_menu.setLayoutParams(paramD);

        // Runs after every layout pass of the view tree. Each time, the container is reset to fill
        // its parent with zero top and bottom margins, and any exception is swallowed.
        layout_content_data_keyboard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    Rect r = new Rect();
                    layout_content_data_keyboard.getWindowVisibleDisplayFrame(r);
                    // Compares the root view height with the visible window frame. For example, a
                    // 1920-pixel root with a visible frame from 0 to 1100 gives a difference of
                    // 820 pixels.
                    int heightDiff = layout_content_data_keyboard.getRootView().getHeight() - (r.bottom - r.top);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    if (heightDiff > Global.dpToPx(23)) {
                        Global.dpToPx(23);
                    }
                    lp.bottomMargin = 0;
                    lp.topMargin = 0;
                    layout_content_data_keyboard.setLayoutParams(lp);
                }
                catch (Exception ex){
                }
            }
        });

        // The order matters. The drawer listener must exist before menu taps; PrepareSideMenu must
        // fill Global.menu_items and the row views before SideMenuClickHandler reads them; and
        // UpdateMenuShade, called through MenuClick, uses those row views.
        setupDrawer();
        PrepareSideMenu();
        // Global.initIndex is the item selected on the last MenuClick, so a recreated activity
        // reopens that item instead of always starting at index 0.
        SideMenuClickHandler(Global.initIndex);
        mDrawerLayout.closeDrawer(layout_menu);

        try {
            // After the initial dispatch, HomeFragment is shown again through
            // Global.changeSpecificFragment whatever initIndex was, and any exception is ignored.
            Global.changeSpecificFragment(SlideMenuViewController.this, new HomeFragment());
        }
        catch (Exception ex){
        }
    }

    /**
     * Entry point for menu taps and the initial selection. It keeps the soft keyboard hidden,
     * refreshes the screen size, stores the index in Global.clickedMenuIndex and hands off to
     * MenuClick. The index must lie in 0 to size minus 1 of Global.menu_items, or the get in the
     * log line throws.
     */
    public void SideMenuClickHandler(int index) {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Global.deviceHeight = displaymetrics.heightPixels; //screen height
        Global.deviceWidth = displaymetrics.widthPixels; //screen width

        Global.ShowLog("menu_items = " + Global.menu_items.get(index).menuText + " , index = " + index);
        Global.clickedMenuIndex = index;
        MenuClick();
    }

    /**
     * Dispatches on Global.clickedMenuIndex. 0 shows HomeFragment through changeSpecificFragment;
     * 1, 2 and 6 use changeFragment for the About, Upgrade and Settings fragments; 3 and 4 open a
     * redirect dialog; 5 opens a share chooser; 7 opens the store page. Any other index only
     * updates the heading and shading.
     */
    public void MenuClick(){

        Global.device_back_tag = "";
        // Saving the index as initIndex is what lets onCreate restore this item the next time the
        // activity is created.
        Global.initIndex = Global.clickedMenuIndex;

        UpdateMenuShade(getApplicationContext());

        // The heading changes to the tapped entry's text for every index, including the ones that
        // only show a dialog or start another app and replace no fragment.
        txt_heading.setText(Global.menu_items.get(Global.clickedMenuIndex).menuText);

        if (Global.clickedMenuIndex == 0) {
            Global.changeSpecificFragment(SlideMenuViewController.this, new HomeFragment());
        }
        else if (Global.clickedMenuIndex == 1) {
            Global.changeFragment(SlideMenuViewController.this, new AboutFragment());
        }
        else if (Global.clickedMenuIndex == 2) {
            Global.changeFragment(SlideMenuViewController.this, new UpgradeFragment());
        }
        else if (Global.clickedMenuIndex == 3) {
            // Indices 3 and 4 build the same redirect dialog with the same target page; only the
            // menu entry that triggers them differs.
            mDrawerLayout.closeDrawer(layout_menu);
            final Dialog dialog = new Dialog(SlideMenuViewController.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.redirect_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            final TextView lbl_alert = (TextView) dialog.findViewById(R.id.lbl_alert);
            Global.SetView(SlideMenuViewController.this, lbl_alert, false, false);
            final TextView lbl_you_will_be_redirect = (TextView) dialog.findViewById(R.id.lbl_you_will_be_redirect);
            Global.SetView(SlideMenuViewController.this, lbl_you_will_be_redirect, false, false);
            final Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
            Global.SetView(SlideMenuViewController.this, btn_no, false, false);
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            final Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
            Global.SetView(SlideMenuViewController.this, btn_yes, false, false);
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes opens the support page through ACTION_VIEW, then closes the dialog.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.vendor.example/"));
                    startActivity(browserIntent);
                    dialog.dismiss();
                }
            });
        }
        else if (Global.clickedMenuIndex == 4) {
            mDrawerLayout.closeDrawer(layout_menu);
            final Dialog dialog = new Dialog(SlideMenuViewController.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.redirect_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            final TextView lbl_alert = (TextView) dialog.findViewById(R.id.lbl_alert);
            Global.SetView(SlideMenuViewController.this, lbl_alert, false, false);
            final TextView lbl_you_will_be_redirect = (TextView) dialog.findViewById(R.id.lbl_you_will_be_redirect);
            Global.SetView(SlideMenuViewController.this, lbl_you_will_be_redirect, false, false);
            final Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
            Global.SetView(SlideMenuViewController.this, btn_no, false, false);
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            final Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
            Global.SetView(SlideMenuViewController.this, btn_yes, false, false);
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.vendor.example/"));
                    startActivity(browserIntent);
                    dialog.dismiss();
                }
            });
        }

        else if (Global.clickedMenuIndex == 5) {
            mDrawerLayout.closeDrawer(layout_menu);
            // The share intent carries a fixed subject plus a body listing the store link and the
            // website link, as plain text.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "SecureLink");
            sendIntent.putExtra(Intent.EXTRA_TEXT,"Application:-"+"\nhttps://play.google.com/store/apps/details?id=com.bravaro.onevpnfresh"+
                    "\n\nWebsite:-\nhttps://www.vendor.example/");
            // Wrapping the intent in createChooser shows the app picker every time, titled "Share
            // via", instead of reusing a default share target.
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }else if (Global.clickedMenuIndex == 6) {
            // Settings is reached by index 6, which matches the position of the Settings entry
            // added in PrepareSideMenu.
            Global.changeFragment(SlideMenuViewController.this, new SettingsFragment());
        }
        else if (Global.clickedMenuIndex == 7) {
            mDrawerLayout.closeDrawer(layout_menu);
            // The rate entry opens the app's store listing through ACTION_VIEW after closing the
            // drawer.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.bravaro.onevpnfresh&hl=en");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    /**
     * Syncs the toggle's indicator after the activity state is restored. mDrawerToggle is created
     * by setupDrawer during onCreate, and any exception here is swallowed.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            mDrawerToggle.syncState();
        }
        catch (Exception ex){}
    }

    /**
     * Rebuilds the menu from scratch. The old rows are removed and Global.menu_items is replaced
     * with eight entries whose order must match the index branches in MenuClick: Connect 0, About
     * 1, Upgrade 2, FAQs 3, Support 4, Share 5, Settings 6, Rate Us 7. The view fields of each
     * entry stay null until the loop below fills them.
     */
    private void PrepareSideMenu(){

        layout_menu_items.removeAllViews();

        Global.menu_items = new ArrayList<MenuArray>();

        items = new MenuArray();
        // Each label comes from Global.keyValue with an English key, so the shown text can differ
        // from the key.
        items.menuText =  Global.keyValue(SlideMenuViewController.this, "Connect");
        items.icon = R.drawable.connect;
        items.layout_main = null;
        items.imageview_icon = null;
        items.textview_autofit = null;
        Global.menu_items.add(items);

        items = new MenuArray();
        items.menuText =  Global.keyValue(SlideMenuViewController.this, "About");
        items.icon = R.drawable.about;
        items.layout_main = null;
        items.imageview_icon = null;
        items.textview_autofit = null;
        Global.menu_items.add(items);


        items = new MenuArray();
        items.menuText =  Global.keyValue(SlideMenuViewController.this, "Upgrade");
        items.icon = R.drawable.upgrade;
        items.layout_main = null;
        items.imageview_icon = null;
        items.textview_autofit = null;
        Global.menu_items.add(items);

        items = new MenuArray();
        items.menuText =  Global.keyValue(SlideMenuViewController.this, "FAQs");
        items.icon = R.drawable.faqs;
        items.layout_main = null;
        items.imageview_icon = null;
        items.textview_autofit = null;
        Global.menu_items.add(items);

        items = new MenuArray();
        items.menuText =  Global.keyValue(SlideMenuViewController.this, "Support");
        items.icon = R.drawable.support;
        items.layout_main = null;
        items.imageview_icon = null;
        items.textview_autofit = null;
        Global.menu_items.add(items);


        items = new MenuArray();
        items.menuText =  Global.keyValue(SlideMenuViewController.this, "Share");
        items.icon = R.drawable.share;
        items.layout_main = null;
        items.imageview_icon = null;
        items.textview_autofit = null;
        Global.menu_items.add(items);

        items = new MenuArray();
        items.menuText = Global.keyValue(SlideMenuViewController.this, "Settings");
        items.icon = R.drawable.setting;
        items.layout_main = null;
        items.imageview_icon = null;
        items.textview_autofit = null;
        Global.menu_items.add(items);

        items = new MenuArray();
        items.menuText =  Global.keyValue(SlideMenuViewController.this, "Rate Us");
        items.icon = R.drawable.rateus;
        items.layout_main = null;
        items.imageview_icon = null;
        items.textview_autofit = null;
        Global.menu_items.add(items);

        // One row_menu view is inflated per entry. Its position is stored as a string tag, so the
        // single listener body can turn the tag back into an index with parseInt.
        for (int i = 0; i < Global.menu_items.size(); i++) {

            View vi = inflater.inflate(R.layout.row_menu, null);

            ImageView img_icon = (ImageView) vi.findViewById(R.id.img_icon);
            TextView txt = (TextView) vi.findViewById(R.id.txt);
            RelativeLayout layout_menu_row_bg = (RelativeLayout) vi.findViewById(R.id.layout_menu_row_bg);

            String text = Global.menu_items.get(i).menuText;

            // Every row goes through Global.SetView with the first flag set to true, and rows with
            // real entries go through it again with both flags false.
            Global.SetView(getApplicationContext(), txt, true, false);

            img_icon.setVisibility(View.VISIBLE);
            txt.setTag("" + i);
            txt.setText("");

            // An entry whose text is "space", in any letter case, keeps an empty label, gets no
            // icon image and no click listener, so it acts as a spacer. None of the eight entries
            // built above uses it.
            if(!Global.menu_items.get(i).menuText.equalsIgnoreCase("space")){

                img_icon.setImageResource(Global.menu_items.get(i).icon);

                Global.SetView(SlideMenuViewController.this, txt, false, false);

                txt.setText(text);
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = Integer.parseInt(v.getTag().toString());
                        SideMenuClickHandler(index);
                    }
                });
            }

            // The row views are stored back into the entry so UpdateMenuShade can later recolor a
            // row without searching the layout.
            Global.menu_items.get(i).layout_main = layout_menu_row_bg;
            Global.menu_items.get(i).imageview_icon = img_icon;
            Global.menu_items.get(i).textview_autofit = txt;

            layout_menu_items.addView(vi);
        }
    }

    /**
     * Creates the toggle with overridden open, close and slide callbacks, turns off the scrim and
     * registers the toggle as the drawer listener. onResume calls it again when the menu is
     * rebuilt, which replaces the previous toggle.
     */
    private void setupDrawer() {

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // isMenuOpen, declared further down, is set here and cleared in onDrawerClosed, so
                // it follows the drawer's settled state.
                isMenuOpen = true;
                try {
                    mDrawerToggle.syncState();
                }
                catch (Exception ex){
                }
                invalidateOptionsMenu();
                // Both open and close bring the menu view in front of the content, and each hides
                // the keyboard, ignoring any failure.
                layout_menu.bringToFront();
                try {
                    Global.HideKeyBoard(SlideMenuViewController.this, layout_menu);
                }
                catch (Exception ex){
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                isMenuOpen = false;
                try {
                    mDrawerToggle.syncState();
                }
                catch (Exception ex){
                }
                invalidateOptionsMenu();
                layout_menu.bringToFront();
                try {
                    Global.HideKeyBoard(SlideMenuViewController.this, layout_menu);
                }
                catch (Exception ex){
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                try {
                    Global.HideKeyBoard(SlideMenuViewController.this, mDrawerLayout);
                }
                catch (Exception ex){
                }
                try {
                    // The content is pushed by the menu width times the slide fraction. For
                    // example, with a 780-pixel menu at offset 0.5 it moves 390 pixels, to the
                    // right, or to the left when the is_rtl string resource is "yes".
                    float moveFactor = (layout_menu.getWidth() * slideOffset);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                        if(getString(R.string.is_rtl).equalsIgnoreCase("yes")){
                            layout_content.setTranslationX(moveFactor * -1);
                        }
                        else{
                            layout_content.setTranslationX(moveFactor);
                        }
                    }

                    else{
                        // Below Honeycomb, translation is done with a zero-length
                        // TranslateAnimation from lastTranslate to moveFactor, with the y value
                        // fixed at 35, and fillAfter keeps the view at the end position. This
                        // branch does not apply the is_rtl sign flip.
                        TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 35.0f, 35.0f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        layout_content.startAnimation(anim);
                        lastTranslate = moveFactor;
                    }
                }
                catch (Exception ex){
                }
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        try {
            // A transparent scrim keeps the content from being dimmed while it slides beside the
            // menu.
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        }
        catch (Exception ex){
        }
        // Registering the toggle as the listener is what makes the overridden open, close and
        // slide callbacks above run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Only the last entry of Global.menu_items is touched, which is Rate Us with the eight entries
     * built here: its row background becomes transparent and its text turns custom_blue.
     * PrepareSideMenu must have run first, since the stored row views are dereferenced, and an
     * empty list would make the index minus one.
     */
    public static void UpdateMenuShade(Context context){

        int lastIndex = Global.menu_items.size() - 1;
        Global.menu_items.get(lastIndex).layout_main.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        Global.menu_items.get(lastIndex).textview_autofit.setTextColor(context.getResources().getColor(R.color.custom_blue));
    }

    /**
     * When Global.isBackFunctionally is false, Back simply finishes the activity. Otherwise the
     * default back handling runs first and then Global.FragmentBackButtonClick is called.
     */
    @Override
    public void onBackPressed() {
        if (!Global.isBackFunctionally){
            finish();
        }
        else{
            super.onBackPressed();
            Global.FragmentBackButtonClick(SlideMenuViewController.this);
        }
    }

    /**
     * Updated only by the drawer open and close callbacks in setupDrawer.
     */
    boolean isMenuOpen = false;
    /**
     * Refreshes the screen size on every resume. When other code has set Global.isUpdateMenu, the
     * flag is cleared first and then the drawer, the menu rows and the shading are rebuilt in that
     * order.
     */
    public void onResume(){
        super.onResume();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Global.deviceHeight = displaymetrics.heightPixels; //screen height
        Global.deviceWidth = displaymetrics.widthPixels; //screen width

        Global.ShowLog("isUpdateMenu = " + Global.isUpdateMenu);
        if (Global.isUpdateMenu){
            Global.isUpdateMenu = false;
            setupDrawer();
            PrepareSideMenu();
            UpdateMenuShade(getApplicationContext());
        }
    }

    static {
        // Permits disk and network access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Runs once, when the class is first loaded. StrictMode.setThreadPolicy affects only the
        // thread that loads the class, normally the main thread for an activity.
        StrictMode.setThreadPolicy(policy);
    }
}
