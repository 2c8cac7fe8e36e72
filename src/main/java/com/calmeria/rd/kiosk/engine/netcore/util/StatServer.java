package com.calmeria.rd.kiosk.engine.netcore.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calmeria.rd.kiosk.engine.netcore.net.Netcore;
import com.calmeria.rd.kiosk.engine.netcore.net.Network;
import com.calmeria.rd.kiosk.engine.netcore.net.legacy.Sleepmode;
import com.calmeria.rd.kiosk.engine.netcore.net.legacy.Tx;
import com.calmeria.rd.kiosk.engine.netcore.web.MainServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

/**
 * Keeps the transaction files, the sleep mode and the AuthVPN answer of the box.
 */
public class StatServer extends Service {
    private static final String TAG_BOOT_SERVICE = "NETCORE/STAT";

    public static class test {
        public static final String TAG = TAG_BOOT_SERVICE;
    }

    /** One Gson JSON file of a Tx per transaction reference, named by the reference. */
    private static final String TX_DIR = "/sdcard/coffeevending/tx/";
    private static final String SLEEP_MODE_FILE = "/sdcard/coffeevending/stat/sleepmode";
    private static final String TIMEZONE_FILE = "/sdcard/coffeevending/version/timezone";

    private static final Gson gson = new Gson();

    /** The stored sleep mode, loaded from SLEEP_MODE_FILE on first read. */
    private static Sleepmode sleepMode;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG_BOOT_SERVICE, "StatServer.onCreate()");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG_BOOT_SERVICE, "StatServer.onDestroy() ...");
    }

    private static void WriteFile(String path, String text) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG_BOOT_SERVICE, "WriteFile " + path, e);
        }
    }

    /**
     * Hands one line to the native log: the action, the reference and, when given, the Tx as JSON.
     */
    public static void LogTx(String action, String txRef, Tx tx) {
        String line = action + " " + txRef;
        if (tx != null) {
            line = line + " " + gson.toJson(tx);
        }
        Netcore.JNILogTx(line);
    }

    public static void UpdateTxFile(String txRef, Tx tx) {
        WriteFile(TX_DIR + txRef, gson.toJson(tx));
    }

    /**
     * The Tx kept for txRef, or a new Tx when there is none or it cannot be read.
     */
    public static Tx ReadTxFile(String txRef) {
        Tx tx = null;
        try {
            tx = gson.fromJson(MainServer.ReadTextFromFileX(TX_DIR + txRef), Tx.class);
        } catch (Exception e) {
            Log.w(TAG_BOOT_SERVICE, "ReadTxFile " + txRef + ": " + e);
        }
        return (tx != null) ? tx : new Tx();
    }

    /**
     * Deletes the file of txRef. The Tx argument is not used; callers pass null.
     */
    public static void DeleteTxFile(String txRef, Tx tx) {
        new File(TX_DIR + txRef).delete();
    }

    public static void ClrKeepTx() {
        File[] files = new File(TX_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static void WriteSleepMode(String start, String end) {
        sleepMode = new Sleepmode(start, end);
        WriteFile(SLEEP_MODE_FILE, gson.toJson(sleepMode));
    }

    /**
     * The stored sleep mode (the same instance until the next WriteSleepMode), or new Sleepmode()
     * when none is stored.
     */
    public static Sleepmode ReadSleepMode() {
        if (sleepMode == null) {
            try {
                sleepMode = gson.fromJson(MainServer.ReadTextFromFileX(SLEEP_MODE_FILE), Sleepmode.class);
            } catch (Exception e) {
                Log.w(TAG_BOOT_SERVICE, "ReadSleepMode: " + e);
            }
        }
        return (sleepMode != null) ? sleepMode : new Sleepmode();
    }

    /**
     * Pairs the two comma-separated lists position by position as "name:status": var1 names the
     * channels, var2 gives their statuses. The result is comma-separated and as long as the
     * shorter list.
     */
    public static String GetMatStatusWithChannelName(String var1, String var2) {
        String[] names = var1.split(",");
        String[] statuses = var2.split(",");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(names.length, statuses.length); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(names[i]).append(':').append(statuses[i]);
        }
        return sb.toString();
    }

    /**
     * Reads the AuthVPN answer that the native layer appended to Netcore.AuthVPNResp (a JSON
     * object with "CountryCode", "IpReg" and "Timezone") into Network.AuthVPN_*. An empty or
     * unreadable answer leaves them as they are.
     */
    public static void ReloadAuthVPN() {
        try {
            JsonObject resp = gson.fromJson(Netcore.AuthVPNResp, JsonObject.class);
            if (resp != null) {
                Network.AuthVPN_CountryCode = resp.has("CountryCode") ? resp.get("CountryCode").getAsString() : "";
                Network.AuthVPN_IpReg = resp.has("IpReg") ? resp.get("IpReg").getAsString() : "";
                Network.AuthVPN_Timezone = resp.has("Timezone") ? resp.get("Timezone").getAsString() : "";
            }
        } catch (Exception e) {
            Log.w(TAG_BOOT_SERVICE, "ReloadAuthVPN: " + e);
        }
    }

    /**
     * Clears the answer and asks the native layer for a new one at the URL of the system property
     * netcore.authvpn.url, with the box id.
     */
    public static void AuthVPNStart() {
        Netcore.ClearAuthVPNResp();
        String url = System.getProperty("netcore.authvpn.url", "http://127.0.0.1:8080/authvpn");
        JsonObject param = new JsonObject();
        param.addProperty("BoxID", Netcore.JNIBid());
        Netcore.JNISendCurlCmdFromAuthVPN(url, param.toString(), "Content-Type: application/json", 0);
    }

    /**
     * Reads the answer that came in (ReloadAuthVPN), then writes Network.AuthVPN_Timezone (a time
     * zone id, e.g. "Asia/Bangkok" or "GMT+07:00") to the timezone file and gives its current offset
     * in hours to the native layer. An empty or unknown id changes nothing.
     */
    public static void ReloadTimezone() {
        ReloadAuthVPN();
        String id = Network.AuthVPN_Timezone;
        TimeZone tz = TimeZone.getTimeZone(id);
        if (id.length() == 0 || (tz.getID().equals("GMT") && !id.equals("GMT"))) {
            Log.w(TAG_BOOT_SERVICE, "ReloadTimezone: unknown timezone '" + id + "'");
            return;
        }
        WriteFile(TIMEZONE_FILE, id);
        Netcore.JNISetCfgCountryOffsetTzHr(tz.getOffset(System.currentTimeMillis()) / 3600000);
    }

    public static boolean isVpnBoxID() {
        return Network.AuthVPN_IpReg.length() > 0;
    }
}
