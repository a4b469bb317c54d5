// Stand-in for the tunnel service of the VPN engine library. No device tunnel exists on the JVM
// test host, so the service only hands out itself through a local binder and a management object
// whose stop call reports the stopped state.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class OpenVPNService extends Service {

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    public static class Management {
        /** Stops the tunnel: reports that no process runs and returns true. */
        public boolean stopVPN(boolean replaceConnection) {
            VpnStatus.updateStateString("NOPROCESS", "VPN stopped", 0,
                    VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
            return true;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Management management = new Management();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public Management getManagement() {
        return management;
    }
}
