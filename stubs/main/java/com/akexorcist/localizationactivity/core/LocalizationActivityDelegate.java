/*
 * Stand-in for LocalizationActivity's delegate (com.akexorcist), which no registry serves: only the
 * members the app calls. It keeps the chosen language and applies it to a screen's resources.
 */
package com.akexorcist.localizationactivity.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocalizationActivityDelegate {
    private static final String PREFERENCES = "localization_activity";
    private static final String KEY_LANGUAGE = "language";

    private final Activity activity;

    public LocalizationActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the language for every screen and applies it to the delegate's screen at once; a screen
     * created in another language re-creates itself when it resumes.
     */
    public void setLanguage(Context context, Locale locale) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, locale.toString()).apply();
        apply(activity);
    }

    /**
     * Keeps a language named as "ko", "pt_rBR" or "zh_HK".
     */
    public void setLanguage(Context context, String language) {
        setLanguage(context, toLocale(language));
    }

    /**
     * "pt_rBR" or "zh_HK" name a language and a region, read as written: Locale("pt", "RBR").
     */
    private static Locale toLocale(String language) {
        String[] parts = language.split("_", 2);
        return parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
    }

    /**
     * The kept language, or the device's when none was chosen.
     */
    public static Locale getLanguage(Context context) {
        String language = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        return language == null ? Locale.getDefault() : toLocale(language);
    }

    /**
     * Puts the kept language into the context's resources and returns it.
     */
    @SuppressWarnings("deprecation")
    public static Locale apply(Context context) {
        Locale locale = getLanguage(context);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return locale;
    }
}
