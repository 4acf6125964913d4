/*
 * Dialog button handler that dismisses whatever dialog the owning fragment currently holds.
 */
package app.ui.entrypager;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final DialogHostFragment owner;

    public DismissClickListener(DialogHostFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Dialog dialog = owner.dialog;
        // The owner may have no dialog set, in which case the click does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
