/*
 * Entry point that creates the app_manager, log and app_list directories, starts an
 * AppManagerInstaller pass, and launches a housekeeping thread at most once per process. The
 * thread wakes each second and, about once an hour, deletes old log-*.txt files from the log
 * directory.
 */
package com.altatro.app_manager_plugin;

import android.content.Context;

public class AppManagerPlugin {
    public static final String VERSION = "1.0.0";
    private static boolean thead_running = false;

    /**
     * Each call runs the mkdir commands and asks the installer for a new pass, which the installer
     * ignores while one is still running; only the cleanup thread is guarded here.
     */
    public static void Initial(Context context) {
        Utility.sudo("mkdir -p /sdcard/coffeevending/app_manager");
        Utility.sudo("mkdir -p /sdcard/coffeevending/app_manager/log");
        Utility.sudo("mkdir -p /sdcard/coffeevending/app_manager/app_list");
        Utility.PrintLog("VERSION: " + VERSION);
        AppManagerInstaller.Process(context);
        if (!thead_running) {
            thead_running = true;
            RunThread();
        }
    }

    private static void RunThread() {
        thead_running = true;
        new Thread() {
            @Override
            public void run() {
                Utility.PrintLog("RunThread start");
                // starts at the maximum so the first cleanup runs immediately
                int clear_log_interval = 3600;
                int clear_log_interval_max = 3600;

                while (thead_running) {
                    // With a one-second sleep per pass, 3600 passes come to roughly one hour
                    // between cleanups.
                    clear_log_interval++;
                    if (clear_log_interval >= clear_log_interval_max) {
                        clear_log_interval = 0;
                        // delete log files older than 60 days
                        String find_mtime = "60";
                        Utility.sudo("find /sdcard/coffeevending/app_manager/log/log-*.txt -mtime +" + find_mtime + " -type f -delete");
                    }

                    Utility.Sleep(1000);
                }
                Utility.PrintLog("RunThread stop");
            }
        }.start();
    }
}
