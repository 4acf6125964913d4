/*
 * Saves the font size picked in a single-choice dialog and closes the dialog; the saved preference
 * is the one EntryFontSizePreferenceListener watches.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.EntryDetailActivity;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

public final class FontSizeClickListener implements DialogInterface.OnClickListener {
    public final EntryDetailActivity context;
    public final int checkedIndex;

    public FontSizeClickListener(EntryDetailActivity context, int checkedIndex) {
        this.context = context;
        this.checkedIndex = checkedIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Picking the choice the dialog opened with only cancels it, so nothing is written and no
        // recreate follows.
        if (checkedIndex == which) {
            dialog.cancel();
        } else {
            // The position is stored as a string, for example choice 2 as "2", so readers must
            // parse it.
            String size = String.valueOf(which);
            try {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("entry_detail_font_size", size).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }
}
