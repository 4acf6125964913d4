/*
 * When run, sets MainActivity's backPressedOnce flag back to false and does nothing else; when it
 * runs is up to whoever posts it.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.MainActivity;

public final class ClearFlagRunnable implements Runnable {
    public final MainActivity activity;

    public ClearFlagRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.backPressedOnce = false;
    }
}
