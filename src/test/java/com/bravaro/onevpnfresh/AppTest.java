package com.bravaro.onevpnfresh;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bravaro.onevpnfresh.Activities.LoginActivity;
import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;
import com.bravaro.onevpnfresh.Fragments.HomeFragment;
import com.bravaro.onevpnfresh.GerneralClasses.Global;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in on 127.0.0.1 with the tests' own accounts
 * (src/test/backend), the app's settings pointed at it, and the host's part for OpenVPNService
 * (its binder for bindService).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    /**
     * The field is static, so one backend server serves every test class in the JVM.
     */
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server starts once per JVM; later classes reuse it together with the data copied for
        // it.
        if (server == null) {
            // The tests' own accounts (live plans among them) beside the stand-in's servers and locations.
            File data = new File("target/test-backend");
            data.mkdirs();
            for (File file : new File[] {new File("src/test/backend/accounts.tsv"),
                    new File("stubs/backend/servers.tsv"), new File("stubs/backend/locations.tsv")}) {
                // REPLACE_EXISTING lets each run overwrite the copies left by an earlier run.
                Files.copy(file.toPath(), new File(data, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Port 0 lets the system pick a free port, which server.url() then reports.
            server = BackendServer.start(0, data);
        }
    }

    @Before
    public void pointAppAtServer() {
        // The main screen lays itself out again after every layout: frames run only as time passes.
        ShadowChoreographer.setPaused(true);
        // Global's static fields outlive a test within the JVM, so each one is reset before every
        // test.
        Global.Base_URL = server.url();
        Global.IP_Loc = server.url() + "/liveip.php";
        Global.pID = "";
        Global.toggle_key = 1;
        Global.initIndex = 0;
        Global.logsShow = new StringBuilder();
        // Null makes the splash build a fresh queue on this test's application.
        Global.get_queue = null;
        HomeFragment.isSignout = true;
        // Every test starts with the VPN reported as not connected.
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        // The app's bindService for OpenVPNService receives this real service's binder.
        OpenVPNService service = Robolectric.setupService(OpenVPNService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OpenVPNService.class), service.onBind(null));
    }

    /**
     * Runs the main looper, and its clock, until the condition holds: network answers arrive on
     * other threads, and a pending layout holds back the looper's messages until a frame runs.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The loop allows at most 400 rounds, each of 20 ms of looper time plus a 25 ms sleep.
        // That is 8 s of looper clock, and over 18 s of real time, before it fails.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the app as Android's launcher does and follows the splash to the screen it opens. */
    protected static Activity startApp() {
        Context app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // First wait for the splash's fetch to store servers. Then advance Global.time so the
        // splash's delayed step opens the next screen.
        waitFor(() -> Global.database.getDataServerlistCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Global.time));
        return open(nextStarted());
    }

    protected static Activity open(Intent intent) {
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent must name its component; an intent without one gives a null component and
            // throws here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Logs in through the log-in screen and opens the main screen it starts. */
    protected static SlideMenuViewController logIn(String email, String password) {
        LoginActivity login = (LoginActivity) startApp();
        type(login, R.id.txt_username, email);
        type(login, R.id.txt_password, password);
        click(login, R.id.btn_login);
        Intent[] main = new Intent[1];
        // The one-element array lets the lambda hand back the intent it found, since a lambda
        // cannot assign a local variable.
        waitFor(() -> (main[0] = nextStarted()) != null);
        return (SlideMenuViewController) open(main[0]);
    }
}
