/*
 * Sends requests to one PHP web service and returns each reply as a string through a callback.
 * Each constructor starts its own request at once: a GET whose request text is encrypted, a
 * multipart file upload through Ion, or a plain GET of a given link. While the request runs, the
 * code shows a loader, which is either the caller's ProgressBar or a dialog. The reply is written
 * to responseJson off the main thread, then a message with what == 1 goes to a Handler. That
 * Handler hides the loader, offers a retry when the reply is empty (first two paths) and hands the
 * string to the callback.
 */
package com.bravaro.onevpnfresh.GerneralClasses;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.bravaro.onevpnfresh.Animations.ProgressLoaderViewController;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONObject;

public class WebService {

    /**
     * Receives the final reply text. On the GET-of-a-link path it can be called with an empty
     * string when the request failed.
     */
    public interface myCallback {
        void onServiceResponse(String result);
    }

    /**
     * The next three URLs are built once, when the class loads, so assigning domain_path later
     * does not change base_url or fileUploadLink.
     */
    public static String domain_path = "http://webservice.example/";
    public static String message = "";
    public static String base_url = domain_path + "webservices.php?request=";
    public static String fileUploadLink = domain_path + "webservices.php";
    public String responseJson = "";
    /**
     * Every constructor resets this and message to empty, and they are static, so one request
     * clears them for all instances.
     */
    public static String response = "";

    private ApiCrypter apiCrypter;

    private ProgressLoaderViewController customLoader;
    private ProgressDialog cancelDialog;

    public boolean isAlertCancelable = false;

    private myCallback mCallback;
    /**
     * Fixed at true here, so the first two paths always encrypt the request and decrypt the reply.
     */
    private boolean isEncryption = true, isLoaderInController = false;
    private ProgressBar pBarLoader;

    /**
     * Written by the background thread and disconnected by the cancel listeners on the main
     * thread, so it holds whichever request opened a connection last.
     */
    private HttpURLConnection connection;
    private Context backup_con;
    /**
     * Keeps the request as the caller passed it, before encryption, so a retry encrypts it afresh
     * and never twice.
     */
    private String backup_request = "", backup_fileKey = "";
    private File backup_uploadFile;

    /**
     * Replaced with "?" in a reply before the callback sees it. It has no regex metacharacters, so
     * replaceAll matches it literally.
     */
    public static String qMark = "!@qmark@!";
    private boolean isAuthentication = true;
    private String auth_username = "YOUR_AUTH_USERNAME", auth_password = "YOUR_AUTH_PASSWORD";
    private String link = "";
    private Future<String> uploading;

    /**
     * Encrypted GET. The caller gets the reply only through the callback, later, on the thread
     * that built this object.
     */
    public WebService(Context con, String request, myCallback callback, boolean _isLoaderInController, ProgressBar progress_bar, boolean _isAlertCancelable) {
        backup_con = con;
        backup_request = request;
        mCallback = callback;
        isAlertCancelable = _isAlertCancelable;
        response = "";
        message = "";
        isLoaderInController = _isLoaderInController;
        pBarLoader = progress_bar;

        Global.ShowLog("request = " + request);

        try {
            connection.disconnect();
        } catch (Exception e) {
        }

        if (isEncryption) {
            apiCrypter = new ApiCrypter();

            try {
                // Request to cipher: UTF-8 bytes, then Base64 text, then encrypt, then hex, so the
                // value can go in a query string. Any failure is swallowed and the plain request
                // is sent instead.
                String base64 = Base64.encodeToString(request.getBytes("UTF-8"), Base64.DEFAULT);
                byte[] bytes = apiCrypter.encrypt(base64);
                request = ApiCrypter.bytesToHex(bytes);
            } catch (Exception e) {
            }
        } else {
            if (request.contains(" ")) {
                // Only spaces are escaped on this path, so "a b" becomes "a%20b" and the link ends
                // "...webservices.php?request=a%20b&android=1".
                request = request.replaceAll(" ", "%20");
            }
        }

        link = base_url + request + "&android=1";

        // With the loader in the controller, pBarLoader must not be null, because it is shown here
        // and hidden in ResponseHandler.
        if (isLoaderInController) {
            pBarLoader.setVisibility(View.VISIBLE);
        } else {

            try {
                customLoader = new ProgressLoaderViewController(backup_con, Global.dialog_theme);
                customLoader.setCanceledOnTouchOutside(false);
                customLoader.setCancelable(isAlertCancelable);
                // Cancelling the dialog disconnects the shared connection so the blocking read on
                // the worker thread can stop early.
                customLoader.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            connection.disconnect();
                        } catch (Exception e) {
                        }
                    }
                });

                customLoader.show();
            } catch (Exception e) {
            }
        }

        Global.ShowLog("link = " + link);
        responseJson = "";

        // Runs on a new thread because network I/O is not allowed on the main thread. Its only
        // output is responseJson plus the message it posts.
        Runnable task = new Runnable() {
            public void run() {
                boolean received = false;
                try {
                    if (isAuthentication) {
                        // Authenticator.setDefault is process-wide, so these credentials also
                        // answer auth challenges for other HttpURLConnection requests in the app.
                        Authenticator.setDefault(new Authenticator() {
                            @Override
                            protected PasswordAuthentication getPasswordAuthentication() {
                                return new PasswordAuthentication(auth_username, auth_password.toCharArray());
                            }
                        });
                    }
                    URL url = new URL(link);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.connect();
                    // readLine drops line terminators, so a multi-line body is joined with no
                    // separators before it is decrypted or parsed.
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = bReader.readLine()) != null) {
                        sb.append(line);
                    }
                    bReader.close();
                    responseJson = sb.toString();
                    received = true;
                } catch (Exception e) {
                    responseJson = "";
                }

                // a failed decryption leaves no response
                if (received) {
                    try {
                        if (isEncryption) {
                            // The encryption steps run in reverse: decrypt, URL-decode, then
                            // Base64-decode to get the JSON text.
                            responseJson = new String(apiCrypter.decrypt(responseJson), "UTF-8");
                            responseJson = URLDecoder.decode(responseJson, "UTF-8");
                            Global.ShowLog("res = " + responseJson);
                            byte[] decoded = Base64.decode(responseJson.getBytes(), Base64.DEFAULT);
                            responseJson = new String(decoded, "UTF-8");
                        }
                    } catch (Exception e) {
                        responseJson = "";
                    }
                }

                // The reply is only handed over through ResponseHandler, so UI work happens on the
                // Handler's thread and not here.
                Message msg = new Message();
                msg.what = 1;
                ResponseHandler.sendMessage(msg);
            }
        };

        Thread thread = new Thread(null, task, "thread");
        thread.start();
    }

    /**
     * Instance fields are initialised before the constructor body runs, so this Handler exists
     * before the worker can post to it. With no Looper argument it binds to the constructing
     * thread's Looper.
     */
    public Handler ResponseHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {

                    // Hides whichever loader this path showed. The dialog dismissals are wrapped
                    // because the dialog that was not used is null.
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

                    // An empty reply covers a failed connection, a failed decryption and an empty
                    // body alike. The user can retry or cancel, and the callback is not called.
                    if (responseJson.equalsIgnoreCase("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(backup_con, Global.dialog_theme);

                        builder.setCancelable(false);
                        builder.setMessage(Global.keyValue(backup_con, "alert_some_error_occur"));
                        builder.setPositiveButton(Global.keyValue(backup_con, "retry"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The retry is a whole new instance with the same callback and
                                // loader choice. This instance just falls out of use.
                                new WebService(backup_con, backup_request, mCallback, isLoaderInController, pBarLoader, isAlertCancelable);
                            }
                        });

                        builder.setNegativeButton(Global.keyValue(backup_con, "cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    } else {

                        if (responseJson.contains(qMark))
                            responseJson = responseJson.replaceAll(qMark, "?");

                        try {
                            // Only logs the keys under "data". A reply without that object still
                            // reaches the callback unchanged.
                            JSONObject jObj = new JSONObject(responseJson).getJSONObject("data");
                            Iterator<String> iter = jObj.keys();

                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = jObj.optString(key);
                                Global.ShowLog("key: " + key + ", Value: " + value);
                            }
                        } catch (Exception e) {
                        }

                        BreakLogs();
                        // The callback gets the decrypted text with qMark already restored.
                        mCallback.onServiceResponse(responseJson);
                    }
                } catch (Exception e) {
                }
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Multipart upload of uploadFile under the field name key. The request text goes along as the
     * "request" part.
     */
    public WebService(Context con, String request, myCallback callback, boolean _isLoaderInController, ProgressBar progress_bar, File uploadFile, String key, boolean _isAlertCancelable) {
        backup_con = con;
        backup_request = request;
        mCallback = callback;
        isLoaderInController = _isLoaderInController;
        pBarLoader = progress_bar;
        backup_uploadFile = uploadFile;
        backup_fileKey = key;
        isAlertCancelable = _isAlertCancelable;
        response = "";
        message = "";

        Global.ShowLog("request = " + request);
        Global.ShowLog("fileKey = " + backup_fileKey);
        Global.ShowLog("fileUploadLink = " + fileUploadLink);

        try {
            connection.disconnect();
        } catch (Exception e) {
        }

        if (backup_uploadFile == null) {
            // With no file, the work goes to the plain GET constructor and this instance shows
            // nothing and sends nothing.
            new WebService(backup_con, backup_request, mCallback, isLoaderInController, pBarLoader, isAlertCancelable);
        } else {
            // The request is encrypted whichever loader shows, as the reply is always decrypted.
            if (isEncryption) {
                apiCrypter = new ApiCrypter();

                try {
                    String base64 = Base64.encodeToString(request.getBytes("UTF-8"), Base64.DEFAULT);
                    byte[] bytes = apiCrypter.encrypt(base64);
                    request = ApiCrypter.bytesToHex(bytes);
                } catch (Exception e) {
                }
            }

            Global.ShowLog("request = " + request);

            if (isLoaderInController) {
                pBarLoader.setVisibility(View.VISIBLE);
            } else {
                // A horizontal progress dialog, with its maximum and progress reset in KB by the
                // upload callback. Cancelling it aborts the Ion request.
                cancelDialog = new ProgressDialog(backup_con, Global.dialog_theme);
                cancelDialog.setCanceledOnTouchOutside(false);
                cancelDialog.setCancelable(isAlertCancelable);
                cancelDialog.setMessage(Global.keyValue(backup_con, "please_wait"));
                cancelDialog.setMax(100);
                cancelDialog.setIndeterminate(false);
                cancelDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                cancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CancelUpload();
                    }
                });
                // ProgressDialog fills the two numbers with progress and max, e.g. "512 KB / 3072
                // KB".
                cancelDialog.setProgressNumberFormat("%1d KB / %2d KB");
                cancelDialog.show();
            }

            responseJson = "";

            // Credentials are sent as an HTTP Basic header here rather than through the
            // Authenticator. NO_WRAP keeps a line break out of the header value.
            String usrPssw = auth_username + ":" + auth_password;
            byte[] usrPsswBytes = usrPssw.getBytes();
            String encodedUsrPssCode = Base64.encodeToString(usrPsswBytes, Base64.NO_WRAP);

            // Ion runs the upload asynchronously and keeps the Future so CancelUpload can abort
            // it. The timeout is (1000*1000)*2 = 2,000,000 ms, about 33 minutes.
            uploading = Ion.with(backup_con).load(fileUploadLink)
                    .setTimeout((1000 * 1000) * 2)
                    .addHeader("Authorization", "Basic " + encodedUsrPssCode)
                    .uploadProgressHandler(new ProgressCallback() {
                        @Override
                        public void onProgress(long uploaded, long total) {
                            // The cast applies before the division, e.g. total 3,145,728 bytes
                            // gives 3072 KB and uploaded 524,288 gives 512 KB.
                            int totalKb = (int) total / 1024;
                            int uploadedKb = (int) uploaded / 1024;
                            // with the loader in the calling screen there is no progress dialog
                            if (cancelDialog != null) {
                                cancelDialog.setMax(totalKb);
                                cancelDialog.setProgress(uploadedKb);
                            }
                        }
                    })
                    .setMultipartParameter("request", request)
                    .setMultipartFile(backup_fileKey, backup_uploadFile)
                    .setMultipartParameter("android", "1")
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // a failed or cancelled upload has no result: an empty answer offers the retry
                            responseJson = result != null ? result : "";
                            if (isEncryption) {
                                try {

                                    // Spaces and newlines are removed so only the cipher text
                                    // reaches decrypt, then the same decrypt, URL-decode and
                                    // Base64 chain as the GET path runs.
                                    if (responseJson.contains(" ")) {
                                        Global.ShowLog("contain spaces");
                                        responseJson = responseJson.replaceAll(" ", "");
                                    }

                                    if (responseJson.contains("\n")) {
                                        Global.ShowLog("contain new lines");
                                        responseJson = responseJson.replaceAll("\n", "");
                                    }

                                    byte[] responseBytes = apiCrypter.decrypt(responseJson);
                                    String dec = new String(responseBytes, "UTF-8");

                                    dec = URLDecoder.decode(dec, "UTF-8");

                                    byte[] decoded = Base64.decode(dec.getBytes(), Base64.DEFAULT);

                                    responseJson = new String(decoded, "UTF-8");
                                } catch (Exception er) {
                                    Global.ShowLog("resp_error = " + er.getMessage());
                                    if (result != null) {
                                        responseJson = "";
                                    }
                                }
                            }

                            // Same hand-off as the GET path, so the upload reply also goes through
                            // ResponseHandler with its retry on empty.
                            Message msg = new Message();
                            msg.what = 1;
                            ResponseHandler.sendMessage(msg);
                        }
                    });
        }
    }

    /**
     * Called only from the progress dialog's cancel listener. Cancelling makes Ion complete with a
     * null result.
     */
    void CancelUpload() {
        uploading.cancel();
        uploading = null;
    }

    /**
     * GET of a ready-made link with no encryption and no Authenticator set here, though a default
     * set by an earlier request stays in force. It always shows the dialog loader.
     */
    public WebService(Context con, String fileLink, myCallback callback, boolean isAlertCancel) {
        backup_con = con;
        backup_request = link;
        mCallback = callback;
        isAlertCancelable = isAlertCancel;
        response = "";
        message = "";

        link = fileLink;

        Global.ShowLog("link = " + link);

        try {
            customLoader = new ProgressLoaderViewController(backup_con, Global.dialog_theme);
            customLoader.setCanceledOnTouchOutside(false);
            customLoader.setCancelable(isAlertCancelable);
            customLoader.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                    }
                }
            });
            customLoader.show();
        } catch (Exception e) {
        }

        responseJson = "";
        Runnable task = new Runnable() {
            public void run() {
                try {
                    // The same read loop as the encrypted GET, but the reply is used as received.
                    URL url = new URL(link);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.connect();
                    connection.getContentLength();
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = bReader.readLine()) != null) {
                        sb.append(line);
                    }
                    bReader.close();
                    responseJson = sb.toString();
                } catch (Exception e) {
                    responseJson = "";
                }

                // Logs the "alerts" value when the body parses as JSON. Parse failures are
                // ignored.
                if (responseJson.contains("alerts")) {
                    try {
                        Global.ShowLog("alerts = " + new JSONObject(responseJson).getString("alerts"));
                    } catch (Exception e) {
                    }
                }

                Message msg = new Message();
                msg.what = 1;
                ResponseHandlerFileDownload.sendMessage(msg);
            }
        };

        Thread thread = new Thread(null, task, "thread");
        thread.start();
    }

    /**
     * Dismisses the loader, disconnects and passes the reply on. Unlike ResponseHandler it does
     * not retry, so an empty string reaches the callback.
     */
    public Handler ResponseHandlerFileDownload = new Handler() {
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

                    if (responseJson.contains(qMark))
                        responseJson = responseJson.replaceAll(qMark, "?");

                    try {
                        JSONObject jObj = new JSONObject(responseJson).getJSONObject("data");
                        Iterator<String> iter = jObj.keys();

                        while (iter.hasNext()) {
                            String key = iter.next();
                            String value = jObj.optString(key);
                            Global.ShowLog("key: " + key + ", Value: " + value);
                        }
                    } catch (Exception e) {
                    }

                    BreakLogs();
                    // Called even when the request failed, so the callback must handle an empty or
                    // non-JSON string.
                    mCallback.onServiceResponse(responseJson);
                } catch (Exception e) {
                }
                super.handleMessage(msg);
            }
        }
    };

    public void BreakLogs() {
        for (int i = 0; i < responseJson.length(); i += 2048) {
        }
    }
}
