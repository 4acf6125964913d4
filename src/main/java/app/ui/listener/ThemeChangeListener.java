/*
 * Recreates the main activity when the theme_app preference changes, so the screen is built again;
 * any other key is ignored, since the list lookup and the equals test require the same key.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.MainActivity;

import android.content.SharedPreferences;

import java.util.Arrays;

public final class ThemeChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final MainActivity activity;

    public ThemeChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (Arrays.asList(new String[]{"theme_app"}).indexOf(key) != -1 && "theme_app".equals(key)) {
            activity.recreate();
        }
    }
}
