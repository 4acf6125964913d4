/*
 * When run, removes the activity's childView from containerLayout and only then calls
 * loadComments, so the old view is gone before the comments load again.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.FbCommentsActivity;

public final class RemoveCommentsViewRunnable implements Runnable {
    public final FbCommentsActivity activity;

    public RemoveCommentsViewRunnable(FbCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.containerLayout.removeView(activity.childView);
        activity.loadComments();
    }
}
