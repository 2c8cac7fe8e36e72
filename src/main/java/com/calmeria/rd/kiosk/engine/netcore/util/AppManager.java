/*
 * Background service that, once created, publishes its application context in the static CTX and
 * hands itself to AppManagerPlugin.Initial. StartService launches it by explicit component name,
 * and binding is not offered because onBind returns null.
 */
package com.calmeria.rd.kiosk.engine.netcore.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.altatro.app_manager_plugin.AppManagerPlugin;

public class AppManager extends Service {
    private static final String TAG_BOOT_SERVICE = "NETCORE/APM";
    public static Context CTX;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    public static void StartService(Context ctx) {
        Intent mServiceIntent =  new Intent();
        // The package and class strings must match this class's real package and name, or the
        // intent names a component that does not exist.
        mServiceIntent.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine.netcore", "com.calmeria.rd.kiosk.engine.netcore.util.AppManager"));
        ctx.startService(mServiceIntent);
    }
    @Override
    public void onCreate() {
        Log.d(TAG_BOOT_SERVICE, "AppManager.onCreate() with Intent");
        // CTX stays null until the system has created this service, so code reading it right after
        // StartService can still see null.
        CTX = getApplicationContext();
        AppManagerPlugin.Initial(this);
    }
    @Override
    public void onDestroy() {
        Log.d(TAG_BOOT_SERVICE, "AppManager.onDestroy() ...");
    }

}
