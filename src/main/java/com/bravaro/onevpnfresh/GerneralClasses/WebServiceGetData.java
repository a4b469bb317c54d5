/*
 * Fetches text responses from a web service on a background thread and hands them to a caller's
 * callback on the thread that built the object. The first constructor turns a request string into
 * a GET link under base_url, and the second fetches a full URI as given. The third posts a
 * multipart upload through Ion with a progress dialog, and hands the work to the first when no
 * file is passed. Each worker stores its result in responseJson and sends message 1 to one of two
 * Handlers, which turn the qMark marker back into "?", log the data object's keys and call
 * onServiceResponse.
 */
package com.bravaro.onevpnfresh.GerneralClasses;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceGetData {
    /**
     * Shared by all instances: every constructor resets it and message to empty, so a new request
     * clears whatever an earlier one left.
     */
    public static String response = "";
    public static String message = "";
    /**
     * Read only when the upload constructor builds its progress dialog, where it decides whether
     * back-press cancels the upload.
     */
    public boolean isAlertCancelable = false;


    /**
     * Upload progress dialog; it stays null when the calling screen shows its own loader, which is
     * why the progress callback checks it before updating.
     */
    ProgressDialog cancelDialog;
    private Context backup_con;
    /**
     * Request string before encoding or space escaping; the retry button and the no-file upload
     * path pass it back to the first constructor.
     */
    private String backup_request = "";
    /*Callback*/
    private myCallback mCallback;
    /*boolean for encryption*/
    private boolean isEncryption = false;
    /**
     * Created only on the encryption paths; the upload callback decrypts with this same instance.
     */
    private ApiCrypter apiCrypter;
    /**
     * base_url and fileUploadLink are built from domain_path once, when the class initialises, so
     * changing domain_path afterwards does not change them.
     */
    public static String domain_path = "http://webservice-host.example/";
    public static String base_url = domain_path + "Webservices/";
    /**
     * Written by the worker thread or the Ion callback and read by the handlers once message 1
     * arrives; an empty string marks a failed request and, in ResponseHandler, brings up the retry
     * alert.
     */
    public String responseJson = "";
    /*boolean for authentication*/
    private boolean isAuthentication = false;
    private String auth_username = "YOUR_AUTH_USERNAME";
    private String auth_password = "YOUR_AUTH_PASSWORD";
    /**
     * Full URL the worker opens; the Runnable reads this field, so it has to be set before
     * thread.start().
     */
    private String link = "" ;
    /**
     * Opened by the worker thread; ResponseHandlerFileDownload disconnects it after the body has
     * been read.
     */
    private HttpURLConnection connection;

    /**
     * Builds a GET link by appending the request to base_url and reads the whole body on a new
     * thread. With encryption on, the request becomes its UTF-8 bytes, then Base64, then encrypted
     * bytes written as hex; otherwise only spaces are escaped. Lines are joined with no separator,
     * so a body of the two lines "a" and "b" becomes "ab". Any exception leaves responseJson
     * empty.
     */
    public WebServiceGetData(Context con, String request, myCallback mCallBackData) {
        backup_con = con;
        backup_request = request;
        mCallback = mCallBackData;
        response = "";
        message = "";
        Global.ShowLog("request = " + request);
        try {
            connection.disconnect();
        } catch (Exception e) {
        }
        if (isEncryption) {
            apiCrypter = new ApiCrypter();
            try {
                request = ApiCrypter.bytesToHex(
                        apiCrypter.encrypt(Base64.encodeToString(request.getBytes("UTF-8"), Base64.DEFAULT))
                );
            } catch (Exception e) {
            }
        } else {
            // Only spaces are escaped: "get user" becomes "get%20user", while other reserved
            // characters go into the URL unchanged.
            if (request.contains(" ")) {
                request = request.replaceAll(" ", "%20");
            }
        }
        link = base_url + request;
        if (isLoaderInController) {
            pBarLoader.setVisibility(View.VISIBLE);
        }
        Global.ShowLog("link = " + this.link);
        responseJson = "";
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    connection = (HttpURLConnection) new URL(link).openConnection();
                    connection.setUseCaches(false);
                    connection.connect();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    connection.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        buffer.append(line);
                    }
                    in.close();
                    responseJson = buffer.toString();
                    Log.d("responseJson", responseJson.toString());
                } catch (Exception e) {
                    Log.e("error", String.valueOf(e.getMessage()));
                    responseJson = "";
                }
                // The message is sent after the catch as well, so a failed read still reaches the
                // handler and can offer the retry alert.
                Message msg = new Message();
                msg.what = 1;
                ResponseHandler.sendMessage(msg);
            }
        };
        // Network I/O runs off the calling thread; the result comes back only through the Handler,
        // which runs on the Looper of the thread that created this object.
        Thread thread = new Thread(null, runnable, "thread");
        thread.start();
    }

    /**
     * Fetches uri exactly as given, with no base_url prefix, escaping or encryption, and reports
     * through ResponseHandlerFileDownload, which shows no retry alert, so a failed fetch reaches
     * the callback as an empty string.
     */
    public WebServiceGetData(Context con, String uri, myCallback mCallBackData, boolean alertCancelable) {
        backup_con = con;
        backup_request = link;
        mCallback = mCallBackData;
        this.isAlertCancelable = alertCancelable;
        response = "";
        message = "";
        link = uri;
        Global.ShowLog("link = " + link);
        responseJson = "";
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    connection = (HttpURLConnection) new URL(link).openConnection();
                    connection.setUseCaches(false);
                    connection.connect();
                    connection.getContentLength();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    connection.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        buffer.append(line);
                    }
                    in.close();
                    responseJson = buffer.toString();
                    // Only the "alerts" value is logged; a body that contains the word but is not
                    // a JSON object with that key is passed over by the inner catch.
                    if (responseJson.contains("alerts")) {
                        try {
                            Global.ShowLog("alerts = " + (new JSONObject(responseJson).getString("alerts")));
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    responseJson = "";
                }
                Message msg = new Message();
                msg.what = 1;
                ResponseHandlerFileDownload.sendMessage(msg);

            }
        };

        Thread thread = new Thread(null, runnable, "thread");
        thread.start();
    }

    /*Boolean for check loader status*/
    private boolean isLoaderInController = false;
    /*Progress bar used as loader*/
    private ProgressBar pBarLoader;
    /*Progress dialog for Loader requests*/
    private ProgressDialog customLoader;

    /*Constructor for file upload requests*/
    public WebServiceGetData(Context con, String request, myCallback mCallBackData, boolean loader, ProgressBar pBarLoader, File uploadFile, String fileKey, boolean alertCancelable) {
        backup_con = con;
        backup_request = request;
        mCallback = mCallBackData;
        isLoaderInController = loader;
        this.pBarLoader = pBarLoader;
        this.backup_uploadFile = uploadFile;
        this.backup_fileKey = fileKey;
        this.isAlertCancelable = alertCancelable;
        response = "";
        message = "";
        Global.ShowLog("request = " + request);
        Global.ShowLog("fileKey = " + fileKey);
        Global.ShowLog("fileUploadLink = " + fileUploadLink);
        try {
            connection.disconnect();
        } catch (Exception e) {
        }
        /*If upload file is found, than call upload library otherwise call normal request*/
        if (backup_uploadFile == null) {
            // With no file, the work goes to a separate instance built by the first constructor;
            // this instance's handlers and dialogs are then left unused.
            new WebServiceGetData(backup_con, backup_request, mCallback);
        } else {
            if (isLoaderInController) {
                pBarLoader.setVisibility(View.VISIBLE);
            } else {
                if (isEncryption) {
                    apiCrypter = new ApiCrypter();
                    try {
                        request = ApiCrypter.bytesToHex(
                                apiCrypter.encrypt(Base64.encodeToString(request.getBytes("UTF-8"), Base64.DEFAULT))
                        );
                    } catch (Exception e) {
                    }
                }
                Global.ShowLog("request = " + request);
                cancelDialog = new ProgressDialog(backup_con, Global.dialog_theme);
                cancelDialog.setCanceledOnTouchOutside(false);
                cancelDialog.setCancelable(isAlertCancelable);
                cancelDialog.setMessage(Global.keyValue(con, "please_wait"));
                cancelDialog.setMax(100);
                cancelDialog.setIndeterminate(false);
                cancelDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                cancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CancelUpload();
                    }
                });
                // The two numbers are the dialog's progress and max, which onProgress sets in
                // kilobytes, so 300 of 1200 KB shows as "300 KB / 1200 KB".
                cancelDialog.setProgressNumberFormat("%1d KB / %2d KB");
                cancelDialog.show();
            }
            responseJson = "";
            // The timeout is 2000 * 1000 ms, about 33 minutes, and the Authorization header is
            // Basic with Base64 of "username:password" and no line wrapping.
            Builders.Any.M mUpload = Ion.with(backup_con).load(fileUploadLink)
                    .setTimeout(2000 * 1000)
                    .addHeader("Authorization", "Basic " + Base64.encodeToString((auth_username + ":" + auth_password).getBytes(), Base64.NO_WRAP))
                    .uploadProgressHandler(new ProgressCallback() {
                        @Override
                        public void onProgress(long uploaded, long total) {
                            // The long is cast to int before the division, and the division
                            // truncates to whole kilobytes: 1,536,000 bytes gives 1500 and 1023
                            // bytes gives 0.
                            int totalKb = (int) total / 1024;
                            int uploadedKb = (int) uploaded / 1024;
                            /*with the loader in the calling screen there is no progress dialog*/
                            if (cancelDialog != null) {
                                cancelDialog.setMax(totalKb);
                                cancelDialog.setProgress(uploadedKb);
                            }
                        }
                    })
                    .setMultipartParameter("request", request)
                    .setMultipartFile(fileKey, uploadFile);
            // The Future is kept in uploading so CancelUpload can stop the transfer from the
            // dialog's cancel listener.
            uploading = mUpload.setMultipartParameter("android", "1").asString().setCallback(
                    new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            /*a failed or cancelled upload has no result: an empty answer offers the retry*/
                            responseJson = result != null ? result : "";
                            if (isEncryption) {
                                try {
                                    /*if result contain spaces than remove spaces*/
                                    if (responseJson.contains(" ")) {
                                        Global.ShowLog("contain spaces");
                                        responseJson = responseJson.replaceAll(" ", "");
                                    }
                                    /*if result contain new lines than remove new lines*/
                                    if (responseJson.contains("\n")) {
                                        Global.ShowLog("contain new lines");
                                        responseJson = responseJson.replaceAll("\n", "");
                                    }
                                    // Reverses the request encoding: decrypt, read as UTF-8,
                                    // URL-decode, Base64-decode, then read as UTF-8 text; if any
                                    // step throws, responseJson keeps the stripped ciphertext.
                                    byte[] valueDecoded = Base64.decode(URLDecoder.decode(new String(apiCrypter.decrypt(responseJson),
                                            "UTF-8"), "UTF-8"), Base64.DEFAULT);
                                    responseJson = new String(valueDecoded, "UTF-8");
                                } catch (Exception e1) {
                                    Global.ShowLog("resp_error = " + e1.getMessage());
                                }
                            }
                            Message msg = new Message();
                            msg.what = 1;
                            // The Ion callback posts to ResponseHandler as well, so uploads get
                            // the same dismiss, retry and callback handling as GET requests.
                            ResponseHandler.sendMessage(msg);
                        }
                    }
            );
        }
    }

    /*Call back interface*/
    public interface myCallback {
        public abstract void onServiceResponse(String result) throws JSONException;
    }

    /*Handler for response receive in normal request*/
    public Handler ResponseHandler = new Handler() {
        // Hides the caller's loader or dismisses the dialogs, then either offers a retry for an
        // empty result or passes the text to the callback; exceptions thrown by the callback are
        // caught and dropped.
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    if (isLoaderInController) {
                        pBarLoader.setVisibility(View.INVISIBLE);
                    } else {
                        try {
                            customLoader.dismiss();
                        } catch (Exception e) {
                        }
                        try {
                            cancelDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    Global.ShowLog("responseJson = (" + responseJson + ")");
                    // An empty result stands for every kind of failure alike; the alert is not
                    // cancelable, so the user has to pick a button.
                    if (responseJson.equalsIgnoreCase("")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(backup_con, Global.dialog_theme);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(Global.keyValue(backup_con, "alert_some_error_occur"));
                        alertDialog.setPositiveButton(Global.keyValue(backup_con, "retry"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The retry goes through the first constructor with
                                // backup_request, so it issues a GET under base_url even when the
                                // failed call was an upload, and the file is not sent again.
                                new WebServiceGetData(backup_con, backup_request, mCallback);
                            }
                        });
                        alertDialog.setNegativeButton(Global.keyValue(backup_con, "cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } else {
                        // Every occurrence of the qMark marker becomes a question mark, so
                        // "a!@qmark@!b" reads "a?b" before parsing and before the callback sees
                        // it.
                        if (responseJson.contains(qMark)) {
                            responseJson = responseJson.replaceAll(qMark, "?");
                        }
                        // Parsing here only logs each key of the "data" object; a body without
                        // that object, or one that is not JSON, skips the logging and still goes
                        // to the callback unchanged.
                        try {
                            JSONObject jsonObject = new JSONObject(responseJson);
                            JSONObject data = jsonObject.getJSONObject("data");
                            Iterator iterator = data.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next().toString();
                                String value = data.optString(key);
                                Global.ShowLog("key: " + key + ", Value: " + value);
                            }
                        } catch (Exception e) {
                        }
                        BreakLogs();
                        mCallback.onServiceResponse(responseJson);
                    }
                } catch (Exception e) {
                }
                super.handleMessage(msg);
            }
        }
    };
    /*Handler for response receive in file download*/
    public Handler ResponseHandlerFileDownload = new Handler() {
        // Unlike ResponseHandler, this has no empty-result check: a failure reaches the callback
        // as "", and the connection is disconnected before the body is processed.
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    customLoader.dismiss();
                    customLoader.dismiss();
                } catch (Exception e) {
                }
                try {
                    Global.ShowLog("responseJson = " + responseJson);
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                    }
                    if (responseJson.contains(qMark)) {
                        responseJson = responseJson.replaceAll(qMark, "?");
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(responseJson);
                        JSONObject data = jsonObject.getJSONObject("data");
                        Iterator iterator = data.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();
                            String value = data.optString(key);
                            Global.ShowLog("key: " + key + ", Value: " + value);
                        }
                    } catch (Exception e) {
                    }
                    BreakLogs();
                    mCallback.onServiceResponse(responseJson);
                } catch (Exception e) {
                }
                super.handleMessage(msg);
            }
        }
    };
    /**
     * Called from the upload dialog's cancel listener, and depends on uploading having been
     * assigned when the upload started.
     */
    void CancelUpload() {
        uploading.cancel();
        uploading = null;
    }
    /*file upload library*/
    private File backup_uploadFile;
    private Future<String> uploading;
    private String backup_fileKey = "";
    /**
     * Same value as base_url, computed once when the class loads; the upload constructor posts to
     * it directly and does not append the request to it.
     */
    public static String fileUploadLink = domain_path + "Webservices/";
    /**
     * replaceAll treats this marker as a regular expression, and it matches literally because none
     * of its characters are special.
     */
    public static String qMark = "!@qmark@!";

    public void BreakLogs() {
        for (int i = 0; i < responseJson.length(); i += 2048) {
        }
    }
}
