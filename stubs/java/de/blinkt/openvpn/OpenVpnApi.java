/*
 * Stand-in for the OpenVPN engine (OpenVPN for Android, ics-openvpn, package de.blinkt.openvpn),
 * which is not served here. It has only the calls the VPN screen makes: startVpn reads the
 * profile's "remote" line and goes CONNECTING, then CONNECTED on the next main-looper turn;
 * stopVpn goes DISCONNECTED. While connected it reports once a second the duration, the seconds
 * since the last packet came in and the bytes in and out. It opens no tunnel, so no packet ever
 * comes in and both byte counts are zero.
 */
package de.blinkt.openvpn;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class OpenVpnApi {
    public static final String CONNECTING = "CONNECTING";
    public static final String CONNECTED = "CONNECTED";
    public static final String DISCONNECTED = "DISCONNECTED";

    public interface StatusListener {
        void updateState(String state, String message);

        void updateByteCount(long duration, long lastPacket, long byteIn, long byteOut);
    }

    private static Handler handler;
    private static StatusListener listener;
    private static String state = DISCONNECTED;
    private static long connectedAt;

    private static final Runnable report = new Runnable() {
        @Override
        public void run() {
            long duration = (SystemClock.elapsedRealtime() - connectedAt) / 1000;
            // Nothing has come in since the connection, so the last packet is as old as it.
            listener.updateByteCount(duration, duration, 0, 0);
            handler.postDelayed(this, 1000);
        }
    };

    public static void startVpn(String config, StatusListener statusListener) {
        stopVpn();
        listener = statusListener;
        handler = new Handler(Looper.getMainLooper());
        String remote = null;
        for (String line : config.split("\n")) {
            String[] word = line.trim().split("\\s+");
            if (word[0].equals("remote") && word.length > 1) {
                remote = word[1] + (word.length > 2 ? ":" + word[2] : "");
                break;
            }
        }
        if (remote == null) {
            setState(DISCONNECTED, "No remote in profile");
            return;
        }
        setState(CONNECTING, "Connecting to " + remote);
        final String server = remote;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectedAt = SystemClock.elapsedRealtime();
                setState(CONNECTED, "Connected to " + server);
                report.run();
            }
        });
    }

    public static void stopVpn() {
        if (!state.equals(DISCONNECTED)) {
            handler.removeCallbacksAndMessages(null);
            setState(DISCONNECTED, "Disconnected");
        }
    }

    private static void setState(String newState, String message) {
        state = newState;
        listener.updateState(newState, message);
    }
}
