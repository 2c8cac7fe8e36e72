/*
 * Shows a settings screen of device and network details taken from native calls, and
 * auto-navigates to the home screen after a countdown. ReloadDataPref fills the preferences and
 * starts a Timer that posts one message per second to the static handler. The handler refreshes
 * the title and interface/IP text, and sends the device home once the count reaches 50. Shared
 * static state links the pieces: onCreate sets CTX, the fragment sets dataPref, and the timer,
 * handler and preference fields are reused. When storage read permission is missing, onCreate
 * requests permissions and the result handler restarts the activity; otherwise onCreate starts
 * RunAfterBootService.
 */
package com.calmeria.rd.kiosk.engine.netcore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.calmeria.rd.kiosk.engine.netcore.net.Network;
import com.calmeria.rd.kiosk.engine.netcore.util.RunAfterBootService;
import com.calmeria.rd.kiosk.engine.netcore.util.StatServer;
import com.calmeria.rd.kiosk.engine.netcore.vpn.view.MainActivity;
import com.calmeria.rd.kiosk.engine.netcore.web.MainServer;
import com.calmeria.rd.kiosk.intent.IntentCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsActivity extends AppCompatActivity {
    private final static  String TAG = "NETCORE/SETTING";
    public static EditTextPreference ipPref;
    private static  SettingsFragment dataPref = null;
    public static Preference versionPref;
    public static Preference vpnPref;

    public static Timer myTimer;
    /**
     * Carries the tick count from the Timer's background thread to the handler's looper thread,
     * where the preference views are updated.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks since the current countdown began. The first message carries 1 because the
            // task increments before sending.
            int counter = msg.arg1;
            // Stays null until ReloadDataPref has run, so ticks arriving earlier change nothing.
            if (versionPref != null) {
                versionPref.setTitle(dataPref.getString(R.string.version_title) + " (" + counter + "s)");
                if (JNIGetIface().length() > 0) {
                    ipPref.setText(JNIGetIface() + " -> " + JNIGetIPAddress());
                    if (JNIGetIface().equals("tun0")) {
                         String tz =  MainServer.ReadTextFromFileX("/sdcard/coffeevending/version/timezone");
                         vpnPref.setSummary("Detect TZ: " + tz);
                    }
                } else {
                    ipPref.setText(JNIGetIPAddress());
                }
                Log.d(TAG, "Countdown " + counter +"s to Home");
                // With a 1000 ms period, the count reaches 50 about fifty seconds after
                // ReloadDataPref started it.
                if (counter >= 50) {
                    gotoHome();
                }
            }
        }
    };

    /**
     * Needs myTimer from ReloadDataPref and CTX from onCreate, or it throws. NEW_TASK is required
     * because CTX is the application context, not an activity.
     */
    public static void gotoHome() {
        myTimer.cancel();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CTX.startActivity(intent);
    }

    /**
     * Created by the transaction in onCreate. It registers itself in dataPref so that the static
     * methods can find its preferences.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            // Must come before ReloadDataPref, which reads every preference through dataPref.
            dataPref = this;
            ReloadDataPref();
            // Only logs here. The actual permission request is made from onCreate.
            if (checkPermission(CTX) == false) {
                Log.d(TAG, "Pls. Restart NETCORE.");
            }
        }
    }

    /**
     * Every key looked up here must exist in root_preferences. findPreference returns null for an
     * absent key, and the calls below would then throw. Each call also starts a fresh countdown
     * from 0, ending the one before.
     */
    public static void ReloadDataPref() {
        versionPref = dataPref.findPreference("version");
        versionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                gotoHome();
                Log.d(TAG, "Touch to Home.");
                return true;
            }
        });

        EditTextPreference modePref = dataPref.findPreference("mode");
        ipPref = dataPref.findPreference("ip");

        vpnPref = dataPref.findPreference("vpn");
        vpnPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Stops the countdown so it cannot send the device home while the VPN screen is
                // showing. CLEAR_TASK together with NEW_TASK clears the existing task before the
                // activity starts.
                myTimer.cancel();
                Intent vpnMainActivity = new Intent(CTX, MainActivity.class);
                vpnMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CTX.startActivity(vpnMainActivity);
                return true;
            }
        });
        // Disabled by default and enabled only when StatServer accepts the box ID.
        vpnPref.setEnabled(false);
        if (StatServer.isVpnBoxID()) {
            vpnPref.setEnabled(true);
        }
        EditTextPreference   locdataPref  = dataPref.findPreference("locdata");
        EditTextPreference   simsnPref = dataPref.findPreference("simsn");
        EditTextPreference    imeiPref = dataPref.findPreference("imei");
        EditTextPreference  kernelPref = dataPref.findPreference("kernel");
        EditTextPreference  autoallowPref = dataPref.findPreference("autoallow");

        versionPref.setTitle(dataPref.getString(R.string.version_title));
        versionPref.setSummary(JNIGetVersion() + " (Go to Home)");

        modePref.setText(JNIGetMode());

        ipPref.setText(JNIGetIPAddress());
        vpnPref.setTitle(dataPref.getString(R.string.vpn_title));
        vpnPref.setSummary("Initial config.");
        simsnPref.setText(Network.JNIGetSimSN());
        imeiPref.setText(Network.JNIGetImei());
        kernelPref.setText(JNIGetKernel());
        autoallowPref.setText(JNIGetUSBRules());

        // Without this cancel, two tasks would feed the same handler and the title would alternate
        // between their counts.
        if (myTimer != null) {
            myTimer.cancel();
        }
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            // A field of each new task, so every call to ReloadDataPref restarts the count from
            // zero.
            int counter = 0;
            @Override

            public void run() {
                counter++;
                Message msg = new Message();
                msg.arg1 = counter;
                handler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    /**
     * Used both when making the request and when matching its result in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * The application context, stored statically. It is set in onCreate before the fragment is
     * created and is used by gotoHome, the VPN click handler and the permission checks.
     */
    private static Context CTX;
    /**
     * Logs each requested permission that is not granted, but only READ_EXTERNAL_STORAGE decides
     * the result. It returns true when the manifest requests no permissions or the package lookup
     * fails.
     */
    private static boolean checkPermission(Context ctx) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(ctx, p)  != PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, p + "," + (ContextCompat.checkSelfPermission(ctx, p)  == PackageManager.PERMISSION_GRANTED));
                    }
                    if (p.equals("android.permission.READ_EXTERNAL_STORAGE")) {
                        if (ContextCompat.checkSelfPermission(ctx, p)  != PackageManager.PERMISSION_GRANTED) {
                            return false;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Asks for every permission the manifest requests, including granted ones. The answer arrives
     * in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    private static void requestPermission(AppCompatActivity act, Context ctx) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                ActivityCompat.requestPermissions(act, info.requestedPermissions, PERMISSION_REQUEST_CODE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (permissions != null) {
                    for (String p : permissions) {
                        Log.d(TAG, p + "," + (ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED));
                    }
                    // Restarting the activity reruns onCreate, which then starts
                    // RunAfterBootService. Only a granted permission restarts it; after a denial
                    // it would ask again without end.
                    if (checkPermission(CTX)) {
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Must be set before checkPermission below and before the fragment's onCreatePreferences,
        // both of which use CTX.
        CTX = getApplicationContext();
        IntentCore.setCTX(CTX);
        // When permission is missing, the service is not started now. It starts on the restart
        // that follows a successful grant.
        if (checkPermission(CTX) == false) {
            requestPermission(this, CTX);
        } else {
            Intent startServiceIntent = new Intent(CTX, RunAfterBootService.class);
            CTX.startService(startServiceIntent);
        }
        // The commit is asynchronous, so the fragment, and with it the countdown, is created after
        // onCreate returns.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen that shows it, unless a newer screen (the restart
        // after the permission result) has already started its own.
        if (dataPref != null && dataPref.getActivity() == this) {
            myTimer.cancel();
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    // Loads the 'native-lib' library when this class is initialized.
    static {
        // Runs once, at class initialization, before any native method below can be called. If the
        // library cannot load, the class fails to initialize.
        System.loadLibrary("native-lib");
    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    public static native String JNIGetVersion();
    public static native String JNIGetMode();
    public static native String JNIGetIface();
    public static native String JNIGetIPAddress();
    public static native String JNIGetKernel();

    public static native String JNIGetUSBRules();

    /**
     * Appends '\n' after every line, so "a\r\nb" yields "a\nb\n" and an empty file yields "".
     * Returns null when the file cannot be opened or read.
     */
    public String ReadFile(String fullPath)  {
        File filex = new File(fullPath);
        FileInputStream fileInputStream;
        StringBuilder text = new StringBuilder();
        try {
            fileInputStream = new FileInputStream(filex);
            try (InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream)) {
                try (BufferedReader br = new BufferedReader(inputStreamReader)) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                }
            } finally {
                fileInputStream.close();
            }
        } catch (IOException exc){
            exc.printStackTrace();
            return null;
        }
        return text.toString();
    }

    /**
     * Checks whether /sdcard/usb.rules contains the ID pair on a line of its own. Any read
     * failure, including a missing file, gives false.
     */
    public boolean IsUSBRules(int vendorId, int productId) {
        String USBRulesString;
        try {
            String fileName = "/sdcard/usb.rules";
            File filex = new File(fileName);
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filex)))) {
                // Four-digit lowercase hex, so vendorId 0x1A86 and productId 0x7523 become
                // "1a86:7523". The match is exact and case-sensitive, and surrounding spaces on a
                // line prevent it.
                USBRulesString = String.format("%04x", vendorId) + ":" + String.format("%04x", productId);
                String line;
                while ((line = br.readLine()) != null) {
                    if (line.equals(USBRulesString) == true) {
                        return true;
                    }
                }
            }
        } catch(IOException ioexc) {
            ioexc.printStackTrace();
        }
        return false;
    }
}
