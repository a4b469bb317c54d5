/*
 * Start screen: it opens the shared database, makes sure a base URL is stored, refreshes the
 * server list when needed, and after Global.time milliseconds opens the main screen or the log-in
 * screen. The server-list request and the timed switch run independently, so the switch can happen
 * before the list has arrived. The list is then still written through Global.database, which stays
 * set after this screen finishes.
 */
package com.bravaro.onevpnfresh.Activities;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bravaro.onevpnfresh.Database.SqliteDataHelper;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;
import com.bravaro.onevpnfresh.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    private PreferencesHandler preferencesHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        preferencesHandler = new PreferencesHandler(SplashActivity.this);
        // Static, so later screens use the helper created here.
        Global.database = new SqliteDataHelper(SplashActivity.this);

        // The base-URL list starts with Global.Base_URL; log-in posts to the first stored URL.
        if (Global.database.getDataUrlCount() == 0) {
            Global.database.insertDataBaseUrl(Global.Base_URL);
        }
        // Only an empty stored URL is replaced, with the first row's second column; if the cursor
        // has no row, the preference stays empty, and the cursor is closed either way.
        if (preferencesHandler.getBaseUrl().equals("")) {
            Cursor urls = Global.database.getDataUrl();
            if (urls.moveToFirst()) {
                preferencesHandler.setBaseurl(urls.getString(1));
            }
            urls.close();
        }

        Global.GetGlobalDate(SplashActivity.this);

        // The flags are stored as strings, so only the exact text "true" counts; an empty server
        // table forces a fetch as well.
        if (preferencesHandler.getAppFirstTime().equals("true") || preferencesHandler.getIsRefreshServerlist().equals("true")
                || Global.database.getDataServerlistCount() == 0) {
            GetServerList();
        }

        // The route is chosen when the delay ends, not now, so preferences written before then are
        // seen.
        Global.delay_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // "keep me logged in" with a cached log-in skips the log-in screen
                if (preferencesHandler.getIsautocheck().equals("true")
                        && !Global.ReadFileFromAppCache(SplashActivity.this, Global.user_login).equals("")) {
                    Global.changeActivity(SplashActivity.this, new SlideMenuViewController());
                } else {
                    Global.changeActivity(SplashActivity.this, new LoginActivity());
                }
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing removes the splash, so back from the next screen does not return here.
                finish();
            }
        }, Global.time);
    }

    // stores every server of the list as never used: not a favourite, not connected, not pinged
    private void GetServerList() {
        // The queue is created once and reused through Global.get_queue by later requests.
        if (Global.get_queue == null) {
            Global.get_queue = Volley.newRequestQueue(SplashActivity.this);
        }
        // Expects a JSON array of server objects, each holding every key read below.
        JsonArrayRequest serverlist = new JsonArrayRequest(Request.Method.GET, preferencesHandler.getBaseUrl() + "/serverlist.php", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject s = response.getJSONObject(i);
                                // The two "0" values, "not connect" and "ping required" are fixed,
                                // not read from the answer. If any object lacks a key, getString
                                // throws and the loop stops with earlier rows already stored. The
                                // flags then stay "true", so the next start fetches again.
                                Global.database.insertDataServer(s.getString(SqliteDataHelper.SERVER_ID), s.getString(SqliteDataHelper.COUNTRY),
                                        s.getString(SqliteDataHelper.DNS), s.getString(SqliteDataHelper.PORT), s.getString(SqliteDataHelper.PSK),
                                        s.getString(SqliteDataHelper.PPTP), s.getString(SqliteDataHelper.L2TP), s.getString(SqliteDataHelper.TCP),
                                        s.getString(SqliteDataHelper.UDP), s.getString(SqliteDataHelper.OPENCONNECT), s.getString(SqliteDataHelper.IKEV2),
                                        s.getString(SqliteDataHelper.SSTP), s.getString(SqliteDataHelper.P2P), s.getString(SqliteDataHelper.VIDEOSTREAMING),
                                        s.getString(SqliteDataHelper.SECURITY), s.getString(SqliteDataHelper.VOIP), s.getString(SqliteDataHelper.ENABLE),
                                        s.getString(SqliteDataHelper.MAINTMODE), "0", s.getString(SqliteDataHelper.ISO), s.getString(SqliteDataHelper.FREE),
                                        "0", "not connect", "ping required");
                            }
                            preferencesHandler.setAppFirstTime("false");
                            preferencesHandler.setIsRefreshServerlist("false");
                        } catch (JSONException e) {
                            Log.e("serverlist_error", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null message into the text "null".
                Log.e("serverlist_error", String.valueOf(error.getMessage()));
            }
        });
        Global.get_queue.add(serverlist);
    }
}
