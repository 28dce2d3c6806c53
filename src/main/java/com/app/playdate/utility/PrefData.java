/*
 * Static access to one private SharedPreferences file for strings, booleans and JSON-serialized
 * objects. Writes use apply, so they show in memory at once and reach disk in the background.
 */
package com.app.playdate.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefData {
    private static final String PREF_NAME = "PlayDatePrefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPrefs(Context context, String key) {
        // A missing key reads as null here and as false in getBooleanPrefs.
        return prefs(context).getString(key, null);
    }

    public static void setStringPrefs(Context context, String key, String value) {
        // Passing null as the value removes the key.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPrefs(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBooleanPrefs(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Stored as JSON under the key, so getStringPrefs sees it as present too.
     */
    public static void setObjectPreference(Context context, String key, Object value) {
        try {
            setStringPrefs(context, key, Utility.getMapper().writeValueAsString(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object getObjectPreference(Context context, String key, Class<?> type) {
        String json = getStringPrefs(context, key);
        try {
            // Null when the key is absent or the stored JSON no longer maps onto type; the caller
            // casts the result.
            return json == null ? null : Utility.getMapper().readValue(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
