package com.calmeria.rd.kiosk.engine.netcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.altatro.usb_cashless.malaysia_finexus.MalaysiaFinexus;
import com.finexus.standin.FinexusApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs NetCore under Robolectric as Android would run it on the kiosk, doing the host's
 * part and no more. `mvn test -Dtest=Start [-Dseconds=N]` (README). It makes the folders a device
 * has, grants what a user would grant, delivers BOOT_COMPLETED, creates each service of the app
 * that the app starts (one instance per service, as Android keeps them) and starts it, launches the
 * app's activities that it starts, hands the Finexus app's actions to its stand-in, launches the
 * launcher activity once the boot runner has finished and keeps the main looper and timers going
 * in real time, printing the app's log and the broadcasts it sends. Tests use host(), boot() and
 * pump() for the same host part.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static final String[] FOLDERS = {"/sdcard/coffeevending/version", "/sdcard/coffeevending/cam",
            "/sdcard/coffeevending/app_manager"};
    private static final ComponentName FINEXUS = new ComponentName("com.finexus.standin", "com.finexus.standin.FinexusApp");
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final List<Activity> activities = new ArrayList<>();
    private static int startId = 0;
    private static int broadcastsShown = 0;
    public static boolean verbose = false;

    /** The device's folders, the user's grants and the Finexus app installed; returns the app. */
    public static Application host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        services.clear();
        activities.clear();
        broadcastsShown = 0;
        for (String folder : FOLDERS) {
            new File(folder).mkdirs();
        }
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(FINEXUS);
        IntentFilter finexus = new IntentFilter(MalaysiaFinexus.ACTION_SALE);
        finexus.addAction(MalaysiaFinexus.ACTION_VOID);
        finexus.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(FINEXUS, finexus);
        return app;
    }

    /** Runs the main looper, then does what the app asked of the host since the last call. */
    public static void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            startService(intent);
        }
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            startActivity(intent);
        }
        List<Intent> sent = app.getBroadcastIntents();
        for (; broadcastsShown < sent.size(); broadcastsShown++) {
            Intent intent = sent.get(broadcastsShown);
            Bundle extras = intent.getExtras();
            if (verbose) System.out.println("broadcast: " + intent.getAction() + " " + (extras == null ? "{}" : extras));
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        if (!intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            if (verbose) System.out.println("host: no service of this app for " + intent);
            return;
        }
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        try {
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service " + name, e);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private static void startActivity(Intent intent) {
        if (MalaysiaFinexus.ACTION_SALE.equals(intent.getAction()) || MalaysiaFinexus.ACTION_VOID.equals(intent.getAction())) {
            // The Finexus app answers the activity that asked it, the last one launched.
            Intent answer = FinexusApp.answer(intent);
            shadowOf(activities.get(activities.size() - 1)).receiveResult(intent, Activity.RESULT_OK, answer);
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            if (verbose) System.out.println("host: no activity of this app for " + intent);
            return;
        }
        try {
            activities.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(component.getClassName()), intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + component, e);
        }
    }

    /**
     * Delivers BOOT_COMPLETED and runs the host until the boot runner has returned from
     * JNIKioskStart (10 s at most).
     */
    public static void boot(Application app) throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !booted(); ) {
            pump();
            Thread.sleep(50);
        }
        pump();
    }

    private static boolean booted() {
        if (KioskService.StartFlag != 9999) return false;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(KioskService.BootupRunner.class.getName())) return false;
            }
        }
        return true;
    }

    /** Service instances by class, as created by pump(). */
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> service = services.get(cls.getName());
        return service == null ? null : cls.cast(service.get());
    }

    @Test
    public void run() throws Exception {
        verbose = true;
        ShadowLog.stream = System.out;
        Application app = host();
        boot(app);
        // A user opens the app once it has booted.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startActivity(launcher);
        long seconds = Long.getLong("netcore.seconds", 0);
        long end = System.currentTimeMillis() + seconds * 1000;
        while (seconds == 0 || System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pump();
            Thread.sleep(50);
        }
    }
}
