/*
 * Does two separate jobs. It builds OkHttp clients with the given retry and timeout settings, and
 * it reads and writes preference values through AppPreferences.store, which opens the default
 * preferences on first use. Keys ending in a feedId keep one value per feed; feed 7's token, for
 * example, lives under next_page_token_7. The drawer-item and search-query setters go through
 * AppPreferences, so both classes write the same keys.
 */
package core.app.common.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.SelmeNia.app.R;

import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The HTTP client of the sync workers, and the list and sync state kept in the preferences. */
public final class HttpClientFactory {

    private HttpClientFactory() {
    }

    /**
     * Each call builds a new client with its own connection pool and dispatcher. Timeouts are in
     * seconds, and 0 means no timeout in OkHttp.
     */
    public static OkHttpClient createClient(boolean retryOnConnectionFailure, long connectSeconds, long readSeconds) {
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .connectTimeout(connectSeconds, TimeUnit.SECONDS)
                .readTimeout(readSeconds, TimeUnit.SECONDS)
                .build();
    }

    public static int getSelectedDrawerItem(Context context) {
        // Falls back to the all-items drawer entry when nothing has been stored.
        return AppPreferences.store(context).getInt(AppPreferences.KEY_SELECTED_NAV_ITEM, R.id.nav_all_items);
    }

    public static void setSelectedDrawerItem(Context context, int itemId) {
        AppPreferences.setSelectedNavItem(context, itemId);
    }

    public static void setSearchMode(Context context, boolean searchMode) {
        AppPreferences.store(context).edit().putBoolean("is_search_mode", searchMode).apply();
    }

    public static void setSearchQuery(Context context, String query) {
        AppPreferences.setLastQuery(context, query);
    }

    /** "all_entries", or "per_source" for one source's entries (settings screen). */
    public static String getSelectionMode(Context context) {
        return AppPreferences.store(context).getString("selection_mode", "all_entries");
    }

    public static boolean showUnreadOnly(Context context) {
        return AppPreferences.store(context).getBoolean("show_unread_only", false);
    }

    public static boolean isAppRaterFlagSet(Context context) {
        return AppPreferences.store(context).getBoolean("app_rater_flag", false);
    }

    public static void setAppRaterFlag(Context context, boolean flag) {
        AppPreferences.store(context).edit().putBoolean("app_rater_flag", flag).apply();
    }

    /**
     * An empty string means no token is stored for that feed id.
     */
    public static String getNextPageToken(Context context, int feedId) {
        return AppPreferences.store(context).getString("next_page_token_" + feedId, "");
    }

    public static void setNextPageToken(Context context, int feedId, String token) {
        AppPreferences.store(context).edit().putString("next_page_token_" + feedId, token).apply();
    }

    /**
     * apply writes to disk asynchronously. A read right afterwards sees the new in-memory value,
     * but the disk write may not be finished yet.
     */
    public static void updateSyncState(Context context, int feedId, boolean syncing) {
        AppPreferences.store(context).edit().putBoolean("sync_state_" + feedId, syncing).apply();
    }

    /**
     * SharedPreferences holds listeners only weakly, so the caller must keep a strong reference to
     * the listener or the callbacks stop.
     */
    public static void registerPreferenceListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        AppPreferences.store(context).registerOnSharedPreferenceChangeListener(listener);
    }

    /** Gives the interstitial its ad unit and, with load, starts loading it. */
    public static void loadInterstitialAd(Activity activity, InterstitialAd interstitial, String adUnitId, boolean load) {
        // The ad unit is set before any load; with load false the interstitial is only configured.
        interstitial.setAdUnitId(adUnitId);
        if (load) {
            interstitial.loadAd();
        }
    }
}
