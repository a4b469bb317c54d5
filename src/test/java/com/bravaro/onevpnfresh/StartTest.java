/*
 * Checks where app start leads. A first start lands on log-in after storing 12 servers and one URL
 * in the database and saving the backend's URL, today's date and a first-time flag of "false".
 * Once a log-in is kept by setting the auto-check flag to "true", the next start opens the main
 * screen instead.
 */
package com.bravaro.onevpnfresh;

import android.app.Activity;

import com.bravaro.onevpnfresh.Activities.LoginActivity;
import com.bravaro.onevpnfresh.Activities.SlideMenuViewController;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void firstStartStoresServersAndOpensLogIn() {
        Activity first = startApp();
        PreferencesHandler preferences = new PreferencesHandler(first);
        assertTrue(first instanceof LoginActivity);
        assertEquals(12, Global.database.getDataServerlistCount());
        assertEquals(1, Global.database.getDataUrlCount());
        assertEquals(server.url(), preferences.getBaseUrl());
        assertEquals(server.today(), preferences.getCurrentDate());
        assertEquals("false", preferences.getAppFirstTime());
    }

    @Test
    public void keptLogInOpensMainScreen() {
        SlideMenuViewController main = logIn("paid@example.com", "paidpass1");
        new PreferencesHandler(main).setIsautocheck("true");
        assertTrue(startApp() instanceof SlideMenuViewController);
    }
}
