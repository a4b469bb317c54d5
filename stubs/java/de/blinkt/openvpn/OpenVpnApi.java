// Stand-in for the entry point of the VPN engine library. The engine drives a device tunnel that
// cannot run on the JVM test host, so this reads the config it is handed, checks it has a server
// and credentials, and reports the outcome through VpnStatus on the calling thread.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.core.VpnStatus.ConnectionStatus;

public class OpenVpnApi {

    private static String lastConfig;

    /** Returns the last config passed to startVpn, or null before the first call. */
    public static synchronized String lastConfig() {
        return lastConfig;
    }

    public static void startVpn(Context context, String config, String username, String password,
                                String country, String port, String dns) throws RemoteException {
        synchronized (OpenVpnApi.class) {
            lastConfig = config;
        }

        String remote = findRemoteLine(config);
        if (remote == null) {
            VpnStatus.updateStateString("NOPROCESS", "No remote line in config", 0,
                    ConnectionStatus.LEVEL_NOTCONNECTED);
            return;
        }
        if (isEmpty(username) || isEmpty(password)) {
            VpnStatus.updateStateString("NOPROCESS", "No username or password given", 0,
                    ConnectionStatus.LEVEL_NOTCONNECTED);
            return;
        }

        // "remote <host> <port>": the text after "remote " is split on single spaces.
        String[] parts = remote.substring("remote ".length()).split(" ", -1);
        String host = parts[0];
        String remotePort = parts.length > 1 ? parts[1] : "";

        VpnStatus.updateStateString("CONNECTING", "Connecting to " + host + " " + remotePort, 0,
                ConnectionStatus.LEVEL_START);
        VpnStatus.updateStateString("CONNECTED", "Connected to " + host + " " + remotePort, 0,
                ConnectionStatus.LEVEL_CONNECTED);
    }

    private static String findRemoteLine(String config) {
        if (config == null) {
            return null;
        }
        for (String line : config.split("\r?\n")) {
            if (line.startsWith("remote ")) {
                return line;
            }
        }
        return null;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
