package core.app.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's state kept in the default shared preferences, the same store as the settings screen
 * and HttpClientFactory; a value has one key whatever name sets it.
 */
public final class AppPreferences {

    static final String KEY_SELECTED_NAV_ITEM = "selected_nav_item";
    static final String KEY_SEARCH_QUERY = "search_query";

    public static SharedPreferences store;

    private AppPreferences() {
    }

    public static void initialize(Context context) {
        store = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    static SharedPreferences store(Context context) {
        if (store == null) {
            initialize(context);
        }
        return store;
    }

    public static void setAutoRefresh(Context context, boolean autoRefresh) {
        store(context).edit().putBoolean("auto_refresh", autoRefresh).apply();
    }

    /** The search query, the same value as HttpClientFactory.setSearchQuery. */
    public static void setLastQuery(Context context, String query) {
        store(context).edit().putString(KEY_SEARCH_QUERY, query).apply();
    }

    /** The selected drawer item, the same value as HttpClientFactory.setSelectedDrawerItem. */
    public static void setSelectedNavItem(Context context, int itemId) {
        store(context).edit().putInt(KEY_SELECTED_NAV_ITEM, itemId).apply();
    }

    public static void setNotificationsEnabled(Context context, boolean enabled) {
        store(context).edit().putBoolean("notifications_enabled", enabled).apply();
    }

    public static void setCategoryEnabled(Context context, int categoryId, boolean enabled) {
        store(context).edit().putBoolean("category_enabled_" + categoryId, enabled).apply();
    }

    public static void setCategoryOrder(Context context, int categoryId, int order) {
        store(context).edit().putInt("category_order_" + categoryId, order).apply();
    }
}
