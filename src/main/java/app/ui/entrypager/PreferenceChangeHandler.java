/*
 * Listens to shared-preference changes and, for the two keys that change which entries a pager
 * lists, rebuilds the load arguments from the fragment's current fields and starts a fresh
 * LoadEntriesTask. Any other key is ignored.
 */
package app.ui.entrypager;

import android.content.SharedPreferences;
import android.os.Bundle;

/** Reloads the pager's entry ids when the list selection mode or the unread-only setting changes. */
public final class PreferenceChangeHandler implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final EntryPagerFragment fragment;

    public PreferenceChangeHandler(EntryPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // isAdded keeps a detached fragment from reloading, and the literal comes first in each
        // test so a null key just fails it.
        if (fragment.isAdded() && ("selection_mode".equals(key) || "show_unread_only".equals(key))) {
            // The bundle is filled from the fragment's current position, source id, category flag
            // and query, so the reload targets the same list with the new setting.
            Bundle bundle = new Bundle();
            bundle.putInt("position", fragment.position);
            bundle.putInt("id", fragment.sourceId);
            bundle.putBoolean("is_category", fragment.isCategory);
            bundle.putString("search_query", fragment.searchQuery);
            new EntryPagerFragment.LoadEntriesTask(fragment).execute(bundle);
        }
    }
}
