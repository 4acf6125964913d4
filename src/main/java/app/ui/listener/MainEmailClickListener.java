/*
 * Opens a mail composer for the address picked from a dialog list on the main screen, by starting
 * an ACTION_SENDTO intent with a mailto URI.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.MainActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class MainEmailClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String[] emails;

    public MainEmailClickListener(MainActivity activity, String[] emails) {
        this.activity = activity;
        this.emails = emails;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        // The index must follow the dialog's item order; the entry goes into the URI unencoded,
        // and a position past the array's end throws.
        String uri = String.format("mailto:%s", emails[index]);
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(uri)));
    }
}
