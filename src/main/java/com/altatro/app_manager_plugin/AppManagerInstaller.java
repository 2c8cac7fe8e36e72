/*
 * Runs a background pass over every app directory under the app_list folder, driving each one
 * through a string-keyed state machine. For each app it reads the enable flag and JSON config, may
 * uninstall or reinstall the APK, checks and if needed grants its permissions, and may start a
 * foreground service. All progress lives in static fields shared by Process and the worker thread:
 * the current state, the directory list, the current index and name, and the parsed config. Each
 * loop pass handles one state and then sleeps one second, and delay_count lets a state wait extra
 * passes after package manager commands.
 */
package com.altatro.app_manager_plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class AppManagerInstaller {
    /**
     * Set on every Process call and used later by the worker thread for permission checks and for
     * starting services.
     */
    private static Context context;
    /**
     * Name of the current state; each switch case reads it through GetState and moves on with
     * SetState, so one loop pass handles one state.
     */
    private static String STATE;
    private static final String STATE_LOAD_APP_LIST = "LOAD_APP_LIST";
    private static final String STATE_LOAD_APP_CONFIG = "LOAD_APP_CONFIG";
    private static final String STATE_CHECK_NEED_UPGRADE = "CHECK_NEED_UPGRADE";
    private static final String STATE_INSTALL = "INSTALL";
    private static final String STATE_CHECK_PERMISSION = "CHECK_PERMISSION";
    private static final String STATE_CHECK_START_SERVICE = "CHECK_START_SERVICE";
    private static final String STATE_UNINSTALL = "UNINSTALL";
    private static final String STATE_INSTALL_2 = "INSTALL_2";
    private static final String STATE_GRANT_PERMISSION_2 = "GRANT_PERMISSION_2";
    private static final String STATE_CHECK_PERMISSION_2 = "CHECK_PERMISSION_2";
    private static final String STATE_CHECK_NEXT_APP = "CHECK_NEXT_APP";
    private static final String STATE_UNINSTALL_2 = "UNINSTALL_2";
    private static final String STATE_END = "END";
    /**
     * File names looked up inside each app's directory: the JSON config, a one-shot upgrade
     * request, and an enable flag.
     */
    private static final String FILE_NAME_CONFIG = "config";
    private static final String FILE_NAME_NEED_UPGRADE = "need_upgrade";
    private static final String FILE_NAME_ENABLE = "enable";
    /**
     * True from the moment Process starts a pass until the worker reaches END; a Process call that
     * sees it true only logs and returns.
     */
    private static boolean thread_running = false;
    /**
     * Passes to wait before the current state runs. Each case pre-decrements it and skips while
     * the result is above zero. Set to 3, the next passes read 2 and 1 and skip, and the third
     * pass, about three seconds later, runs the state. Set to 0, the next pass reads -1 and runs
     * at once.
     */
    private static int delay_count = 0;

    /**
     * Directories found by LoadAppList; app_index walks them in array order, and app_name_current
     * holds the name of the entry at that index.
     */
    private static File[] app_list = new File[0];
    private static int app_index = 0;
    private static String app_name_current = "";
    /**
     * Config of the current app, replaced in LOAD_APP_CONFIG. A failed parse leaves it null, but
     * that path goes to CHECK_NEXT_APP, which loads a new config before any state reads its
     * fields.
     */
    private static AppManagerConfig app_config = new AppManagerConfig();

    /**
     * Only a call made while no pass is running starts a worker thread; later calls still replace
     * the stored context.
     */
    public static void Process(Context c) {
        context = c;

        if (thread_running) {
            PrintLog("already process");
            return;
        }
        thread_running = true;
        // Reset so that the first pass runs LOAD_APP_LIST without waiting.
        delay_count = 0;
        SetState(STATE_LOAD_APP_LIST);

        new Thread() {
            @Override
            public void run() {
                // One state per pass, followed by a one-second sleep; END returns directly without
                // sleeping.
                while (thread_running) {

                    switch (GetState()) {
                        case STATE_LOAD_APP_LIST:
                            if (--delay_count > 0) {
                                break;
                            }
                            PrintLog(String.format("%s", GetState()));
                            app_list = LoadAppList();
                            // An empty directory list ends the pass with nothing installed; the
                            // check also guarantees that index 0 exists below.
                            if (app_list.length <= 0) {
                                PrintLog(String.format("error app_count<=0"));
                                delay_count = 0;
                                SetState(STATE_END);
                                break;
                            }
                            // Processing starts with the first directory in the order
                            // GetDirectoryList returned.
                            app_index = 0;
                            app_name_current = app_list[app_index].getName();

                            delay_count = 0;
                            SetState(STATE_LOAD_APP_CONFIG);
                            break;
                        case STATE_LOAD_APP_CONFIG:
                            if (--delay_count > 0) {
                                break;
                            }
                            PrintLogCurrent(String.format("%s", GetState()));

                            // Only a file whose contents ReadFile returns as exactly "1" enables
                            // the app; any other text skips it and moves on to the next directory.
                            String enable = Utility.ReadFile("/sdcard/coffeevending/app_manager/app_list/" + app_name_current + "/" + FILE_NAME_ENABLE);
                            if (!enable.equals("1")) {
                                PrintLogCurrent(String.format("enable file is not '1'"));
                                delay_count = 0;
                                SetState(STATE_CHECK_NEXT_APP);
                                break;
                            }
                            // A null config from unparseable or empty JSON also skips the app
                            // rather than stopping the whole pass.
                            app_config = AppManagerConfig.GetConfig("/sdcard/coffeevending/app_manager/app_list/" + app_name_current + "/" + FILE_NAME_CONFIG);
                            if (app_config == null) {
                                PrintLogCurrent(String.format("config file is not exist"));
                                delay_count = 0;
                                SetState(STATE_CHECK_NEXT_APP);
                                break;
                            }
                            delay_count = 0;
                            SetState(STATE_CHECK_NEED_UPGRADE);
                            break;
                        case STATE_CHECK_NEED_UPGRADE:
                            if (--delay_count > 0) {
                                break;
                            }
                            PrintLogCurrent(String.format("%s", GetState()));

                            // The request is read and then overwritten with "-" before anything
                            // acts on it, so each request is consumed once and is not repeated on
                            // a later pass unless the file is written again.
                            String need_upgrade = Utility.ReadFile("/sdcard/coffeevending/app_manager/app_list/" + app_name_current + "/" + FILE_NAME_NEED_UPGRADE);
                            Utility.WriteFile("/sdcard/coffeevending/app_manager/app_list/" + app_name_current + "/" + FILE_NAME_NEED_UPGRADE, "-"); // clear file
                            PrintLogCurrent(String.format("%s '%s'", GetState(), need_upgrade));
                            // These are substring checks. "reinstall" is tested first, so a file
                            // containing both words leads to an uninstall followed by an install.
                            // Any other text goes straight to the permission check with no package
                            // changes.
                            if (need_upgrade.contains("reinstall")) {
                                delay_count = 0;
                                SetState(STATE_UNINSTALL);
                                break;
                            }
                            if (need_upgrade.contains("need_upgrade")) {
                                delay_count = 0;
                                SetState(STATE_INSTALL);
                                break;
                            }
                            delay_count = 0;
                            SetState(STATE_CHECK_PERMISSION);
                            break;
                        case STATE_UNINSTALL:
                            if (--delay_count > 0) {
                                break;
                            }
                            PrintLogCurrent(String.format("%s", GetState()));
                            Uninstall(app_config.package_name);
                            // Gives pm uninstall about three seconds before the install step runs.
                            delay_count = 3;
                            SetState(STATE_INSTALL);
                            break;
                        case STATE_INSTALL:
                            if (--delay_count > 0) {
                                break;
                            }
                            PrintLogCurrent(String.format("%s", GetState()));
                            Install(app_name_current);
                            // Gives pm install about three seconds before the permission check
                            // reads the package's grants.
                            delay_count = 3;
                            SetState(STATE_CHECK_PERMISSION);
                            break;
                        case STATE_CHECK_PERMISSION:
                            if (--delay_count > 0) {
                                break;
                            }
                            PrintLogCurrent(String.format("%s", GetState()));
                            // A failed check leads to one repair attempt: uninstall, install,
                            // grant, then check again.
                            if (Utility.CheckPermission(context, app_config.package_name, app_config.grant_permission_list)) {
                                PrintLogCurrent(String.format("%s true", GetState()));
                                delay_count = 0;
                                SetState(STATE_CHECK_START_SERVICE);
                            } else {
                                PrintLogCurrent(String.format("%s false", GetState()));
                                delay_count = 0;
                                SetState(STATE_UNINSTALL_2);
                            }
                            break;
                        case STATE_CHECK_START_SERVICE:
                            if (--delay_count > 0) {
                                break;
                            }
                            PrintLogCurrent(String.format("%s", GetState()));
                            // The service is started only when the config asks for it; either way
                            // the pass then moves on to the next app.
                            if (app_config.start_service) {
                                PrintLogCurrent(String.format("start_service"));
                                StartService(app_config.package_name, app_config.class_name);
                            }
                            delay_count = 0;
                            SetState(STATE_CHECK_NEXT_APP);
                            break;
                        case STATE_UNINSTALL_2:
                            if (--delay_count > 0) {
                                break;
                            }
                            PrintLogCurrent(String.format("%s", GetState()));
                            Uninstall(app_config.package_name);
                            delay_count = 3;
                            SetState(STATE_INSTALL_2);
                            break;
                        case STATE_INSTALL_2:
                            if (--delay_count > 0) {
                                break;
                            }
                            PrintLogCurrent(String.format("%s", GetState()));
                            Install(app_name_current);
                            delay_count = 3;
                            SetState(STATE_GRANT_PERMISSION_2);
                            break;
                        case STATE_GRANT_PERMISSION_2:
                            if (--delay_count > 0) {
                                break;
                            }
                            PrintLogCurrent(String.format("%s", GetState()));
                            // Grants the configured permissions, then waits three passes before
                            // checking whether they took effect.
                            Utility.GrantPermission(app_config.package_name, app_config.grant_permission_list);
                            delay_count = 3;
                            SetState(STATE_CHECK_PERMISSION_2);
                            break;
                        case STATE_CHECK_PERMISSION_2:
                            if (--delay_count > 0) {
                                break;
                            }
                            PrintLogCurrent(String.format("%s", GetState()));
                            // A second failure gives up on this app and moves on, so each app gets
                            // at most one repair attempt per pass.
                            if (Utility.CheckPermission(context, app_config.package_name, app_config.grant_permission_list)) {
                                PrintLogCurrent(String.format("%s true", GetState()));
                                delay_count = 0;
                                SetState(STATE_CHECK_START_SERVICE);
                            } else {
                                PrintLogCurrent(String.format("%s false", GetState()));
                                delay_count = 0;
                                SetState(STATE_CHECK_NEXT_APP);
                            }
                            break;
                        case STATE_CHECK_NEXT_APP:
                            if (--delay_count > 0) {
                                break;
                            }
                            PrintLog(String.format("%s", GetState()));
                            // Advances to the next directory; once past the last one, the pass
                            // ends.
                            app_index++;
                            if (app_index >= app_list.length) {
                                delay_count = 0;
                                SetState(STATE_END);
                                break;
                            }
                            app_name_current = app_list[app_index].getName();
                            delay_count = 0;
                            SetState(STATE_LOAD_APP_CONFIG);
                            break;
                        case STATE_END:
                            PrintLog(String.format("%s", GetState()));
                            // Cleared here so that a later Process call can start a new pass.
                            thread_running = false;
                            return;
                        default:
                            break;
                    }

                    Utility.Sleep(1000);
                }
                thread_running = false;
            }
        }.start();
    }

    private static String GetState() {
        return STATE;
    }

    private static void SetState(String state) {
        STATE = state;
    }

    /**
     * Gets the entries GetDirectoryList reports for app_list and logs the count and each name; the
     * caller reads the array's length, so the array must not be null.
     */
    private static File[] LoadAppList() {
        File[] app_list = Utility.GetDirectoryList("/sdcard/coffeevending/app_manager/app_list");
        PrintLog("app_count = " + app_list.length);
        for (File app_dir : app_list) {
            PrintLog("app_name = " + app_dir.getName());
        }

        return app_list;
    }

    /**
     * Runs pm uninstall for the package through Utility.su. No result is checked here, so success
     * shows only through the later permission check.
     */
    private static void Uninstall(String package_name) {
        Utility.su("0", "pm", "uninstall", package_name);
    }

    /**
     * The APK path is built from the directory name alone, as app_list/<name>/<name>.apk, and pm
     * install -r replaces an existing install. The config's apk_file field is not used.
     */
    private static void Install(String app_name) {
        Utility.su("0", "pm", "install", "-r", "/sdcard/coffeevending/app_manager/app_list/" + app_name + "/" + app_name + ".apk");
    }

    /**
     * Targets the exact component named in the config and starts it as a foreground service. Any
     * exception, such as an unknown component, is logged and the pass continues.
     */
    private static void StartService(String package_name, String class_name) {
        try {
            Intent myintent = new Intent();
            myintent.setComponent(new ComponentName(package_name, class_name));
            context.startForegroundService(myintent);
        } catch (Exception ex) {
            PrintLogCurrent("start_service err=" + ex);
        }
    }

    private static void PrintLog(String msg) {
        Utility.PrintLog(String.format("AppManagerState: %s", msg));
    }

    /**
     * The log prefix adds the current index and directory name, so lines from one app can be told
     * apart.
     */
    private static void PrintLogCurrent(String msg) {
        Utility.PrintLog(String.format("AppManagerState: index=%s current=%s %s", app_index, app_name_current, msg));
    }
}
