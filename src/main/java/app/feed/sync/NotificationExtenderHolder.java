package app.feed.sync;

import SelmeNia.reader.app.service.MyOSNotificationExtender;

import androidx.core.app.NotificationCompat;

/**
 * Only stores the extender it is given; extends a notification by leaving it as it is.
 */
public final class NotificationExtenderHolder implements NotificationCompat.Extender {
    public final MyOSNotificationExtender extender;

    public NotificationExtenderHolder(MyOSNotificationExtender extender) {
        this.extender = extender;
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        return builder;
    }
}
