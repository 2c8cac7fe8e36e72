package com.altatro.app_manager_plugin;

import android.util.Log;

import java.io.File;

/**
 * The plug-in's helpers: sudo, su, Sleep, ReadFile, WriteFile, CheckPermission and GrantPermission are
 * those of com.altatro.usb_cashless.Utility; the log and the folder list are the plug-in's own.
 */
public class Utility extends com.altatro.usb_cashless.Utility {
    private static final String TAG = "AppManagerPlugin";
    public static final String FILE_PATH_LOG = "/sdcard/coffeevending/app_manager/log/";

    /**
     * Logs msg and appends it to the plug-in's daily log file under FILE_PATH_LOG (WriteLog).
     */
    public static void PrintLog(String msg) {
        Log.d(TAG, msg);
        WriteLog(FILE_PATH_LOG, msg);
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
