/*
 * Stand-in for the vendor engine's remote config (see ActAPI): serves the "remote_config" object of
 * the engine's data file in place of the config the engine would fetch for this device.
 */
package com.weltadex.dash.actclient;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig {

    private static Context sContext;
    private static String sCodecId;

    public static void init(Context context, String codecId) {
        sContext = context;
        sCodecId = codecId;
    }

    public static int getInt(String key, int defaultValue) {
        return remoteConfig().optInt(key, defaultValue);
    }

    /**
     * An array or object value comes back as its JSON text.
     */
    public static String getString(String key, String defaultValue) {
        return remoteConfig().optString(key, defaultValue);
    }

    /**
     * Takes an array value, or a string value that holds one; anything else gives the default.
     */
    public static JSONArray getJSArray(String key, JSONArray defaultValue) {
        JSONObject config = remoteConfig();
        JSONArray array = config.optJSONArray(key);
        if (array != null) return array;
        try {
            return new JSONArray(config.getString(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static JSONObject remoteConfig() {
        JSONObject config = ActAPI.engineData().optJSONObject("remote_config");
        return config != null ? config : new JSONObject();
    }
}
