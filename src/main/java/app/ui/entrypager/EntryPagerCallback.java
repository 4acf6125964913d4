/*
 * Turns a page change in the entry pager into the action bar subtitle, holding no state beyond its
 * fragment.
 */
package app.ui.entrypager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.SelmeNia.app.R;

/** Shows the selected entry's place in the list, "index+1 / count", as the action bar subtitle. */
public final class EntryPagerCallback implements EntryPagerFragment.PageSelectionListener {
    public final EntryPagerFragment fragment;

    public EntryPagerCallback(EntryPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEntrySelected(int index, int count) {
        // The instanceof test is also false when getActivity returns null, so a detached fragment
        // sets nothing.
        if (fragment.getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) fragment.getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // index is zero-based, so selecting index 0 of 12 formats the string with 1 and
                // 12.
                actionBar.setSubtitle(fragment.getString(R.string.entry_pager_subtitle, index + 1, count));
            }
        }
    }
}
