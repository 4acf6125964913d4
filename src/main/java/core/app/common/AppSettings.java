/*
 * Holds the app's configured strings and limits in static fields, which initialize fills from
 * resources, and schedules the recurring feed sync. The getters only return the fields. Until
 * initialize has run they give empty strings, 0 requests and false, so initialize must be called
 * before any of them is read.
 */
package core.app.common;

import SelmeNia.reader.app.service.FeedPeriodicSyncWorker;

import android.content.Context;
import android.content.res.Resources;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.SelmeNia.app.R;

import java.util.concurrent.TimeUnit;

/** The app's settings, read from res/values/settings.xml by initialize. */
public final class AppSettings {

    /**
     * Empty-string defaults keep the getters from returning null before initialize runs.
     */
    private static String webUrl = "";
    private static String youtubeUrl = "";
    private static String contactEmail = "";
    private static String appTitle = "";
    private static String shareSubject = "";
    private static String adUnitId = "";
    private static String interstitialAdUnitId = "";
    /**
     * These two stay 0 and false until initialize sets them.
     */
    private static int maxRequests;
    private static boolean maxRequestsEnabled;
    private static String youtubeApiUrl = "";
    private static String youtubeApiKey = "";

    private AppSettings() {
    }

    /**
     * Reads every value in one pass. A second call re-reads the resources and overwrites each
     * field.
     */
    public static void initialize(Context context) {
        Resources res = context.getResources();
        webUrl = res.getString(R.string.settings_web_url);
        youtubeUrl = res.getString(R.string.settings_youtube_url);
        contactEmail = res.getString(R.string.settings_contact_email);
        appTitle = res.getString(R.string.settings_app_title);
        shareSubject = res.getString(R.string.settings_share_subject);
        adUnitId = res.getString(R.string.settings_ad_unit_id);
        interstitialAdUnitId = res.getString(R.string.settings_interstitial_ad_unit_id);
        maxRequests = res.getInteger(R.integer.settings_max_requests);
        maxRequestsEnabled = res.getBoolean(R.bool.settings_max_requests_enabled);
        youtubeApiUrl = res.getString(R.string.settings_youtube_api_url);
        youtubeApiKey = res.getString(R.string.settings_youtube_api_key);
    }

    public static String getWebUrl() {
        return webUrl;
    }

    public static String getYoutubeUrl() {
        return youtubeUrl;
    }

    /** One or more addresses separated by ";". */
    public static String getContactEmail() {
        return contactEmail;
    }

    public static String getAppTitle() {
        return appTitle;
    }

    public static String getShareSubject() {
        return shareSubject;
    }

    public static String getAdUnitId() {
        return adUnitId;
    }

    public static String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }

    /** The most requests the sync's HTTP client runs at once, when isMaxRequestsEnabled. */
    public static int getMaxRequests() {
        return maxRequests;
    }

    public static boolean isMaxRequestsEnabled() {
        return maxRequestsEnabled;
    }

    public static String getYoutubeApiUrl() {
        return youtubeApiUrl;
    }

    public static String getYoutubeApiKey() {
        return youtubeApiKey;
    }

    /**
     * Makes sure the next periodic sync is scheduled: the unique periodic work that SplashScreen
     * enqueues, kept as it is when present.
     */
    public static void scheduleNext(Context context) {
        // Fifteen minutes is WorkManager's minimum periodic interval. The network constraint holds
        // each run back until the device is connected.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(FeedPeriodicSyncWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag("tag_periodic_refresh_work")
                .build();
        // KEEP leaves already-enqueued work of this unique name as it is. Repeated calls therefore
        // neither restart the interval nor add a second copy, as long as the name stays the same
        // everywhere it is enqueued.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("periodic_refresh_work_name",
                ExistingPeriodicWorkPolicy.KEEP, request);
    }
}
