/*
 * Holds app-wide state as plain static fields, together with static helpers shared by the screens.
 * The helpers cover chunked logging, keyboard and connectivity dialogs, a URL-encoded text cache
 * under the app's files directory, day-month-year date parsing, px/dp conversion, font assignment,
 * localized text lookup, and fragment and activity switching. getLanguage extracts the current
 * language's map from downloaded language data. keyValue reads translations from the languageObj
 * field and falls back to string resources, then to the key itself. StoreFileToAppCache and
 * ReadFileFromAppCache form a pair: one URL-encodes on write and the other decodes on read.
 */
package com.bravaro.onevpnfresh.GerneralClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;
import com.bravaro.onevpnfresh.Arrays.BaseURLArray;
import com.bravaro.onevpnfresh.Arrays.MenuArray;
import com.bravaro.onevpnfresh.Arrays.ServersArray;
import com.bravaro.onevpnfresh.Database.SqliteDataHelper;
import com.bravaro.onevpnfresh.R;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Global {

    public static int initIndex = 0;
    public static int clickedMenuIndex = 0;
    public static boolean isBackFunctionally = false;
    public static boolean isAnimatedSwitching = true;
    public static String pID = "";
    public static String StatusCode;
    public static int isSend = 0;
    public static int enable_key = 0;
    public static int toggle_key = 1;
    public static int shipping_click_index = 0;
    public static int tap_one, tap_two, tap_third = 0;
    /**
     * Base address for server calls. GetGlobalDate appends "/date.php" and reads this field at
     * call time, so a later assignment redirects the next request.
     */
    public static String Base_URL = "http://ws2.service.example";
    public static String device_back_tag = "";
    public static int slideMenuWidth = 100;
    public static String remaining_days, new_date, expiry_date_txt;
    public static String total_days;
    /**
     * Created lazily by GetGlobalDate from the first Context it receives, then reused for later
     * requests.
     */
    public static RequestQueue get_queue;
    /**
     * Theme passed to each AlertDialog built in this class.
     */
    public static int dialog_theme = AlertDialog.THEME_HOLO_LIGHT;

    public static int deviceHeight = 1280;
    public static int deviceWidth = 720;
    public static String user_id = "", current_location = "", User_name;
    public static SqliteDataHelper database;

    public static String controllerName = "";
    /**
     * A Handler built without a looper argument binds to the looper of the thread that first
     * initialises Global.
     */
    public static Handler delay_handler = new Handler();
    public static int time = 2000;
    public static boolean isFromThankyou = false;
    public static boolean isFingerGestureEnable, gotoHome;
    public static StringBuilder logsShow = new StringBuilder();
    public static SlideMenuViewController mController;
    public static boolean useFontFotViews = true;
    public static KProgressHUD mKProgressHUD;
    public static PreferencesHandler preferencesHandler = new PreferencesHandler();
    public static GetterSetter getterSetter = new GetterSetter();
    public static JSONObject jsonObject = null, app_db = null;
    public static JSONArray jsonArray = null;
    public static int maxTextSize = 20, maxHeadingTextSize = 26, minTextSize = 6;
    public static String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    /**
     * Requires an http, https, ftp or file scheme followed by "://". The last character must come
     * from the final class, so a URL ending in '.', ',', ';', '!', ':' or '?' fails the pattern.
     */
    public static String urlPattern = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
    /**
     * Opening and closing HTML font tags that colour the enclosed text red; the green pair below
     * works the same way.
     */
    public static String span_red_start = "<font color=#fd2020>";
    public static String span_red_end = "</font>";
    public static String span_green_start = "<font color=#a7f633>";
    public static String span_green_end = "</font>";
    //IP Locator
    public static String IP_Loc = "https://webservice.lookup.example/liveip.php";
    public static String recent_servers = "recent_servers.txt";
    public static String base_url = "base_url.txt";
    /**
     * Holds the same name as filtered_server_list, so both refer to one file.
     */
    public static String fastest_servers_list = "filtered_server_list";
    public static String user_login = "user_login.txt";
    public static String filtered_server_list = "filtered_server_list";
    public static String flag_image_FilePath = "file:///android_asset/flags/";
    public static Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://billing.service.example/"));
    /**
     * language_id is the key getLanguage uses to pick one language's entries out of the language
     * data.
     */
    public static String app_language = "en", language_id = "1", default_language_id = "2";

    //app font
    public static String appFontNameLIGHT = "helveticaneueltsd.ttf";
    /**
     * These initial names last only until ChangeAppFontFromLanguage reassigns all three.
     */
    public static String appFontNameREGULAR = "helveticaneue-bold.ttf";
    public static String appFontNameSemiBold = "open-sans.semibold.ttf";
    public static boolean isUpdateMenu = false, isUserLogin = false, isLanguageChanged = false;
    public static String language_data = "";
    /**
     * Translation map consulted first by keyValue; while it is empty, every lookup falls through
     * to string resources.
     */
    public static JSONObject languageObj = new JSONObject();
    public static ArrayList<ServersArray> serversArray = new ArrayList<ServersArray>();
    public static ArrayList<BaseURLArray> baseURLArray = new ArrayList<BaseURLArray>();
    public static ArrayList<MenuArray> menu_items = new ArrayList<MenuArray>();

    public static JSONObject signupJson = new JSONObject();

    // logs the value in chunks of 2048 characters
    static public void ShowLog(String value) {
        // A 5000-character value logs three lines covering characters 0-2048, 2048-4096 and
        // 4096-5000. An empty value logs nothing.
        for (int start = 0; start < value.length(); start += 2048) {
            Log.d(controllerName, controllerName + "-" + value.substring(start, Math.min(value.length(), start + 2048)));
        }
    }

    // this is used to hide Key board programmatically..
    static public void HideKeyBoard(Context mContext, View v) {
        try {
            // Any failure here, such as a null view, is caught and printed, so hiding the keyboard
            // never throws to the caller.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Internet connectivity check
    static public boolean CheckInternetConnectivity(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network counts as present only when an active network exists and reports both
        // available and connected. Otherwise the user sees a dialog and the method returns false.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {

        } else {
            NetworkError(mContext);
            return false;
        }
        return true;
    }

    // network error Alert Dialog
    private static void NetworkError(Context mContext) {
        // The dialog is not cancelable, so only OK closes it. Its text comes straight from string
        // resources rather than through keyValue.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, dialog_theme);
        dialog.setCancelable(false);
        dialog.setMessage(R.string.lbl_network_error);
        dialog.setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    static public void ShowAlertMessage(Context context, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, dialog_theme);
        dialog.setCancelable(true);
        dialog.setMessage(message);
        // The button label goes through keyValue, so it follows the current language and falls
        // back to a string resource or the literal "ok".
        dialog.setPositiveButton(keyValue(context, "ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    static public String ReadFileFromAppCache(Context Mcontext, String filepath) {
        // Reads from the same files directory that StoreFileToAppCache writes to.
        File cacheFile = new File(Mcontext.getFilesDir() + "/" + filepath);
        String data = "";
        StringBuffer datax = new StringBuffer("");
        try {
            FileInputStream fIn = new FileInputStream(cacheFile);
            int i;
            // Casting each byte to a char works because StoreFileToAppCache stores URL-encoded
            // text, which is pure ASCII.
            while ((i = fIn.read()) != -1) {
                datax.append((char) i);
            }
            fIn.close();
        } catch (FileNotFoundException e) {
            // A missing file leaves the buffer empty, and the decode below then sets data to an
            // empty string, so callers receive "" in that case.
            data = "null";
        } catch (IOException e) {
        }
        try {
            // Reverses the encoding applied on write, turning '+' back into spaces and %XX
            // sequences into UTF-8 characters.
            data = java.net.URLDecoder.decode(datax.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return data;
    }

    public static String capitalize(String str) {
        // Upper-cases only the first character, so "vpn server" becomes "Vpn server". An empty
        // string throws StringIndexOutOfBoundsException from charAt.
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    //date to timeStamp
    public static long DateintoTime(Context mContext, String dates) {
        // Parses in the device's default time zone, so the result is local midnight of that day in
        // epoch milliseconds. A parse failure returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        try {
            date = sdf.parse(dates);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return date.getTime();
    }

    public static String DateFormatChanger(String dates) {
        // Converts year-month-day text to day-month-year text by parsing with one pattern and
        // formatting with the other.
        SimpleDateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = srcDf.parse(dates);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat destDf = new SimpleDateFormat("dd-MM-yyyy");
        return destDf.format(date);

    }

    /**
     * Get a diff between two dates
     *
     * @param fromDate the oldest date
     * @param toDate   the newest date
     * @param unit     the unit of time of the difference between the dates
     * @return the diff value, in the provided unit
     */
    private static long getUnitBetweenDates(Date fromDate, Date toDate, TimeUnit unit) {
        // The difference is signed: a toDate earlier than fromDate gives a negative value.
        long diffInMillies = toDate.getTime() - fromDate.getTime();
        // TimeUnit.convert truncates toward zero, so 36 hours becomes 1 day and -36 hours becomes
        // -1.
        return unit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    public static long getDaysBetweenDates(String end, String end1) {

        // Both strings use day-month-year. The result is end1 minus end in whole days, or 0 if
        // either string fails to parse.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Date date = null;
        Date date1 = null;
        long days = 0;
        try {
            date = format.parse(end);
            date1 = format.parse(end1);
            days = getUnitBetweenDates(date, date1, TimeUnit.DAYS);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return days;
    }

    public static void GetGlobalDate(final Context context) {

        if (get_queue == null) {
            get_queue = Volley.newRequestQueue(context);
        }
        // The request is asynchronous: the date is stored only when the response arrives, so code
        // reading it right after this call may still see the previous value.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Global.Base_URL + "/date.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw response body is saved as it is, with no parsing or checking.
                        new PreferencesHandler(context).setCurrentDate(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error.Response", String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sends a single parameter whose name and value are both empty.
                params.put("", "");
                return params;
            }
        };
        get_queue.add(stringRequest);


    }

    static public void StoreFileToAppCache(Context mContext, String data, String filepath) {
        ShowLog("StoreFileToAppCache = " + filepath);
        String result = "";
        try {
            try {
                // URL-encoding keeps the stored file ASCII-only, which ReadFileFromAppCache
                // depends on when it reads one byte per character.
                result = java.net.URLEncoder.encode(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            File check = new File(mContext.getFilesDir() + "/" + filepath);
            // Append is false, so each call replaces the whole file; opening the stream creates
            // the file if it is absent.
            FileOutputStream fOut = new FileOutputStream(check, false);
            if (check.exists())
            {
                fOut.write(result.getBytes());
                fOut.flush();
                fOut.close();
            } else {
                System.out.println("This file is not exist");
            }
        } catch (Exception e) {
            ShowLog("StoreFileToAppCache-error = " + e.getMessage());
        }
    }

    // Convert px to dp
    public static int PxToDp(int px) {
        // Divides by the system display density and truncates: at density 2.0, 45 px gives 22.5,
        // stored as 22 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    // Convert dp to px
    public static int dpToPx(int dp) {
        // At density 1.5, 10 dp gives 15 px; at 0.75 it gives 7.5, truncated to 7.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    // Round to the nearest whole number
    public static int roundValue(float val) {
        int iPart;
        float fPart;
        // Adding 0.5 and flooring rounds to the nearest integer. For 2.7, shifted is 3.2 and fPart
        // is about 0.2, so the method returns 3. For 2.3, shifted is 2.8, so it returns 2.
        float shifted = val + 0.5f;
        iPart = (int) Math.floor(shifted);
        fPart = shifted - iPart;

        // fPart lies in [0, 1), so this test holds only when shifted is whole, meaning val ends in
        // exactly .5. The truncated val is then returned, so 2.5 gives 2.
        if (fPart % 2 == 0)
            return (int) val;
        else
            return iPart;
    }

    // Request garbage collection
    public static void ReleaseMemoryOnDestory() {
        try {
            // Both calls only request a collection, and the runtime is free to ignore them.
            System.gc();
        } catch (Exception e) {
        }
        try {
            Runtime.getRuntime().gc();
        } catch (Exception e) {
        }
    }

    // Request garbage collection
    public static void ReleaseMemoryOnBackButton() {
        try {
            System.gc();
        } catch (Exception e) {
        }
        try {
            Runtime.getRuntime().gc();
        } catch (Exception e) {
        }
    }

    public static void RecycleBitmap(Bitmap bitmap) {
        try {
            // A null bitmap makes isRecycled throw a NullPointerException, which the empty catch
            // swallows, so null is silently ignored.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
    }

    public static void ChangeAppFontFromLanguage() {
        // Both branches assign the same Open Sans names, so after this call the fonts do not
        // depend on app_language.
        if (app_language.equalsIgnoreCase("en")) {
            appFontNameLIGHT = "open-sans.light.ttf";
            appFontNameSemiBold = "open-sans.semibold.ttf";
            appFontNameREGULAR = "open-sans.regular.ttf";
        } else {
            appFontNameLIGHT = "open-sans.light.ttf";
            appFontNameSemiBold = "open-sans.semibold.ttf";
            appFontNameREGULAR = "open-sans.regular.ttf";
        }
    }

    public static void SetView(Context mContext, Button view, boolean isRegularFont) {
        if (useFontFotViews) {
            // The light face is the default, and isRegularFont switches to the regular one.
            String fontName = appFontNameLIGHT;
            if (isRegularFont) {
                fontName = appFontNameREGULAR;
            }
            // A new Typeface is loaded from the assets on every call.
            Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), fontName);
            view.setTypeface(typeFace);
        }
    }

    public static void SetView(Context mContext, TextView view, boolean isRegularFont, boolean isSemiBold) {
        if (useFontFotViews) {
            String fontName = appFontNameLIGHT;
            // The regular face wins when both flags are true; semibold applies only when
            // isRegularFont is false.
            if (isRegularFont) {
                fontName = appFontNameREGULAR;
            } else if (isSemiBold) {
                fontName = appFontNameSemiBold;
            }
            Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), fontName);
            view.setTypeface(typeFace);
        }
    }

    public static void SetView(Context mContext, EditText view, boolean isRegularFont) {
        if (useFontFotViews) {
            String fontName = appFontNameLIGHT;
            if (isRegularFont) {
                fontName = appFontNameREGULAR;
            }
            Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), fontName);
            view.setTypeface(typeFace);
        }
    }

    public static boolean SMSVerificationAlert(Context mContext) {

        boolean is_sms_verify = false;

        // With no user id (empty or the text "null"), the method returns false without reading the
        // profile.
        if (user_id.equalsIgnoreCase("") || user_id.equalsIgnoreCase("null")) {
            is_sms_verify = false;
        } else {
            String profileData = ReadFileFromAppCache(mContext, "profile_data");
            ShowLog("SMSVerificationAlert-profile_data = " + profileData);
            try {
                JSONObject jsonObj = new JSONObject(profileData);
                // The key is searched in the whole serialized text, so it can match inside a
                // value. If the field itself is absent, getString throws and the catch leaves the
                // result false.
                if (jsonObj.toString().contains("number_verified")) {
                    ShowLog("SMSVerificationAlert-contains = " + "number_verified");

                    String number_verified = jsonObj.getString("number_verified");
                    // Only a value of "n", in any case, gives true. "y", any other value, a
                    // missing profile file (its empty text fails to parse) or malformed JSON all
                    // give false.
                    is_sms_verify = number_verified.toLowerCase().equalsIgnoreCase("n");
                    ShowLog("SMSVerificationAlert-is_sms_verify = " + is_sms_verify + " , key = " + "number_verified");
                }
            } catch (Exception e) {
                ShowLog("SMSVerificationAlert-is_sms_verify-error = " + e.getMessage());
            }
        }
        return is_sms_verify;
    }

    public static void FragmentBackButtonClick(Activity activity) {
        Log.e("back_frag", Global.device_back_tag);
        // Pops every entry down to and including the most recent one named with the current
        // device_back_tag, on the activity's framework fragment manager.
        activity.getFragmentManager().popBackStack(Global.device_back_tag,
                android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static JSONObject getLanguage(String data) {
        ShowLog("language_id = " + language_id + " . getLanguage = " + data);
        JSONObject json = new JSONObject();

        // Empty input or the literal "null" yields an empty map. A parse error or a missing
        // language_id entry does too, through the empty catch.
        if (data.equalsIgnoreCase("") || data.equalsIgnoreCase("null")) {
            json = new JSONObject();
        } else {
            try {
                JSONObject languageDatas = new JSONObject(data);
                // The value under language_id is read as a string and parsed again, so each
                // language entry holds its own object of key-to-text pairs.
                json = new JSONObject(languageDatas.getString(language_id));
            } catch (Exception e) {
            }
        }
        ShowLog("selectedLanguege = " + json.toString());
        return json;
    }

    public static String keyValue(Context mContext, String key) {
        // Lookup order: a translation from languageObj, then a string resource with the same name,
        // then the key itself.
        String text = key;
        try {
            text = languageObj.getString(key);
        } catch (Exception e) {
            text = getResponseMessage(mContext, key);
        }
        // Covers both an empty translation and a missing resource, since getResponseMessage
        // returns "" for the latter. So keyValue(ctx, "ok") with neither available returns "ok".
        if (text.equalsIgnoreCase("")) {
            text = key;
        }
        return text;
    }

    public static void changeFragment(Context mContext, Fragment fragment) {
        // The context must be a FragmentActivity, otherwise this cast throws ClassCastException.
        FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout);
        ft.replace(R.id.content_frame, fragment);
        // The back-stack entry takes whatever value device_back_tag holds at this moment, so
        // popping by that name undoes this transaction.
        ft.addToBackStack(device_back_tag);
        ft.commit();
    }

    public static void changeSpecificFragment(Context mContext, Fragment fragment) {
        FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
        // Same as changeFragment, but without the fade animations.
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack(device_back_tag);
        ft.commit();
    }

    public static String getResponseMessage(Context mContext, String msg) {

        // If the lookup throws, the original msg is returned unchanged.
        try {
            int nameId = mContext.getResources().getIdentifier(msg, "string", mContext.getPackageName());
            // An identifier of 0 means the app's package has no string resource by that name, and
            // the method then returns "".
            if (nameId != 0) {
                msg = mContext.getResources().getString(nameId);
            } else {
                msg = "";
            }
        } catch (Exception e) {
        }
        return msg;
    }

    public static void changeActivity(Context context, Activity activity) {
        Intent intent = new Intent();
        // Only the activity's class is used. If an instance of that class is already in the task,
        // the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, activity.getClass());
        context.startActivity(intent);
    }


    public static void savedatatostorage(Context context, String data, String filename) {
        OutputStreamWriter outputStreamWriter = null;
        try {
            // MODE_PRIVATE without append replaces any earlier file of that name in the app's
            // files directory.
            outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Writes raw text plus a trailing newline, not URL-encoded. Reading it back through
            // ReadFileFromAppCache would decode any '+' or %XX sequences it contains.
            outputStreamWriter.write(data);
            outputStreamWriter.write('\n');
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void OpenKeybord(Context mContext, EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made explicitly by the user, so the input method
        // may decline to show the keyboard.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

}
