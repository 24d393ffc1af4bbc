/*
 * Switches both the JVM default locale and the application context's resource configuration to the
 * given language code, so that text looked up afterwards through those resources uses it. Views
 * that already exist keep the text they had.
 */
package com.cymetix.nearbymosques.helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Sets the language of the app.
 */
public class LanguageDialog {

    public static void setLanguageForApp(String lang, Activity activity) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = activity.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
