/*
 * Sends a POST with a caller-supplied body on a background thread and returns the response text to
 * a callback on the thread that created the object. The worker joins the response lines into
 * returnJson. After success, or after a caught protocol or I/O error, it sends message 1 to
 * ResponseHandler, which calls onServiceResponse. SetDetails separately turns a flat JSON object
 * into form fields on a given HttpPost.
 */
package com.bravaro.onevpnfresh.GerneralClasses;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServicesPostData {

    /**
     * Stays empty when the request fails with a protocol or I/O error, so the callback then
     * receives "".
     */
    public String returnJson = "";
    private myCallback mCallback;
    private HttpClient httpClient;

    /**
     * PostJson is sent as the raw UTF-8 body while the Content-Type says form-urlencoded, so the
     * caller has to format it the way the server expects.
     */
    public WebServicesPostData(Context con, final String link, final String PostJson, final int JsonLength, myCallback mCallBackData) {
        returnJson = "";
        mCallback = mCallBackData;
        Log.e("post", PostJson.toString());
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    httpClient = new CustomHttpClient();
                    HttpPost httppost = new HttpPost(link);
                    httppost.setEntity(new StringEntity(PostJson, "UTF8"));
                    httppost.setHeader("Accept", "application/json");
                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                    HttpResponse response = httpClient.execute(httppost);
                    // The status line goes into a shared field in Global, so posts that finish
                    // close together overwrite each other's value.
                    Global.StatusCode = response.getStatusLine().toString();
                    Log.d("status", Global.StatusCode);
                    BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    String output;
                    StringBuffer sb = new StringBuffer();
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }
                    returnJson = sb.toString();
                    Log.d("returnJson", "returnJson = " + returnJson);
                    try {
                        // Each request builds its own CustomHttpClient, so shutting its connection
                        // manager down after the read releases only that client's connections;
                        // errors here are only logged.
                        httpClient.getConnectionManager().shutdown();
                    } catch (Exception e) {
                        Log.e("service_error1", String.valueOf(e.getMessage()));
                    }
                    try {
                        httpClient.getConnectionManager().closeExpiredConnections();
                    } catch (Exception e) {
                        Log.e("service_error2", String.valueOf(e.getMessage()));
                    }
                } catch (ClientProtocolException e) {
                    Log.e("service_error3", String.valueOf(e.getMessage()));
                } catch (IOException e) {
                    Log.e("service_error4", String.valueOf(e.getMessage()));
                }
                // Sent after either caught exception too, so the callback runs with whatever
                // returnJson holds at that point.
                Message msg = new Message();
                msg.what = 1;
                ResponseHandler.sendMessage(msg);
            }
        };
        Thread thread = new Thread(null, runnable, "thread");
        thread.start();
    }

    /**
     * Turns each top-level key of JsonData into a form pair with its value as a string, so
     * {"id":5,"name":"a b"} gives the entity id=5&name=a+b. JsonLength only sets the list's
     * starting capacity, and a parse error leaves the post's entity unchanged.
     */
    public void SetDetails(HttpPost httppost, String JsonData, int JsonLength) {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(JsonLength);

            JSONObject jsonPostValue = new JSONObject(JsonData);
            Iterator iterator = jsonPostValue.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String value = jsonPostValue.optString(key);
                params.add(new BasicNameValuePair(key, value));
            }
            httppost.setEntity(new UrlEncodedFormEntity(params));
        } catch (Exception e) {
        }
    }

    public Handler ResponseHandler = new Handler() {
        // Runs on the Looper of the thread that created the instance; exceptions thrown by the
        // callback are caught and dropped.
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    mCallback.onServiceResponse(returnJson);
                } catch (Exception e) {
                }
                super.handleMessage(msg);
            }
        }
    };

    public interface myCallback {
        void onServiceResponse(String result) throws JSONException;
    }
}
