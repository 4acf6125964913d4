package app.ui.listener;

import SelmeNia.reader.app.ui.activities.MainActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class MainDialPhoneClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String[] numbers;

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        // Only these exact " - " suffixes are removed; "123 - Airtel" dials "tel:123". DIAL opens
        // the dialer without placing the call.
        // strip the carrier label before dialing
        String uri = String.format("tel:%s",
                numbers[index].replace(" - TTCL", "").replace(" - Airtel", "").replace(" - Halotel", "").replace(" - Tigo", "")
                .replace(" - WhatsApp", ""));
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
    }

    public MainDialPhoneClickListener(MainActivity activity, String[] numbers) {
        this.activity = activity;
        this.numbers = numbers;
    }
}
