/*
 * Flips the toolbar_clicked boolean in the default shared preferences on each toolbar click and
 * does nothing else.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.MainActivity;

import android.preference.PreferenceManager;
import android.view.View;

public final class ToolbarClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ToolbarClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        boolean clicked = false;
        try {
            // A failed read counts as false, so the write that follows stores true.
            clicked = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("toolbar_clicked", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // toggle the stored flag
        boolean toggled = !clicked;
        try {
            // apply writes in the background; for example, a stored true becomes false.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("toolbar_clicked", toggled).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
