package app.ui.entrypager;

/** On the main thread after the read state changed: the page's menu shows the new state. */
public final class EntryUiUpdater implements Runnable {
    public final EntryPageFragment fragment;

    public EntryUiUpdater(EntryPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.getActivity().invalidateOptionsMenu();
        }
    }
}
