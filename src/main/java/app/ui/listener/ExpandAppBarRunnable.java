/*
 * When run, expands the main screen's app bar with animation. The layout is read at run time, so a
 * null appBarLayout is skipped, and any exception is printed rather than thrown.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.MainActivity;

import com.google.android.material.appbar.AppBarLayout;

public final class ExpandAppBarRunnable implements Runnable {
    public final MainActivity activity;

    public ExpandAppBarRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            AppBarLayout appBarLayout = activity.appBarLayout;
            if (appBarLayout != null) {
                appBarLayout.setExpanded(true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
