/*
 * A started service that, one hour after its most recent start command, sets the pinged preference
 * to "false" and then stops itself. Each start cancels the pending timer before posting a new one,
 * so repeated starts push the reset back. Binding is not supported. Destroying the service clears
 * the pending timer, so the reset only happens if the service survives the full hour.
 */
package com.bravaro.onevpnfresh.GerneralClasses;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class PingEnableService extends Service {

    private PreferencesHandler preferencesHandler;
    /**
     * Created together with the service, so its callbacks run on the main thread's looper.
     */
    private Handler handler = new Handler();
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        preferencesHandler = new PreferencesHandler(PingEnableService.this);
        // reset the ping flag and stop the service one hour after the latest start
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preferencesHandler.setIspinged("false");
                // Stopping through stopService ends the service regardless of earlier start
                // commands and triggers onDestroy.
                PingEnableService.this.stopService(new Intent(getBaseContext(), PingEnableService.class));
            }
        }, 60*60*1000);
        // If the system kills and recreates the service, onStartCommand runs again and the full
        // hour starts over.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because of this, a service stopped before the hour ends never resets the flag.
        handler.removeCallbacksAndMessages(null);
    }

}
