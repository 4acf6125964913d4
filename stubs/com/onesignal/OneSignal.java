// Stand-in for the OneSignal 3.x SDK's OneSignal class (this OneSignal build is not served by any registry): init only keeps its arguments so a test can read them; no network.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public static Builder mInitBuilder;

    public static Context appContext;
    public static String googleProjectNumber;
    public static String appId;
    public static NotificationOpenedHandler notificationOpenedHandler;
    public static NotificationReceivedHandler notificationReceivedHandler;

    /**
     * Only copies its arguments into the static fields above. Unlike the OneSignal SDK, it
     * registers no device, makes no network call and never calls either handler.
     */
    public static void init(Context context, String googleProjectNumber, String oneSignalAppId,
                            NotificationOpenedHandler openedHandler, NotificationReceivedHandler receivedHandler) {
        OneSignal.appContext = context;
        OneSignal.googleProjectNumber = googleProjectNumber;
        OneSignal.appId = oneSignalAppId;
        OneSignal.notificationOpenedHandler = openedHandler;
        OneSignal.notificationReceivedHandler = receivedHandler;
    }

    public static class Builder {
        public Context mContext;
        public boolean mDisplayOptionCarryOver;
        public boolean mUnsubscribeWhenNotificationsAreDisabled;
        public NotificationReceivedHandler mNotificationReceivedHandler;
        public NotificationOpenedHandler mNotificationOpenedHandler;
        public OSInFocusDisplayOption mDisplayOption;

        public Builder(Context context) {
            mContext = context;
        }
    }

    public enum OSInFocusDisplayOption {
        None,
        InAppAlert,
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }
}
