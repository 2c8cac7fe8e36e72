/*
 * Holds one app's settings as parsed by Gson from a JSON config file, whose field names serve as
 * the JSON keys. GetConfig reads the file and logs and returns null when parsing fails or yields
 * nothing. Keys missing from the JSON keep the defaults set on the fields.
 */
package com.altatro.app_manager_plugin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AppManagerConfig {
    String apk_file = "";
    String package_name = "";
    String class_name = "";
    String[] grant_permission_list = new String[0];
    boolean start_service = false;
    String error = "";

    public static AppManagerConfig GetConfig(String file_path) {
        String json_data = Utility.ReadFile(file_path);

        GsonBuilder gb = new GsonBuilder();
        Type type_token = new TypeToken<AppManagerConfig>() {}.getType();

        try {
            Gson gson = gb.create();
            AppManagerConfig config = gson.fromJson(json_data, type_token);

            if (config == null) {
                Utility.PrintLog(String.format("ERROR GetConfig(%s) parse json = null", file_path));
                return null;
            }

            return config;
        } catch (Exception ex) {
            Utility.PrintLog(String.format("ERROR GetConfig(%s) parse json err=%s", file_path, ex));
            return null;
        }
    }
}
