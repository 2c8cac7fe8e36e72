/*
 * Receiver that logs every broadcast it gets but acts only on ACTION_BOOT_COMPLETED, starting
 * RunAfterBootService as a foreground service.
 */
package com.calmeria.rd.kiosk.engine.netcore.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootDeviceReceiver extends BroadcastReceiver {
    private static final String TAG_BOOT_BROADCAST_RECEIVER = "NETCORE/BDR";
    @Override
    public void onReceive(final Context context, Intent intent) {
        String intentAction = intent.getAction();
        String logMessage = "BootDeviceReceiver() => Started";
        Log.d(TAG_BOOT_BROADCAST_RECEIVER, logMessage);
        if (Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) {
            startServiceDirectly(context);
        }
    }
    private void startServiceDirectly(Context context) {
        Intent startServiceIntent = new Intent(context, RunAfterBootService.class);
        // A service started this way must call startForeground soon after it starts, which
        // RunAfterBootService does at the top of onStartCommand.
        context.startForegroundService(startServiceIntent);
    }
}
