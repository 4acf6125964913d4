package app.util;

import SelmeNia.reader.app.SplashScreen;
import SelmeNia.reader.app.receiver.ActionReceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;

import com.SelmeNia.app.R;
import com.squareup.picasso.Picasso;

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

    /** Posts the new-posts summary; a tap opens the app. */
    public void show(NotificationCompat.Builder builder) {
        Intent open = new Intent(context, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntent.getActivity(context, NEW_POSTS_ID, open, PendingIntent.FLAG_UPDATE_CURRENT));
        show(NEW_POSTS_ID, builder.build());
    }

    public void cancel(int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }

    /**
     * Posts a push message (NotificationWorker's data: title, content, largeIcon, bigPicture,
     * launchURL, CTA). A tap opens launchURL through SplashScreen, else the app; a CTA label adds an
     * action that broadcasts the url and this notification's id to ActionReceiver.
     */
    public void build(Data data) {
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        String launchUrl = data.getString("launchURL");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_DEFAULT)
                .setContentTitle(data.getString("title"))
                .setContentText(data.getString("content"));
        ensureChannel(builder);
        try {
            if (!TextUtils.isEmpty(data.getString("largeIcon"))) {
                builder.setLargeIcon(Picasso.get().load(data.getString("largeIcon")).get());
            }
            if (!TextUtils.isEmpty(data.getString("bigPicture"))) {
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(Picasso.get().load(data.getString("bigPicture")).get()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent open = new Intent(context, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(launchUrl)) {
            open.putExtra("launchURL", launchUrl);
        }
        builder.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT));
        if (!TextUtils.isEmpty(data.getString("CTA"))) {
            Intent action = new Intent("SelmeNia.reader.app.service.CTA").setClass(context, ActionReceiver.class)
                    .putExtra("launchURL", launchUrl).putExtra("notificationId", id);
            builder.addAction(0, data.getString("CTA"),
                    PendingIntent.getBroadcast(context, id, action, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        show(id, builder.build());
    }
}
