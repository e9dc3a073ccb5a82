package kr.co.evvavel.sf9.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved values (the ticket, the poster URL, the push flag) in one SharedPreferences file.
 * A missing string reads "" and a missing int reads 0.
 */
public class PreferenceManager {
    public static final String PREFERENCES_NAME = "sf9_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    /**
     * Removes every saved value.
     */
    public static void clear(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
