/*
 * Covers SettingsActivity: the values its preferences show and the once-a-second countdown that
 * retitles the version entry and sends the user home at 50. It also covers the cancelling of one
 * screen's timer by the next, and the storage permission request that gates starting
 * RunAfterBootService. Screen state is read through static fields (versionPref, ipPref, vpnPref,
 * myTimer, handler), so each test reads whatever the latest screen set. tearDown removes the files
 * a test added under /sdcard and resets Network.AuthVPN_IpReg, a static field the first test
 * changes.
 */
package com.calmeria.rd.kiosk.engine.netcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import androidx.preference.EditTextPreference;

import com.calmeria.rd.kiosk.engine.netcore.net.Network;
import com.calmeria.rd.kiosk.engine.netcore.util.RunAfterBootService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Timer;
import java.util.TimerTask;

/** Job 2: the launcher activity SettingsActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Sdcard sdcard = new Sdcard();

    @After
    public void tearDown() {
        sdcard.clean();
        Network.AuthVPN_IpReg = "";
    }

    /**
     * Calls the handler directly, off the looper, with the counter in arg1, so a single tick can
     * be tested at any count.
     */
    private static void tick(int counter) {
        Message msg = new Message();
        msg.arg1 = counter;
        SettingsActivity.handler.handleMessage(msg);
    }

    @Test
    public void showsNativeValuesCountsAndGoesHome() throws Exception {
        Application app = Start.host();
        // The usb.rules text is expected back unchanged as the autoallow entry.
        try (FileWriter rules = new FileWriter("/sdcard/usb.rules")) {
            rules.write("072f:b100\n");
        }
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("8966001234");
        Robolectric.buildService(Network.class).create();
        Robolectric.buildActivity(SettingsActivity.class).setup();

        assertEquals(RunAfterBootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("stub-1.0 (Go to Home)", SettingsActivity.versionPref.getSummary());
        androidx.preference.PreferenceManager prefs = SettingsActivity.versionPref.getPreferenceManager();
        assertEquals("stub", ((EditTextPreference) prefs.findPreference("mode")).getText());
        assertEquals("8966001234", ((EditTextPreference) prefs.findPreference("simsn")).getText());
        String kernel = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/osrelease"))).trim();
        assertEquals(kernel, ((EditTextPreference) prefs.findPreference("kernel")).getText());
        assertEquals("072f:b100\n", ((EditTextPreference) prefs.findPreference("autoallow")).getText());
        assertFalse("VPN entry only for a VPN box", SettingsActivity.vpnPref.isEnabled());

        // 1200 ms lets at least one timer tick post its update, and idling the main looper applies
        // it, so the title matches a form such as "Version (1s)".
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsActivity.versionPref.getTitle().toString().matches("Version \\(\\d+s\\)"));
        String iface = SettingsActivity.JNIGetIface();
        // An empty interface name leaves only the address; otherwise the entry reads "iface ->
        // address".
        assertEquals(iface.isEmpty() ? SettingsActivity.JNIGetIPAddress() : iface + " -> " + SettingsActivity.JNIGetIPAddress(),
                SettingsActivity.ipPref.getText());

        // At 49 nothing starts, and at 50 the home screen is launched; a click on the version
        // entry launches it too.
        tick(49);
        assertNull(shadowOf(app).getNextStartedActivity());
        tick(50);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        SettingsActivity.versionPref.performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // A non-empty IpReg marks a VPN box, and ReloadDataPref re-reads it to enable the VPN
        // entry.
        Network.AuthVPN_IpReg = "10.8.0.2";
        SettingsActivity.ReloadDataPref();
        assertTrue(SettingsActivity.vpnPref.isEnabled());
    }

    /** A newer screen (the restart after the permission result) ends the older one's countdown; leaving ends its own. */
    @Test
    public void countdownEndsWithItsScreen() throws Exception {
        Start.host();
        ActivityController<SettingsActivity> older = Robolectric.buildActivity(SettingsActivity.class).setup();
        Timer olderTimer = SettingsActivity.myTimer;
        // Setting up a second screen is enough to cancel the first screen's timer.
        ActivityController<SettingsActivity> newer = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(cancelled(olderTimer));
        older.pause().stop().destroy();
        newer.pause().stop().destroy();
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle(); // a tick would read the detached screen and throw
        // myTimer now holds the newer screen's timer, which its own destroy cancelled.
        assertTrue(cancelled(SettingsActivity.myTimer));
    }

    /** A cancelled Timer refuses new tasks; a running one takes this one and is then cancelled. */
    private static boolean cancelled(Timer timer) {
        try {
            // The 60000 ms delay keeps the no-op task from running before the timer is cancelled.
            timer.schedule(new TimerTask() {
                public void run() {}
            }, 60000);
        } catch (IllegalStateException e) {
            return true;
        }
        // Cancelling here means the probe also ends a timer that was still live.
        timer.cancel();
        return false;
    }

    @Test
    public void missingStoragePermissionIsAskedBeforeTheServiceStarts() {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permission is missing here, so setup asks for it instead of starting the
        // service.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNull(shadowOf(app).getNextStartedService());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        // denied: the screen stays, without asking again
        shadowOf(app).clearNextStartedActivities();
        // A denial neither restarts nor finishes the screen.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Granting before the result lets the restarted screen see the permission, so its setup
        // starts RunAfterBootService.
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildActivity(SettingsActivity.class, restart).setup();
        assertEquals(RunAfterBootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
