/*
 * Foreground service that brings up the app's background parts after boot. onStartCommand first
 * promotes itself to the foreground, then shares the application context through the static CTX
 * and IntentCore. It then starts Network, Netcore, MainServer, StatServer, the KioskService task,
 * the cashless reader when one is attached, and AppManager, in that order. It reports whether a
 * reader was found both through IntentCore and through the static VendingCashlessMyNext flag.
 */
package com.calmeria.rd.kiosk.engine.netcore.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calmeria.rd.kiosk.engine.netcore.KioskService;
import com.calmeria.rd.kiosk.engine.netcore.net.Netcore;
import com.calmeria.rd.kiosk.engine.netcore.net.Network;
import com.calmeria.rd.kiosk.intent.IntentCore;

public class RunAfterBootService extends Service {
    public static Context CTX;
    private static final String TAG_BOOT_EXECUTE_SERVICE = "NETCORE/AFBS";
    static {
        // Runs when the class loads, so the native library is present before any instance or
        // static method is used.
        System.loadLibrary("native-lib");
    }
    /**
     * Becomes true only when a reader was connected during onStartCommand, and nothing in this
     * class sets it back to false.
     */
    public static Boolean VendingCashlessMyNext = false;

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG_BOOT_EXECUTE_SERVICE, "RunAfterBootService.onStartCommand() with Foreground...");
        // The notification channel has to exist before the notification built on the next line is
        // shown.
        KioskService.setupNotificationChannel(this);
        startForeground(KioskService.NOTIFICATION_ID, KioskService.buildNotification(this));
        CTX = getApplicationContext();
        // IntentCore receives the context before the SendVarStr calls below use it.
        IntentCore.setCTX(CTX);
        Network.StartService(CTX);
        Netcore.StartService(CTX);
        Intent mServiceIntent = new Intent();
        mServiceIntent.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine.netcore", "com.calmeria.rd.kiosk.engine.netcore.web.MainServer"));
        CTX.startService(mServiceIntent);

        Intent mServiceIntentStat = new Intent();
        mServiceIntentStat.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine.netcore", "com.calmeria.rd.kiosk.engine.netcore.util.StatServer"));
        CTX.startService(mServiceIntentStat);
        KioskService.RunServiceTask(CTX);

        // DISABLE is published first so the variable has a value even when no reader is attached,
        // and it is overwritten with ENABLE only when one is found.
        IntentCore.SendVarStr("VendingCashlessMyNext", "DISABLE");
        if (USBCashlessReader.IsConnected(CTX)) {
            USBCashlessReader.StartService(CTX);
            IntentCore.SendVarStr("VendingCashlessMyNext", "ENABLE");
            VendingCashlessMyNext = true;
        }
        AppManager.StartService(CTX);

        // ENABLE_STICKY set to 1 asks the system to restart the service after it is killed, and
        // any other value does not.
        if (KioskService.ENABLE_STICKY == 1) { return Service.START_STICKY; }
        return Service.START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
