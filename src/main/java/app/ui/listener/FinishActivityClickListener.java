/*
 * Finishes the activity whichever dialog button was pressed; the which argument is not checked.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.BaseActivity;

import android.content.DialogInterface;

public final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public FinishActivityClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
