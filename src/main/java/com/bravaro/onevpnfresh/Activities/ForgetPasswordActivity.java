/*
 * Runs the password-reset screen: Init styles the views through the shared Global and wires the
 * send button, whose click validates the email, checks connectivity and calls ForgetPassword.
 * ForgetPassword shows a progress HUD, then posts the encoded email to the stored base URL plus
 * "/fgpwd.php", handing WebServicesPostData a callback. The callback reads the raw response: an
 * HTML page brings up a service-unavailable dialog, a JSON "error" result shows the server message
 * as a toast, and any other result shows a success dialog whose button opens LoginActivity. The
 * HUD and the parsed JSON live in fields of Global, which other screens share.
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

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
    private TextView lbl_the_boost_you_feel, lbl_enter_your_email;
    private EditText txt_user_email;
    private Button btn_send;

    private Global global;

    /**
     * Filled by fields_validation on each send press; the request itself reads the EditText again
     * rather than this copy.
     */
    private String txt_user_email_txt;

    /**
     * Holds the request object built in ForgetPassword; nothing else here reads it after
     * construction.
     */
    private WebServicesPostData myServiec;
    private WebServicesPostData.myCallback mCB1;

    /**
     * Must run after setContentView, since every findViewById here needs the inflated layout; only
     * the send button gets a click listener.
     */
    private void Init()
    {
        lbl_the_boost_you_feel = (TextView) findViewById(R.id.lbl_the_boost_you_feel_fastest_vpn);
        global.SetView(ForgetPasswordActivity.this, lbl_the_boost_you_feel, false, false);

        lbl_enter_your_email = (TextView) findViewById(R.id.lbl_enter_your_email);
        global.SetView(ForgetPasswordActivity.this, lbl_enter_your_email, false, false);

        txt_user_email = (EditText) findViewById(R.id.txt_user_email);
        // The EditText goes through the three-argument SetView overload, unlike the labels and
        // button.
        global.SetView(ForgetPasswordActivity.this, txt_user_email, false);

        btn_send = (Button) findViewById(R.id.btn_send);
        global.SetView(ForgetPasswordActivity.this, btn_send, false, false);
        btn_send.setOnClickListener(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        Init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // The keyboard is hidden on every press, even when validation then fails.
                global.HideKeyBoard(ForgetPasswordActivity.this, v);
                if (fields_validation() == true) {
                    // When offline, no request is made here; any notice to the user comes from
                    // Global.
                    if (global.CheckInternetConnectivity(ForgetPasswordActivity.this)) {
                        ForgetPassword();
                    }
                }
                break;
        }
    }

    private void ForgetPassword()
    {
        // The HUD is kept in Global rather than a local so the callback can dismiss it;
        // setCancellable(true) lets the user close it with back while waiting.
        global.mKProgressHUD = KProgressHUD.create(ForgetPasswordActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.7f)
                .setAnimationSpeed(2)
                .setLabel("Please Wait")
                .setCancellable(true);
        global.mKProgressHUD.show();

        mCB1 = new WebServicesPostData.myCallback() {
            @Override
            public void onServiceResponse(String result) throws JSONException {
                Log.d("response_Forgetpassword", result.toString());
                // A body starting with an HTML doctype is taken as a server error page rather than
                // JSON, so the HUD is dismissed and a "try again later" dialog is shown.
                if(result.startsWith("<!DOCTYPE html>"))
                {
                    global.mKProgressHUD.dismiss();

                    final Dialog dialog = new Dialog(ForgetPasswordActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The shared dialog layout is reused, and each label is overwritten with alert
                    // texts.
                    dialog.setContentView(R.layout.dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Touching outside does not close the dialog; only its button does.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    TextView lbl_thankyou_for_choosing = (TextView) dialog.findViewById(R.id.lbl_thankyou_for_choosing);
                    global.SetView(ForgetPasswordActivity.this, lbl_thankyou_for_choosing, false, false);
                    lbl_thankyou_for_choosing.setText(R.string.lbl_alert);

                    TextView lbl_upper = (TextView) dialog.findViewById(R.id.lbl_upper);
                    global.SetView(ForgetPasswordActivity.this, lbl_upper, false, false);
                    lbl_upper.setText(R.string.lbl_service_unavailable);

                    TextView lbl_lower = (TextView) dialog.findViewById(R.id.lbl_lower);
                    global.SetView(ForgetPasswordActivity.this, lbl_lower, false, false);
                    lbl_lower.setText(R.string.lbl_please_try_again_later);

                    Button btn_login = (Button) dialog.findViewById(R.id.btn_login);
                    global.SetView(ForgetPasswordActivity.this, btn_login, false, false);
                    // The dialog's button keeps its layout id but is relabelled and only closes
                    // the dialog.
                    btn_login.setText(R.string.btn_dismiss);
                    btn_login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }

                // The parsed body replaces Global.jsonObject; a missing "result" key makes
                // getString throw JSONException, which leaves through the callback's throws
                // clause.
                global.jsonObject = new JSONObject(result);
                // Only the exact string "error" counts as failure; any other value, such as
                // "success", takes the success branch.
                if (global.jsonObject.getString("result").equals("error"))
                {
                    global.mKProgressHUD.dismiss();

                    String msg = global.jsonObject.getString("message");
                    Toast.makeText(ForgetPasswordActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Flags in the shared Global that the reset request succeeded, before the
                    // dialog is built.
                    global.isSend = 1;
                    global.mKProgressHUD.dismiss();

                    final Dialog dialog = new Dialog(ForgetPasswordActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    // Here only the upper label gets new text; the title and lower label keep
                    // whatever the layout holds.
                    TextView lbl_thankyou_for_choosing = (TextView) dialog.findViewById(R.id.lbl_thankyou_for_choosing);
                    global.SetView(ForgetPasswordActivity.this, lbl_thankyou_for_choosing, false, false);

                    TextView lbl_upper = (TextView) dialog.findViewById(R.id.lbl_upper);
                    global.SetView(ForgetPasswordActivity.this, lbl_upper, false, false);
                    lbl_upper.setText(R.string.lbl_your_password_has_been);

                    TextView lbl_lower = (TextView) dialog.findViewById(R.id.lbl_lower);
                    global.SetView(ForgetPasswordActivity.this, lbl_lower, false, false);

                    Button btn_login = (Button) dialog.findViewById(R.id.btn_login);
                    global.SetView(ForgetPasswordActivity.this, btn_login, false, false);
                    // The button keeps its layout label and leads back to the login screen,
                    // finishing this one.
                    btn_login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            global.changeActivity(ForgetPasswordActivity.this, new LoginActivity());
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        }
                    });
                }
            }
        };

        try {
            PreferencesHandler preferencesHandler = new PreferencesHandler(ForgetPasswordActivity.this);
            myServiec = new WebServicesPostData(ForgetPasswordActivity.this, preferencesHandler.getBaseUrl() + "/fgpwd.php", "email=" + URLEncoder.encode(txt_user_email.getText().toString(), "UTF-8"), 3, mCB1);
        }catch (Exception e)
        {
            Log.d("response_error", e.getMessage());
        }
    }

    /**
     * Returns true only when the text is non-empty and the whole string matches
     * Global.emailPattern, since String.matches needs a full match; on failure it shows the
     * rd_email toast.
     */
    public boolean fields_validation() {
        boolean valid = false;

        txt_user_email_txt = txt_user_email.getText().toString();

        if (txt_user_email_txt.isEmpty() || !(txt_user_email_txt.matches(global.emailPattern))) {
            Toast.makeText(ForgetPasswordActivity.this, R.string.rd_email, Toast.LENGTH_SHORT).show();

        } else {
            valid = true;
        }
        return valid;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Global's cleanup runs after the framework's own teardown.
        global.ReleaseMemoryOnDestory();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back does not just pop this screen: it opens LoginActivity with a fade and then finishes
     * this activity.
     */
    @Override
    public void onBackPressed() {
        global.changeActivity(ForgetPasswordActivity.this, new LoginActivity());
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
