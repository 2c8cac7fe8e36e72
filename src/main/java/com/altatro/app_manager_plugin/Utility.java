package com.altatro.app_manager_plugin;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The plug-in's helpers: sudo, su, Sleep, ReadFile, WriteFile, CheckPermission and GrantPermission are
 * those of com.altatro.usb_cashless.Utility; the log and the folder list are the plug-in's own.
 */
public class Utility extends com.altatro.usb_cashless.Utility {
    private static final String TAG = "AppManagerPlugin";
    public static final String FILE_PATH_LOG = "/sdcard/coffeevending/app_manager/log/";

    /**
     * Logs msg and appends "HH:mm:ss msg" to the daily file log-MM-dd.txt under FILE_PATH_LOG.
     * Errors writing the file are ignored.
     */
    public static void PrintLog(String msg) {
        Log.d(TAG, msg);
        Date now = new Date();
        File file = new File(FILE_PATH_LOG, "log-" + new SimpleDateFormat("MM-dd").format(now) + ".txt");
        try (FileOutputStream f = new FileOutputStream(file, true)) {
            f.write((new SimpleDateFormat("HH:mm:ss").format(now) + " " + msg + "\n").getBytes());
        } catch (Exception ex) {
        }
    }

    /**
     * The folders directly under path; an empty array when there are none or path is missing.
     */
    public static File[] GetDirectoryList(String path) {
        File[] list = new File(path).listFiles(File::isDirectory);
        if (list == null) {
            return new File[0];
        }
        return list;
    }
}
