/*
 * Stand-in for LocalizationActivity (com.akexorcist), which no registry serves: only the members
 * the app calls. A screen takes the kept language before it is built, and re-creates itself when
 * the language changed since.
 */
package com.akexorcist.localizationactivity.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;

import java.util.Locale;

public abstract class LocalizationActivity extends AppCompatActivity {
    private Locale createdLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createdLanguage = LocalizationActivityDelegate.apply(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!getCurrentLanguage().equals(createdLanguage)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        }
    }

    public void setLanguage(String language) {
        new LocalizationActivityDelegate(this).setLanguage(this, language);
    }

    /**
     * Called before super.onCreate, as the splash screen does, it sets the language the screen is
     * built in.
     */
    public void setLanguage(Locale locale) {
        new LocalizationActivityDelegate(this).setLanguage(this, locale);
    }

    public Locale getCurrentLanguage() {
        return LocalizationActivityDelegate.getLanguage(this);
    }
}
