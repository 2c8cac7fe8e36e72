package com.calmeria.rd.kiosk.engine.netcore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.calmeria.rd.kiosk.engine.netcore.net.Netcore;
import com.calmeria.rd.kiosk.intent.IntentCore;

public class KioskService {

    public static final int NOTIFICATION_ID = 1178;
    public static final String NOTIFICATION_CHANNEL_ID = "com.calmeria.rd.kiosk.engine.netcore";
    public static int ENABLE_STICKY = 1;

    /**
     * Becomes 99 only after the static initializer loads the native library, and 9999 once
     * RunServiceTask has started the boot thread. RunServiceTask starts services only while it is
     * 99.
     */
    public static int StartFlag;

    /*
      A native method that is implemented by the 'native-lib' native library,
      which is packaged with this application.
     */
    public static native String JNIKioskStart();

    // Used to load the 'native-lib' library on application startup.
    static {
        // If loading fails, class initialization throws, so StartFlag never becomes 99.
        System.loadLibrary("native-lib");
        StartFlag = 99;
    }

    /**
     * Call before posting the notification from buildNotification, which uses this channel id.
     */
    public static void setupNotificationChannel(Context context) {
        String id = NOTIFICATION_CHANNEL_ID;
        String name = "NetCore";
        String description = "Notifications from NetCore";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
        notificationChannel.setDescription(description);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public static Notification buildNotification(Context context) {
        final Notification.Builder builder = new Notification.Builder(context);

        builder.setContentTitle("NetCore");
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setChannelId(NOTIFICATION_CHANNEL_ID);

        return builder.build();
    }

    private static BootupRunner BootupTask = new BootupRunner();

    public static class BootupRunner implements Runnable {

        @Override
        public void run() {
            try {
                IntentCore.SendEventNet("DEACTIVE");
                Log.d("NETCORE", "BOOT =>> '" + Netcore.XmlOpenFile0 + "'");
                IntentCore.SendDevBoxGpioSetNetLight(0); // LED 0 Off
                Thread.sleep(3000);
                IntentCore.SendEventNet("DOWN");
                IntentCore.SendKioskReady();
                Log.d("NETCORE", "START =>> '" + Netcore.XmlOpenFile0 + "' " + 0 + "S");
                IntentCore.SendDevBoxGpioSetNetLight(1); // LED 0 On
                JNIKioskStart();
            } catch (InterruptedException e) {
                // An interrupted sleep skips the remaining steps and sets StartFlag back to 99.
                StartFlag = 99;
                e.printStackTrace();
            }
        }
    }

    public static void RunServiceTask(Context context) {
        if (StartFlag == 99) {
            // READY

            Intent networkIntent = new Intent();
            networkIntent.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine.netcore", "com.calmeria.rd.kiosk.engine.netcore.net.Network"));
            // startService returns without waiting, so the boot thread may run before these
            // services are created.
            context.startService(networkIntent);

            Intent netcoreIntent = new Intent();
            netcoreIntent.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine.netcore", "com.calmeria.rd.kiosk.engine.netcore.net.Netcore"));
            context.startService(netcoreIntent);

            Intent upgradeIntent = new Intent();
            upgradeIntent.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine.netcore", "com.calmeria.rd.kiosk.engine.netcore.net.Upgrade"));
            context.startService(upgradeIntent);

            // Set before the boot thread starts, so that a repeated RunServiceTask, even during
            // the boot thread's sleep, shows the toast instead of starting everything again.
            StartFlag = 9999;
            // The thread shares one BootupRunner instance.
            new Thread(BootupTask).start();
        }else {
            Toast.makeText(context, "KioskService.isReady() => "+StartFlag, Toast.LENGTH_LONG).show();
        }
    }
}
