/*
 * Runs the request helpers WebServicesPostData, WebServiceGetData and WebService against local
 * HTTP servers. One test starts six requests at once and checks that each callback gets its own
 * endpoint's reply. The other uploads a file through both file helpers to a JDK server that echoes
 * the request field, encrypted for WebService and plain for WebServiceGetData, then points both at
 * a closed port and expects a retry alert.
 */
package com.bravaro.onevpnfresh;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.widget.ProgressBar;

import com.bravaro.onevpnfresh.GerneralClasses.ApiCrypter;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.WebService;
import com.bravaro.onevpnfresh.GerneralClasses.WebServiceGetData;
import com.bravaro.onevpnfresh.GerneralClasses.WebServicesPostData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web-request helpers: their answers, their loader and their uploads. */
public class WebRequestsTest extends AppTest {

    @Test
    public void requestsRunningTogetherEachAnswerTheirOwnCaller() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Slots follow the requests: 0 log-in, 1 forgot password, 2 and 4 server list, 3 and 5
        // location; the checking loop at the end relies on this even/odd pairing.
        String[] got = new String[6];
        WebServicesPostData login = new WebServicesPostData(screen, server.url() + "/login.php",
                "uemail=paid%40example.com&upwd=paidpass1", 2, result -> got[0] = result);
        WebServicesPostData forgot = new WebServicesPostData(screen, server.url() + "/fgpwd.php",
                "email=nobody%40example.com", 3, result -> got[1] = result);
        WebServiceGetData list = new WebServiceGetData(screen, server.url() + "/serverlist.php", result -> got[2] = result, false);
        WebServiceGetData place = new WebServiceGetData(screen, server.url() + "/liveip.php", result -> got[3] = result, false);
        WebService list2 = new WebService(screen, server.url() + "/serverlist.php", result -> got[4] = result, false);
        // the loader WebService shows has no title bar
        assertNull(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.title));
        // The second WebService is built only after the title check, so the latest dialog checked
        // above is the loader that list2 opened.
        WebService place2 = new WebService(screen, server.url() + "/liveip.php", result -> got[5] = result, false);

        // every answer has arrived before any is handed on
        Handler[] answers = {login.ResponseHandler, forgot.ResponseHandler, list.ResponseHandlerFileDownload,
                place.ResponseHandlerFileDownload, list2.ResponseHandlerFileDownload, place2.ResponseHandlerFileDownload};
        // hasMessages(1) only looks for a queued message with what 1; each handler is polled for
        // up to 200 × 25 ms = 5 s and then passed over without failing, so an answer that never
        // arrives shows up as a waitFor failure below.
        for (Handler answer : answers) {
            for (int i = 0; i < 200 && !answer.hasMessages(1); i++) {
                Thread.sleep(25);
            }
        }
        waitFor(() -> Arrays.stream(got).allMatch(Objects::nonNull));
        assertTrue(got[0], got[0].contains("Paula Paid"));
        assertTrue(got[1], got[1].contains("No account"));
        // i takes 2 and 4: each server-list answer must name United States, and the location
        // answer in the next slot must carry a country key.
        for (int i = 2; i < 6; i += 2) {
            assertTrue(got[i], got[i].contains("United States"));
            assertTrue(got[i + 1], got[i + 1].contains("country"));
        }
    }

    @Test
    public void uploadsWithTheLoaderInTheScreenAreAnsweredAndAFailureOffersRetry() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(screen.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[200 * 1024]);
        }
        HttpServer uploads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        uploads.createContext("/", exchange -> {
            // ISO-8859-1 turns each byte into one char, so the binary file part cannot fail
            // decoding; the \A delimiter makes next() return the whole body.
            String body = new Scanner(exchange.getRequestBody(), "ISO-8859-1").useDelimiter("\\A").next();
            // Finds the part named request, skips past its headers to the blank line (the 4 chars
            // of \r\n\r\n) and takes the text up to the next boundary line.
            int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"request\"")) + 4;
            String request = body.substring(start, body.indexOf("\r\n--", start));
            String answer;
            try {
                if (exchange.getRequestURI().getPath().equals("/encrypted")) {
                    // the service's protocol: hex of the cipher of Base64 text, both ways
                    request = new String(Base64.getMimeDecoder().decode(new ApiCrypter().decrypt(request)), "UTF-8");
                    answer = "{\"request\":\"" + request + "\"}";
                    // The answer is wrapped in layers: JSON, Base64, URL-encoded, encrypted, then
                    // hex. Since got[0] must equal the plain JSON, WebService has to undo every
                    // layer.
                    answer = ApiCrypter.bytesToHex(new ApiCrypter().encrypt(URLEncoder.encode(
                            Base64.getEncoder().encodeToString(answer.getBytes("UTF-8")), "UTF-8")));
                } else {
                    answer = "{\"request\":\"" + request + "\"}";
                }
            } catch (Exception e) {
                // A request that does not decrypt gets a plain text answer, so a cipher mismatch
                // fails the equality checks instead of leaving the exchange unanswered.
                answer = "not the service's cipher";
            }
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        uploads.start();
        String url = "http://127.0.0.1:" + uploads.getAddress().getPort();
        ProgressBar loader = new ProgressBar(screen);
        String[] got = new String[2];
        try {
            WebService.fileUploadLink = url + "/encrypted";
            new WebService(screen, "action=avatar", result -> got[0] = result, true, loader, photo, "photo", false);
            WebServiceGetData.fileUploadLink = url + "/plain";
            new WebServiceGetData(screen, "action=avatar", result -> got[1] = result, true, loader, photo, "photo", false);
            waitFor(() -> got[0] != null && got[1] != null);
        } finally {
            uploads.stop(0);
        }
        assertEquals("{\"request\":\"action=avatar\"}", got[0]);
        assertEquals("{\"request\":\"action=avatar\"}", got[1]);

        String refused;
        // Binding port 0 and closing at once yields a port with nothing listening, so the upload's
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            refused = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        WebService.fileUploadLink = refused;
        new WebService(screen, "action=avatar", result -> got[0] = result, true, loader, photo, "photo", false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertRetryOffered(screen);
        WebServiceGetData.fileUploadLink = refused;
        new WebServiceGetData(screen, "action=avatar", result -> got[1] = result, true, loader, photo, "photo", false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertRetryOffered(screen);
    }

    /**
     * Compares the alert's message and positive button with the app's localised strings, then
     * resets the shadow so the next waitFor for an alert is not met by this one.
     */
    private static void assertRetryOffered(Activity screen) {
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Global.keyValue(screen, "alert_some_error_occur"), shadowOf(retry).getMessage().toString());
        assertEquals(Global.keyValue(screen, "retry"), retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ShadowAlertDialog.reset();
    }
}
