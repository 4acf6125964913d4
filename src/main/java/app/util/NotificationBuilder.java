package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.SelmeNia.app.R;

/** Posts and cancels the app's notifications on the new-posts channels. */
public class NotificationBuilder extends ContextWrapper {

    public static final String CHANNEL_DEFAULT = "new_posts_channel_default";
    public static final String CHANNEL_HIGH = "new_posts_channel_high";
    /** The one id of the new-posts summary, so a new summary replaces the last. */
    public static final int NEW_POSTS_ID = 1000;

    public final Context context;

    public NotificationBuilder(Context context) {
        super(context);
        this.context = context;
    }

    /** Creates both channels (API 26+) and gives the builder the small icon and auto-cancel. */
    public void ensureChannel(NotificationCompat.Builder builder) {
        if (AppUtils.isApiAtLeastO()) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_DEFAULT,
                    getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_DEFAULT));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_HIGH,
                    getString(R.string.notification_channel_high), NotificationManager.IMPORTANCE_HIGH));
        }
        builder.setSmallIcon(R.drawable.ic_notification).setAutoCancel(true);
    }

    public void show(int id, Notification notification) {
        NotificationManagerCompat.from(context).notify(id, notification);
    }

    /** Posts the new-posts summary. */
    public void show(NotificationCompat.Builder builder) {
        show(NEW_POSTS_ID, builder.build());
    }

    public void cancel(int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }
}
