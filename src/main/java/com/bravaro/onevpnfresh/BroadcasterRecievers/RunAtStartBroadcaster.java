/*
 * Checks the broadcast action against two boot actions and the run-at-start preference before
 * launching SplashActivity.
 */
package com.bravaro.onevpnfresh.BroadcasterRecievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravaro.onevpnfresh.Activities.SplashActivity;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;

/**
 * Opens the app after the device boots when "run at start" is on in the settings.
 */
public class RunAtStartBroadcaster extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Either boot action qualifies; any other action, or any setting other than "true", does
        // nothing.
        if ((Intent.ACTION_BOOT_COMPLETED.equals(action) || "android.intent.action.QUICKBOOT_POWERON".equals(action))
                && new PreferencesHandler(context).getEventRunAtStart().equals("true")) {
            Intent splash = new Intent(context, SplashActivity.class);
            // A receiver has no activity task of its own, so starting an activity from its context
            // needs this flag.
            splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(splash);
        }
    }
}
