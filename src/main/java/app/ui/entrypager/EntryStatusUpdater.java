/*
 * Toggles the read state of the fragment's entry through the repository, reloads the stored state
 * from the DAO, then posts EntryUiUpdater to the UI thread to refresh the view. It does nothing
 * when the fragment has no activity, and an exception is printed and skips the UI update.
 */
package app.ui.entrypager;

import SelmeNia.reader.app.MyApplication;

import core.app.common.data.FeedRepository;

import java.util.Collections;

public final class EntryStatusUpdater implements Runnable {
    public final EntryPageFragment fragment;

    public EntryStatusUpdater(EntryPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.getActivity() != null) {
            // flips the current read state
            int newReadState = fragment.readState == 1 ? 0 : 1;

            try {
                FeedRepository repository =
                        ((MyApplication) fragment.getActivity().getApplicationContext()).getRepository();
                repository.updateReadState(newReadState,
                        Collections.singletonList(fragment.entry));
                // Reads the state back from the database rather than keeping newReadState, so the
                // fragment holds what was actually stored.
                fragment.readState = repository.database.getReaderDao().getEntry(fragment.entryId).readState;
                // Checked again since getActivity() may change during the database work; the view update is
                // posted to the UI thread.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new EntryUiUpdater(fragment));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
