/*
 * Opens a link from a notification action and then dismisses that notification. A broadcast with
 * extras and the call-to-action string starts a view activity for its launchURL, then cancels the
 * notificationId it carried. Any exception is swallowed. Because the cancel comes after
 * startActivity, a failed start leaves the notification in place.
 */
package SelmeNia.reader.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util.NotificationBuilder;

public class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && intent.getExtras() != null) {
                String action = intent.getAction();
                if ("SelmeNia.reader.app.service.CTA".equals(action)) {
                    String url = intent.getStringExtra("launchURL");
                    // An absent notificationId extra defaults to 0, so the cancel below then
                    // targets id 0.
                    int notificationId = intent.getIntExtra("notificationId", 0);
                    Intent act = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // a receiver's context is no activity: the platform refuses the start without a new task
                    act.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(act);
                    NotificationBuilder notificationBuilder = new NotificationBuilder(context);
                    notificationBuilder.cancel(notificationId);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
