package app.feed.sync;

import SelmeNia.reader.app.service.MyOSNotificationExtender;

import e.h.b.n;

/**
 * Only stores the extender it is given; declares no methods of its own.
 */
public final class NotificationExtenderHolder implements n {
    public final MyOSNotificationExtender extender;

    public NotificationExtenderHolder(MyOSNotificationExtender extender) {
        this.extender = extender;
    }
}
