/*
 * Tests of the settings screen and of how changed preferences reach the list and the app language.
 * Each test starts from the list loaded at the stub centre. The language change is made by calling
 * the preference's change listener as a chosen list entry would; list reloads are triggered by
 * writing the default preferences directly.
 */
package com.cymetix.nearbymosques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

/** The settings screen, its effect on the list, and the app's language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity activity;

    @Before
    public void launch() {
        activity = Phone.launchAtCentre();
    }

    @Test
    public void settingsScreenShowsValuesAndAppliesLanguage() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The settings menu item starts SettingsActivity, which is built here from the started
        // intent.
        SettingsActivity settings = Phone.follow(activity, SettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment);
        Preference language = fragment.findPreference("language");

        // The defaults: English, a 5 km radius, page 1 and an English default locale.
        assertEquals("English", language.getSummary());
        assertEquals("5 km", fragment.findPreference("radius").getSummary());
        assertEquals("1", fragment.findPreference("page_no").getSummary());
        assertEquals("en", Locale.getDefault().getLanguage());

        // What choosing Arabic in the list does
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "A"));
        ((ListPreference) language).setValue("A");
        assertEquals("Arabic", language.getSummary());
        assertEquals("ar", Locale.getDefault().getLanguage());
        // The application context's configuration switches to Arabic too, not only the JVM default
        // locale.
        assertEquals("ar", activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        settings.findViewById(R.id.apply_settings_btn).performClick();
        // The apply button closes the settings screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void changedSettingReloadsList() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Writing the radius while the list is showing reloads it; at 1 km only two places remain.
        preferences.edit().putString("radius", "1").apply();
        assertTrue(Phone.waitFor(() -> NearbyListTest.titles(activity).size() == 2, 30));
        assertEquals(Arrays.asList("Al Rajhi Mosque", "King Fahd Mosque"), NearbyListTest.titles(activity));

        // A language change reloads the same two places with their Arabic titles.
        preferences.edit().putString("language", "A").apply();
        assertTrue(Phone.waitFor(() -> NearbyListTest.titles(activity).contains("مسجد الراجحي"), 30));
        assertEquals(Arrays.asList("مسجد الراجحي", "مسجد الملك فهد"), NearbyListTest.titles(activity));
    }
}
