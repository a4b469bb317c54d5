/*
 * Signup screen: it checks name, e-mail and password, posts them URL-encoded to the stored base
 * URL's signup.php, and acts on the answer. A click on the sign-up button runs validation, then
 * the connectivity check, then UserSignup. UserSignup shows a progress HUD and hands
 * WebServicesPostData the body and the callback mCB1. The callback treats an HTML page as the
 * service being down and a JSON result of "error" as a refusal shown in a toast. Any other answer
 * counts as success: it stores the credentials, caches the answer and opens the main screen.
 */
package com.bravaro.onevpnfresh.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class SignupActivity extends Activity implements View.OnClickListener {

    private TextView lbl_the_boost_you_feel, lbl_signup;
    private EditText txt_name, txt_user_email, txt_password;
    private Button btn_signup;
    private Global global;

    private WebServicesPostData myServiec;
    /**
     * Rebuilt on every sign-up attempt; it reads the text fields when the answer arrives, not when
     * the request was made.
     */
    private WebServicesPostData.myCallback mCB1;

    /**
     * Looks up each view and passes it to global.SetView; only the button gets a click listener,
     * so onClick sees no other id.
     */
    private void Init() {
        lbl_the_boost_you_feel = (TextView) findViewById(R.id.lbl_the_boost_you_feel_fastest_vpn);
        global.SetView(SignupActivity.this, lbl_the_boost_you_feel, false, false);

        lbl_signup = (TextView) findViewById(R.id.lbl_signup);
        global.SetView(SignupActivity.this, lbl_signup, false, false);

        txt_name = (EditText) findViewById(R.id.txt_name);
        global.SetView(SignupActivity.this, txt_name, false);

        txt_user_email = (EditText) findViewById(R.id.txt_user_email);
        global.SetView(SignupActivity.this, txt_user_email, false);

        txt_password = (EditText) findViewById(R.id.txt_password);
        global.SetView(SignupActivity.this, txt_password, false);

        btn_signup = (Button) findViewById(R.id.btn_signup);
        global.SetView(SignupActivity.this, btn_signup, false, false);
        btn_signup.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        Init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signup:
                global.HideKeyBoard(SignupActivity.this, v);
                if (fields_validation()) {
                    // With no connection nothing is posted; validation runs first, so a bad field
                    // is reported even when offline.
                    if (global.CheckInternetConnectivity(SignupActivity.this)) {
                        UserSignup();
                    }
                }
                break;
        }
    }

    private void UserSignup() {
        // The HUD is kept in global.mKProgressHUD so the callback can dismiss it; being
        // cancellable, the user can close it while the request is still out.
        global.mKProgressHUD = KProgressHUD.create(SignupActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.7f)
                .setAnimationSpeed(2)
                .setLabel("Please Wait")
                .setCancellable(true);
        global.mKProgressHUD.show();

        mCB1 = new WebServicesPostData.myCallback() {
            @Override
            public void onServiceResponse(String result) throws JSONException {
                Log.d("response_signup", result);
                // Dismissed before any branch, so the HUD goes away for HTML, error and success
                // answers alike.
                global.mKProgressHUD.dismiss();

                // An answer starting with an HTML doctype is not JSON and would make new
                // JSONObject throw, so it is shown as a service-unavailable dialog and the method
                // returns before parsing.
                if (result.startsWith("<!DOCTYPE html>")) {
                    final Dialog dialog = new Dialog(SignupActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    TextView lbl_thankyou_for_choosing = (TextView) dialog.findViewById(R.id.lbl_thankyou_for_choosing);
                    global.SetView(SignupActivity.this, lbl_thankyou_for_choosing, false, false);
                    lbl_thankyou_for_choosing.setText(R.string.lbl_alert);

                    TextView lbl_upper = (TextView) dialog.findViewById(R.id.lbl_upper);
                    global.SetView(SignupActivity.this, lbl_upper, false, false);
                    lbl_upper.setText(R.string.lbl_service_unavailable);

                    TextView lbl_lower = (TextView) dialog.findViewById(R.id.lbl_lower);
                    global.SetView(SignupActivity.this, lbl_lower, false, false);
                    lbl_lower.setText(R.string.lbl_please_try_again_later);

                    // The shared dialog layout's log-in button is relabelled as a dismiss button
                    // and only closes the dialog.
                    Button btn_login = (Button) dialog.findViewById(R.id.btn_login);
                    global.SetView(SignupActivity.this, btn_login, false, false);
                    btn_login.setText(R.string.btn_dismiss);
                    btn_login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }

                // getString throws JSONException when "result" is missing, or "message" on an
                // error; the exception leaves through this method's throws clause.
                global.jsonObject = new JSONObject(result);
                if (global.jsonObject.getString("result").equals("error")) {
                    Toast.makeText(SignupActivity.this, global.jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                } else {
                    // a new account is logged in at once, as a log-in does it
                    PreferencesHandler preferencesHandler = new PreferencesHandler(SignupActivity.this);
                    preferencesHandler.setUemail(txt_user_email.getText().toString());
                    preferencesHandler.setUpwd(txt_password.getText().toString());
                    // The whole answer is cached under global.user_login; SplashActivity later
                    // skips the log-in screen when this cache is non-empty and "keep me logged in"
                    // is on.
                    global.StoreFileToAppCache(SignupActivity.this, global.jsonObject.toString(), global.user_login);

                    global.changeActivity(SignupActivity.this, new SlideMenuViewController());
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // Finishing keeps the sign-up screen out of the back stack behind the main
                    // screen.
                    finish();
                }
            }
        };

        try {
            PreferencesHandler preferencesHandler = new PreferencesHandler(SignupActivity.this);
            // Each value is URL-encoded as UTF-8, so a name "Ann & Bo" is sent as
            // "name=Ann+%26+Bo" and cannot break the &-separated body.
            myServiec = new WebServicesPostData(SignupActivity.this, preferencesHandler.getBaseUrl() + "/signup.php",
                    "name=" + URLEncoder.encode(txt_name.getText().toString(), "UTF-8")
                            + "&uemail=" + URLEncoder.encode(txt_user_email.getText().toString(), "UTF-8")
                            + "&upwd=" + URLEncoder.encode(txt_password.getText().toString(), "UTF-8"), 3, mCB1);
        } catch (Exception e) {
            Log.e("response_signup_error", e.getMessage());
        }
    }

    /**
     * Checks run in order and stop at the first failure, whose toast is the only one shown: an
     * empty name with a bad e-mail reports just the name.
     */
    public boolean fields_validation() {
        boolean valid = false;
        String email = txt_user_email.getText().toString();
        String password = txt_password.getText().toString();

        if (txt_name.getText().toString().isEmpty()) {
            Toast.makeText(SignupActivity.this, R.string.rd_user_name, Toast.LENGTH_SHORT).show();
        } else if (!email.matches(global.emailPattern)) {
            Toast.makeText(SignupActivity.this, R.string.rd_email, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(SignupActivity.this, R.string.rd_password, Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        global.ReleaseMemoryOnDestory();
    }

    @Override
    public void onBackPressed() {
        // Back does not just close this screen: it opens the log-in screen and finishes this one.
        global.changeActivity(SignupActivity.this, new LoginActivity());
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
