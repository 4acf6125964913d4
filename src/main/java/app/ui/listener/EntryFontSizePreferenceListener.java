/*
 * Recreates the entry detail screen when the entry_detail_font_size preference changes, so the
 * screen is built again with the new size.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.EntryDetailActivity;

import android.content.SharedPreferences;

import java.util.Arrays;

public final class EntryFontSizePreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final EntryDetailActivity activity;

    public EntryFontSizePreferenceListener(EntryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String[] keys = {"entry_detail_font_size"};
        // The list lookup and the equals test both require that same key, so changes to any other
        // key are ignored, and an activity that is finishing is not recreated.
        if (!activity.isFinishing() && Arrays.asList(keys).indexOf(key) != -1 && "entry_detail_font_size".equals(key)) {
            activity.recreate();
        }
    }
}
