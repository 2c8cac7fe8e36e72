/*
 * Exercises the AppManager service end to end on the real /sdcard. Three app folders under
 * app_list are created, each holding enable, need_upgrade and a JSON config. The service is then
 * started, and the test waits for its walk by polling the day's log for "AppManagerState: END".
 * The pm commands are checked from the text appended to the file named by PM_LOG, and the shadow
 * application's started-service queue shows which configured services ran. Offsets taken before
 * each walk (logFrom, pmFrom) keep the second walk's checks from seeing the first walk's output.
 */
package com.altatro.app_manager_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.calmeria.rd.kiosk.engine.netcore.Sdcard;
import com.calmeria.rd.kiosk.engine.netcore.util.AppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Job 10. One walk carries every branch: a disabled app, an upgraded installed app whose service
 * starts, and a reinstalled app whose permissions are missing; a recreated service walks again.
 * su and pm are the stand-ins of stubs/bin.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    private static final String DIR = "/sdcard/coffeevending/app_manager/";
    private static final String CAMERA = "android.permission.CAMERA";
    private final Sdcard sdcard = new Sdcard();

    @After
    public void tearDown() {
        sdcard.clean();
    }

    @Test
    public void startServiceWalksAppList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file name carries the current month and day in MM-dd form, the file the walk logs to
        // today.
        File log = new File(DIR + "log/log-" + new SimpleDateFormat("MM-dd").format(new Date()) + ".txt");
        // length() is 0 for a missing file, so a first run reads the log from its start.
        long logFrom = log.length();
        // PM_LOG must be set in the environment; without it new File(null) throws
        // NullPointerException.
        File pmLog = new File(System.getenv("PM_LOG")); // the stand-in pm's record, set by the build
        long pmFrom = pmLog.length();

        // a is disabled with enable "0", b is enabled and flagged need_upgrade, and c is enabled
        // and flagged reinstall.
        makeApp("appmgr_a", "0", "need_upgrade");
        makeApp("appmgr_b", "1", "need_upgrade");
        makeApp("appmgr_c", "1", "reinstall");
        // Only b is installed in the shadow package manager, with CAMERA granted, so b's
        // permission check passes while c's permissions count as missing.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "test.appmgr_b";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.requestedPermissions = new String[] {CAMERA};
        pi.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(pi);

        AppManager.StartService(app);
        // The first queued service is AppManager itself; taking it here leaves b's service as the
        // next entry in the queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppManager.class.getName(), started.getComponent().getClassName());
        // Creating the service with the start intent begins the walk, and the log folder exists as
        // soon as onCreate returns.
        Robolectric.buildService(AppManager.class, started).create();
        assertTrue(new File(DIR + "log").isDirectory());

        String text = walk(log, logFrom);
        assertTrue(text, text.contains("VERSION: " + AppManagerPlugin.VERSION));

        // disabled: untouched, nothing asked of pm
        assertEquals("need_upgrade", read(new File(DIR + "app_list/appmgr_a/need_upgrade")));
        assertEquals(Arrays.asList(), pmLines(pmLog, pmFrom, "appmgr_a"));
        // need_upgrade: installed, flag cleared, permissions granted -> its service started
        assertEquals("-", read(new File(DIR + "app_list/appmgr_b/need_upgrade")));
        assertEquals(Arrays.asList("pm install -r " + DIR + "app_list/appmgr_b/appmgr_b.apk"),
                pmLines(pmLog, pmFrom, "appmgr_b"));
        started = shadowOf(app).getNextStartedService();
        assertEquals("test.appmgr_b", started.getComponent().getPackageName());
        assertEquals("test.appmgr_b.Svc", started.getComponent().getClassName());
        // reinstall: uninstall first; permissions missing -> uninstall, install, grant; no service
        assertEquals("-", read(new File(DIR + "app_list/appmgr_c/need_upgrade")));
        String install = "pm install -r " + DIR + "app_list/appmgr_c/appmgr_c.apk";
        // c's five lines, in order: the reinstall flag uninstalls before installing, then the
        // missing CAMERA permission causes a second uninstall and install, followed by one grant
        // per entry of grant_permission_list.
        assertEquals(Arrays.asList("pm uninstall test.appmgr_c", install, "pm uninstall test.appmgr_c",
                install, "pm grant test.appmgr_c " + CAMERA), pmLines(pmLog, pmFrom, "appmgr_c"));
        // c started no service, and the queue holds nothing after b's.
        assertNull(shadowOf(app).getNextStartedService());

        // recreated later: b's new upgrade is installed, c is now disabled
        write(new File(DIR + "app_list/appmgr_b/need_upgrade"), "need_upgrade");
        write(new File(DIR + "app_list/appmgr_c/enable"), "0");
        // Both offsets move to the current file ends so the second walk is judged on its own
        // output.
        logFrom = log.length();
        pmFrom = pmLog.length();
        // No intent this time, which shows that onCreate alone starts a walk.
        Robolectric.buildService(AppManager.class).create();
        walk(log, logFrom);
        assertEquals(Arrays.asList("pm install -r " + DIR + "app_list/appmgr_b/appmgr_b.apk"),
                pmLines(pmLog, pmFrom, "appmgr_b"));
    }

    /** The log from offset from once the installer's walk has reached END (2 minutes at most). */
    private static String walk(File log, long from) throws Exception {
        String text = "";
        // Polls every 200 ms, with the sleep in the loop's update clause, until END appears or
        // 120000 ms have passed; the assert after the loop then fails and shows the text read so
        // far.
        for (long end = System.currentTimeMillis() + 120000; !text.contains("AppManagerState: END")
                && System.currentTimeMillis() < end; Thread.sleep(200)) {
            text = read(log).substring((int) from);
        }
        assertTrue(text, text.contains("AppManagerState: END"));
        return text;
    }

    private void makeApp(String name, String enable, String needUpgrade) throws Exception {
        File dir = new File(DIR + "app_list/" + name);
        // mkdirs returns false when the folder already exists, so a folder left from an earlier
        // run fails the test here.
        assertTrue(dir.mkdirs());
        write(new File(dir, "enable"), enable);
        write(new File(dir, "need_upgrade"), needUpgrade);
        // The config names package test.<name> and service class test.<name>.Svc; b's started
        // service is expected to match exactly these.
        write(new File(dir, "config"), "{\"package_name\":\"test." + name + "\",\"class_name\":\"test." + name
                + ".Svc\",\"grant_permission_list\":[\"" + CAMERA + "\"],\"start_service\":true}");
    }

    private static List<String> pmLines(File pmLog, long from, String app) throws Exception {
        List<String> lines = new ArrayList<>();
        for (String line : read(pmLog).substring((int) from).split("\n")) {
            // A plain substring match: a line counts for an app wherever the name appears, in a
            // package name or in an apk path.
            if (line.contains(app)) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static String read(File f) throws Exception {
        // A missing file reads as "", which lets walk poll before the log has been created.
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    private static void write(File f, String s) throws Exception {
        // Files.write creates the file or truncates an existing one, so each write replaces the
        // whole content.
        Files.write(f.toPath(), s.getBytes());
    }
}
