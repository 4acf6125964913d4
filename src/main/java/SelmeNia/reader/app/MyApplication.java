/*
 * Sets up process-wide services at launch. It registers the foreground observer, creates the
 * config, initializes preferences and settings, and then brings up two ad SDKs, push notifications
 * and analytics. Most of these sit in their own try blocks, so one failure does not stop the rest.
 * It also hands out the shared feed repository, which is built lazily over the database singleton.
 * That build reads appConfig, so getRepository must run after onCreate or the database is created
 * with a null config.
 */
package SelmeNia.reader.app;

import SelmeNia.reader.app.db.AppDatabase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import core.app.common.AdInitListener;
import core.app.common.AnalyticsTracker;
import core.app.common.AppConfig;
import core.app.common.AppSettings;
import core.app.common.data.AppPreferences;
import core.app.common.data.FeedRepository;

import com.SelmeNia.app.R;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class MyApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate and null until then. Only the first database creation receives it.
     */
    public AppConfig appConfig;

    /**
     * Fetches the database singleton on every call, even when the repository already exists. It
     * then builds the repository once, with double-checked locking on the FeedRepository class, so
     * concurrent callers share one instance.
     */
    public FeedRepository getRepository() {
        AppDatabase database = AppDatabase.getDatabase(this, appConfig);
        if (FeedRepository.instance == null) {
            synchronized (FeedRepository.class) {
                if (FeedRepository.instance == null) {
                    FeedRepository.instance = new FeedRepository(database);
                }
            }
        }
        return FeedRepository.instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // register the lifecycle observer with the process lifecycle
        AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver();
        // Registered before anything else, so the foreground flag follows process start and stop
        // events from the first activity on.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);

        appConfig = new AppConfig();
        AppPreferences.initialize(this);
        AppSettings.initialize(this);

        try {
            MobileAds.initialize(this, getString(R.string.admob_app_id));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Skips a second initialization when the SDK reports that it is already set up.
        if (!AudienceNetworkAds.isInitialized(this)) {
            AudienceNetworkAds
                    .buildInitSettings(this)
                    .withInitListener(new AdInitListener())
                    .initialize();
        }
        // Fills the builder's fields directly and stores the builder in OneSignal.mInitBuilder,
        // from which the init call below reads the two handlers back.
        OneSignal.Builder oneSignalBuilder = new OneSignal.Builder(this);
        oneSignalBuilder.mDisplayOptionCarryOver = false;
        oneSignalBuilder.mNotificationReceivedHandler = new NotificationReceivedListener();
        oneSignalBuilder.mNotificationOpenedHandler = new NotificationOpenedListener();
        oneSignalBuilder.mDisplayOption = OneSignal.OSInFocusDisplayOption.Notification;
        oneSignalBuilder.mUnsubscribeWhenNotificationsAreDisabled = true;
        OneSignal.mInitBuilder = oneSignalBuilder;

        // initialize OneSignal with the ids from the manifest meta-data;
        // the project number drops its first four characters
        Context context = oneSignalBuilder.mContext;
        // The context is kept in a local and cleared from the builder, so the builder held by
        // OneSignal no longer references it.
        oneSignalBuilder.mContext = null;
        try {
            // If the manifest has no meta-data, bundle is null and the next line throws. That is
            // caught below, and OneSignal is then not initialized.
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String googleProjectNumber = bundle.getString("onesignal_google_project_number");
            // A null value, or one of four characters or fewer, is passed to init unchanged. A
            // seven-character value, for example, keeps only its last three characters.
            if(googleProjectNumber != null && googleProjectNumber.length() > 4) {
                googleProjectNumber = googleProjectNumber.substring(4);
            }
            String oneSignalAppId = bundle.getString("onesignal_app_id");
            OneSignal.init(context, googleProjectNumber, oneSignalAppId,
                    OneSignal.mInitBuilder.mNotificationOpenedHandler,
                    OneSignal.mInitBuilder.mNotificationReceivedHandler);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        try {
            // A second creation throws IllegalStateException, which the catch below only logs, so
            // a repeated onCreate leaves the first tracker in place.
            synchronized (AnalyticsTracker.class) {
                if (AnalyticsTracker.instance != null) {
                    throw new IllegalStateException("Extra call to initialize analytics trackers");
                }
                AnalyticsTracker.instance = new AnalyticsTracker();
            }
            AnalyticsTracker tracker;
            synchronized (AnalyticsTracker.class) {
                tracker = AnalyticsTracker.instance;
                if (tracker == null) {
                    throw new IllegalStateException("Call initialize() before getInstance()");
                }
            }
            tracker.getTracker(this, AnalyticsTracker.TrackerName.APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both handlers have empty bodies. They are passed to OneSignal.init but do nothing when
     * called.
     */
    public class NotificationOpenedListener implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
        }
    }

    public class NotificationReceivedListener implements OneSignal.NotificationReceivedHandler {
        @Override
        public void notificationReceived(OSNotification osNotification) {
        }
    }
}
