// Stand-in for the profile store of the VPN engine library. No real profiles exist on the JVM
// test host, so it only records whether a profile counts as connected.
package de.blinkt.openvpn.core;

import android.content.Context;

public class ProfileManager {

    private static boolean connectedProfile = false;

    /** Marks that no VPN profile is connected any more. */
    public static synchronized void setConntectedVpnProfileDisconnected(Context context) {
        // Ignores the context; the library also clears the stored last profile.
        connectedProfile = false;
    }
}
