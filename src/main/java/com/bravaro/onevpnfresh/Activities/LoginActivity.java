/*
 * Runs the login screen: Init styles and wires the views, and onClick routes taps to login, the
 * remember-me toggle, the password visibility toggle or the reset and signup screens. A login tap
 * must pass fields_validation and a connectivity check before UserLogin saves the entered
 * credentials in preferences and posts them to the base URL plus "/login.php". The callback treats
 * an HTML body as a service outage and shows a dialog. It parses everything else as JSON: "error"
 * shows the server message, and any other result caches the JSON in the app cache and moves to
 * SlideMenuViewController. The progress HUD, parsed JSON and remember-me state are kept in fields
 * of Global that other screens share.
 */
package com.bravaro.onevpnfresh.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;
import com.bravaro.onevpnfresh.GerneralClasses.WebServicesPostData;
import com.bravaro.onevpnfresh.R;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class LoginActivity extends Activity implements View.OnClickListener {

    private TextView lbl_the_boost_you_feel, lbl_login,
            lbl_remember_me, lbl_forget_password, lbl_not_a_member, lbl_signup_free;
    private EditText txt_username, txt_password;
    private Button btn_login;
    private ScrollView mscrollview;
    private ImageView chk_keep_me_logged_in, pwd_hide_show;
    private Global global;

    /**
     * Recreated on each use, in Checkloggedin and in UserLogin, instead of once at startup.
     */
    private PreferencesHandler preferencesHandler;

    private String txt_user_name_txt, txt_password_txt;
    // the show/hide icon's own state, apart from the keep-me-logged-in tick's Global.toggle_key
    private int password_toggle_key = 1;
    private WebServicesPostData myServiec;
    private WebServicesPostData.myCallback mCB1;

    /**
     * Must run after setContentView; it looks up each view, styles the text views and EditTexts
     * through Global.SetView and registers this activity as the click listener.
     */
    private void Init() {
        mscrollview = (ScrollView) findViewById(R.id.mscrollview);

        lbl_the_boost_you_feel = (TextView) findViewById(R.id.lbl_the_boost_you_feel_fastest_vpn);
        global.SetView(LoginActivity.this, lbl_the_boost_you_feel, false, false);

        lbl_login = (TextView) findViewById(R.id.lbl_login);
        global.SetView(LoginActivity.this, lbl_login, false, false);

        txt_username = (EditText) findViewById(R.id.txt_username);
        global.SetView(LoginActivity.this, txt_username, false);

        txt_password = (EditText) findViewById(R.id.txt_password);
        global.SetView(LoginActivity.this, txt_password, false);

        lbl_remember_me = (TextView) findViewById(R.id.lbl_remember_me);
        global.SetView(LoginActivity.this, lbl_remember_me, false, false);
        lbl_remember_me.setOnClickListener(this);

        btn_login = (Button) findViewById(R.id.btn_login);
        global.SetView(LoginActivity.this, btn_login, false, false);
        btn_login.setOnClickListener(this);

        lbl_forget_password = (TextView) findViewById(R.id.lbl_forget_password);
        global.SetView(LoginActivity.this, lbl_forget_password, false, false);
        lbl_forget_password.setOnClickListener(this);

        lbl_not_a_member = (TextView) findViewById(R.id.lbl_not_a_member);
        global.SetView(LoginActivity.this, lbl_not_a_member, false, false);

        lbl_signup_free = (TextView) findViewById(R.id.lbl_signup_free);
        global.SetView(LoginActivity.this, lbl_signup_free, true, false);
        lbl_signup_free.setOnClickListener(this);

        // The two image toggles are not styled; they only receive click handling.
        chk_keep_me_logged_in = (ImageView) findViewById(R.id.chk_keep_me_logged_in);
        chk_keep_me_logged_in.setOnClickListener(this);

        pwd_hide_show = (ImageView) findViewById(R.id.pwd_hide_show);
        pwd_hide_show.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        global.ReleaseMemoryOnDestory();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so every view wired in Init is handled here.
        switch (v.getId()) {
            case R.id.btn_login:
                global.HideKeyBoard(LoginActivity.this, v);
                if (fields_validation() == true) {
                    if (global.CheckInternetConnectivity(LoginActivity.this)) {
                        UserLogin();
                    }
                }
                break;
            // The remember-me label and its tick image both flip the same shared state.
            case R.id.lbl_remember_me:
                Checkloggedin();
                break;
            case R.id.chk_keep_me_logged_in:
                Checkloggedin();
                break;
            case R.id.pwd_hide_show:
                Passwordhideandshow();
                break;
            case R.id.lbl_forget_password:
                global.HideKeyBoard(LoginActivity.this, v);
                // No finish() follows here, so this activity is not finished by this code when the
                // reset or signup screen opens.
                global.changeActivity(LoginActivity.this, new ForgetPasswordActivity());
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.lbl_signup_free:
                global.HideKeyBoard(LoginActivity.this, v);
                global.changeActivity(LoginActivity.this, new SignupActivity());
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    /**
     * Global.toggle_key 0 means the box is currently ticked. A tap at 0 shows the plain image,
     * sets 1 and stores "false"; a tap at 1 shows the tick, sets 0 and stores "true". The
     * preference is kept as a string, not a boolean.
     */
    private void Checkloggedin() {
        preferencesHandler = new PreferencesHandler(LoginActivity.this);
        if (global.toggle_key == 0) {
            chk_keep_me_logged_in.setImageResource(R.drawable.rem_pass);
            global.toggle_key = 1;
            preferencesHandler.setIsautocheck("false");
        } else {
            chk_keep_me_logged_in.setImageResource(R.drawable.rem_pass_with_tick);
            global.toggle_key = 0;
            preferencesHandler.setIsautocheck("true");
        }
    }

    private void Passwordhideandshow() {
        // The key starts at 1 with the text masked, so the first tap goes to the else branch and
        // shows the password. TYPE_CLASS_TEXT alone shows plain characters, and adding
        // TYPE_TEXT_VARIATION_PASSWORD masks them again.
        if (password_toggle_key == 0) {
            pwd_hide_show.setImageResource(R.drawable.pass_hide);
            txt_password.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            password_toggle_key = 1;

        } else {
            pwd_hide_show.setImageResource(R.drawable.pass_show);
            txt_password.setInputType( InputType.TYPE_CLASS_TEXT);
            password_toggle_key = 0;

        }
    }

    /**
     * Shows the HUD, builds the response callback, then saves the credentials and starts the
     * request; the callback is assigned before the request object is created so it is ready when
     * passed in.
     */
    private void UserLogin() {
        global.mKProgressHUD = KProgressHUD.create(LoginActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.7f)
                .setAnimationSpeed(2)
                .setLabel("Please Wait")
                .setCancellable(true);
        global.mKProgressHUD.show();

        mCB1 = new WebServicesPostData.myCallback() {
            @Override
            public void onServiceResponse(String result) throws JSONException {
                Log.d("response_login", result.toString());

                // An HTML doctype at the start marks a server error page, which gets a "service
                // unavailable" dialog instead of a toast.
                if(result.startsWith("<!DOCTYPE html>"))
                {
                    global.mKProgressHUD.dismiss();

                    final Dialog dialog = new Dialog(LoginActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The dialog can only be closed through its button, not by touching outside.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    TextView lbl_thankyou_for_choosing = (TextView) dialog.findViewById(R.id.lbl_thankyou_for_choosing);
                    global.SetView(LoginActivity.this, lbl_thankyou_for_choosing, false, false);
                    lbl_thankyou_for_choosing.setText(R.string.lbl_alert);

                    TextView lbl_upper = (TextView) dialog.findViewById(R.id.lbl_upper);
                    global.SetView(LoginActivity.this, lbl_upper, false, false);
                    lbl_upper.setText(R.string.lbl_service_unavailable);

                    TextView lbl_lower = (TextView) dialog.findViewById(R.id.lbl_lower);
                    global.SetView(LoginActivity.this, lbl_lower, false, false);
                    lbl_lower.setText(R.string.lbl_please_try_again_later);

                    Button btn_login = (Button) dialog.findViewById(R.id.btn_login);
                    global.SetView(LoginActivity.this, btn_login, false, false);
                    btn_login.setText(R.string.btn_dismiss);
                    btn_login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }

                // Overwrites Global.jsonObject; a body without a "result" key makes getString
                // throw JSONException out of the callback.
                global.jsonObject = new JSONObject(result);
                // Only the literal "error" is a failure; any other result value counts as a
                // successful login.
                if (global.jsonObject.getString("result").equals("error")) {
                    global.mKProgressHUD.dismiss();

                    String msg = global.jsonObject.getString("message");
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                } else {

                    // The whole response JSON is written to the app cache under the name held in
                    // Global.user_login.
                    global.StoreFileToAppCache(LoginActivity.this, global.jsonObject.toString(), global.user_login);

                    global.mKProgressHUD.dismiss();
                    global.changeActivity(LoginActivity.this, new SlideMenuViewController());
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // finish() removes the login screen from the back stack after the menu screen
                    // is opened.
                    finish();

                }
            }
        };

        try {
            preferencesHandler = new PreferencesHandler(LoginActivity.this);
            // The entered email and password are written to preferences before the request is
            // sent, whatever the server later answers.
            preferencesHandler.setUemail(txt_username.getText().toString());
            preferencesHandler.setUpwd(txt_password.getText().toString());
            // Both fields are URL-encoded in UTF-8, so a password "p&ss word" becomes
            // "p%26ss+word" and its '&' cannot split the form fields.
            myServiec = new WebServicesPostData(LoginActivity.this, preferencesHandler.getBaseUrl() + "/login.php", "uemail=" + URLEncoder.encode(txt_username.getText().toString(), "UTF-8") + "&upwd=" + URLEncoder.encode(txt_password.getText().toString(), "UTF-8"), 2, mCB1);
        } catch (Exception e) {
            Log.e("response_login_error", e.getMessage());
        }
    }

    /**
     * Tracks the keyboard on every layout pass: the hidden height is the root height minus the
     * visible frame. A hidden height of 23dp or less counts as no keyboard, and the margins are
     * reset. Otherwise the bottom margin is the hidden height minus 300dp minus the nav bar.
     * Example at density 2: 820 hidden px, 600 px for 300dp and a 96 px bar give a 124 px margin.
     * Any exception in this listener is ignored.
     */
    private void Setscreen() {
        mscrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                try {
                    Rect mRect = new Rect();
                    mscrollview.getWindowVisibleDisplayFrame(mRect);
                    int mheight = mscrollview.getRootView().getHeight() - (mRect.bottom - mRect.top);
                    if (mheight <= Global.dpToPx(23)) {
                        RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        mlp.bottomMargin = 0;
                        mlp.topMargin = 0;
                        mscrollview.setLayoutParams(mlp);
                    } else {
                        RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        mlp.bottomMargin = mheight - Global.dpToPx(300) - navigationHeight();
                        mlp.topMargin = 0;
                        mscrollview.setLayoutParams(mlp);
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reads the system "navigation_bar_height" dimension in pixels, returning 0 when the
     * identifier is not found or any lookup throws.
     */
    public int navigationHeight() {
        int heightDifference = 0;
        try {
            Resources resources = getResources();

            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                heightDifference = resources.getDimensionPixelSize(resourceId);
            }
        }catch (Exception e){}
        return heightDifference;
    }

    /**
     * Checks fields in order and shows one toast for the first failure only. The username needs
     * only to be non-empty. The password needs six or more characters, so "12345" is rejected with
     * rd_password and "123456" passes.
     */
    public boolean fields_validation() {
        boolean valid = false;
        txt_user_name_txt = txt_username.getText().toString();
        txt_password_txt = txt_password.getText().toString();

        if (txt_user_name_txt.isEmpty()) {
            Toast.makeText(LoginActivity.this, R.string.rd_user_name, Toast.LENGTH_SHORT).show();
        } else if (txt_password_txt.isEmpty() || txt_password_txt.length() < 6) {
            Toast.makeText(LoginActivity.this, R.string.rd_password, Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }
}
