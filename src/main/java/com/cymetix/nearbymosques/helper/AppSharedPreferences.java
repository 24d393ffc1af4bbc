/*
 * Writes the chosen language code under the key "language" into a private preferences file named
 * app_preferences, which is separate from the app's default shared preferences; apply saves it
 * asynchronously.
 */
package com.cymetix.nearbymosques.helper;

import android.content.Context;

/**
 * The app's own preferences, apart from the settings screen's.
 */
public class AppSharedPreferences {

    private static final String PREFERENCES_NAME = "app_preferences";
    private static final String LANGUAGE_KEY = "language";

    public static void saveLanguage(String lang, Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString(LANGUAGE_KEY, lang).apply();
    }
}
