/*
 * Shows the preference screen from R.xml.preferences; PreferenceActivity stores each changed value
 * in the default shared preferences.
 */
package SelmeNia.reader.app.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.SelmeNia.app.R;

/** The settings screen over R.xml.preferences. */
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
