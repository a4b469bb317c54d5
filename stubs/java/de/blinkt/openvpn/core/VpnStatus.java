// Stand-in for the status hub of the VPN engine library. The engine drives a device tunnel that
// does not exist on the JVM test host, so this only keeps the current state and tells listeners.
package de.blinkt.openvpn.core;

import java.util.ArrayList;
import java.util.List;

public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    /**
     * Only four of the library's connection levels exist here.
     */
    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_START,
        LEVEL_NONETWORK,
        LEVEL_NOTCONNECTED
    }

    private static final List<StateListener> listeners = new ArrayList<StateListener>();
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static int lastResId = 0;
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    /** Holds the listener once and tells it the current state straight away. */
    public static void addStateListener(StateListener listener) {
        String state;
        String message;
        int resId;
        ConnectionStatus level;
        synchronized (VpnStatus.class) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            state = lastState;
            message = lastMessage;
            resId = lastResId;
            level = lastLevel;
        }
        listener.updateState(state, message, resId, level);
    }

    public static synchronized void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    public static synchronized boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED
                && lastLevel != ConnectionStatus.LEVEL_NONETWORK;
    }

    /** Stores the new state and tells every listener, on the calling thread. */
    public static void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        List<StateListener> copy;
        synchronized (VpnStatus.class) {
            lastState = state;
            lastMessage = msg;
            lastResId = resId;
            lastLevel = level;
            copy = new ArrayList<StateListener>(listeners);
        }
        for (StateListener listener : copy) {
            listener.updateState(state, msg, resId, level);
        }
    }
}
