/*
 * Keeps one analytics Tracker per TrackerName, built on the first getTracker call and reused
 * afterwards. Each one comes from the shared GoogleAnalytics instance with the tracking id
 * resource, and reports exceptions and activity views by itself.
 */
package core.app.common;

import android.content.Context;

import com.SelmeNia.app.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

/** The app's analytics trackers, one per name, created on first use; MyApplication sets instance. */
public class AnalyticsTracker {

    public enum TrackerName {
        APP
    }

    public static AnalyticsTracker instance;

    private final Map<TrackerName, Tracker> trackers = new EnumMap<>(TrackerName.class);

    /**
     * Synchronized so that two threads asking for the same name at once cannot both build a
     * tracker and store it.
     */
    public synchronized Tracker getTracker(Context context, TrackerName name) {
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.analytics_tracking_id));
            tracker.enableExceptionReporting(true);
            tracker.enableAutoActivityTracking(true);
            trackers.put(name, tracker);
        }
        return tracker;
    }
}
