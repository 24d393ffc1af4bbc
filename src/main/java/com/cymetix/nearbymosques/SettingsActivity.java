package com.cymetix.nearbymosques;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.cymetix.nearbymosques.helper.AppSharedPreferences;
import com.cymetix.nearbymosques.helper.LanguageDialog;

/**
 * Screen that hosts the settings preferences. The apply button just goes back, and saved values
 * reach the list fragment through its preference listener.
 */
public class SettingsActivity extends AppCompatActivity {

    Button applySettingsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

       applySettingsBtn = findViewById(R.id.apply_settings_btn);
       applySettingsBtn.setOnClickListener(view -> onBackPressed());
    }

    public static class NearbyPlacesPreferenceFragment extends PreferenceFragment implements
            Preference.OnPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_main);
            /*
              bindPreferenceSummaryToValue of each List preference
              to make sure displays the current value of preference.
             */
            bindPreferenceSummaryToValue(findPreference(getString(R.string.settings_language_key)));
            // Each preference has its summary set now and its listener attached, so the summary
            // follows later changes.
            bindPreferenceSummaryToValue(findPreference(getString(R.string.settings_radius_key)));
            bindPreferenceSummaryToValue(findPreference(getString(R.string.settings_page_no_key)));
        }


        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Returning true lets the new value be saved. The summary follows it, and a language
            // is applied to the app at once.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                // A value not in the entry list gives index -1, and the summary is left unchanged.
                if (prefIndex >= 0) {
                    preference.setSummary(listPreference.getEntries()[prefIndex]);
                }
            } else {
                preference.setSummary(stringValue);
            }

            // Set app lang
            if (preference.getKey().equals(getString(R.string.settings_language_key))) {
                // Any value other than the Arabic value, including an empty one, gives English.
                String lang = "en";

                if (stringValue.equals(getString(R.string.settings_language_arabic_value))) {
                    lang = "ar";
                }
                //Here we store the lang in preferences
                AppSharedPreferences.saveLanguage(lang, getActivity());
                //Here we setLanguage
                LanguageDialog.setLanguageForApp(lang, getActivity());
            }
            return true;
        }

        /**
         * Binds a preference's summary to its value.
         */
        private void bindPreferenceSummaryToValue(Preference preference) {

            // Set the listener to watch for value changes.
            preference.setOnPreferenceChangeListener(this);

            // Trigger the listener immediately with the preference value.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());

            // An empty string is used when the key is unset, so the summary stays blank rather
            // than showing a default.
            String preferenceString = preferences.getString(preference.getKey(), "");

            // The listener is called by hand so the summary shows the saved value, and the app takes
            // the saved language, as soon as the screen opens.
            onPreferenceChange(preference, preferenceString);

        }
    }
}
