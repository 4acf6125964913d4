/*
 * Shows a launch screen while a background task resets stored preferences, clears each category's
 * selection and order, purges old items and starts one feed refresh. When the task finishes, back
 * on the main thread, it schedules a periodic sync that needs network. It then opens the URL from
 * a launchURL extra if one is present, or else MainActivity. The task holds the activity only
 * weakly and stops once the activity is gone or finishing.
 */
package SelmeNia.reader.app;

import SelmeNia.reader.app.service.FeedPeriodicSyncWorker;
import SelmeNia.reader.app.ui.activities.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import core.app.common.AppSettings;
import core.app.common.FeedRefreshTask;
import core.app.common.data.AppPreferences;
import core.app.common.data.FeedRepository;
import core.app.common.data.dao.ItemDao;
import core.app.common.data.entity.Category;

import com.SelmeNia.app.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SplashScreen extends AppCompatActivity {

    /**
     * Static and holding only a WeakReference, so the running task does not keep a destroyed
     * activity alive.
     */
    public static class StartupTask extends AsyncTask<Void, Void, Void> {

        public WeakReference<SplashScreen> activityRef;

        public StartupTask(SplashScreen activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {

                SplashScreen activity = activityRef.get();
                // Both phases re-check the reference, because the activity can be finished or
                // collected between the task starting and each phase running.
                if (activity == null || activity.isFinishing()) {
                    return null;
                }

                Context context = activity.getApplicationContext();
                // The cast requires MyApplication to be the application class. Any other class
                // throws ClassCastException, which the outer catch logs.
                MyApplication app = (MyApplication) context;
                FeedRepository repository = app.getRepository();

                // Initialized again here before the writes below. Each launch resets auto-refresh,
                // the last query, the selected navigation item and notifications to fixed values.
                AppSettings.initialize(context);
                AppPreferences.initialize(context);
                AppPreferences.setAutoRefresh(context, false);
                AppPreferences.setLastQuery(context, "");
                AppPreferences.setSelectedNavItem(context, R.id.nav_all_items);
                AppPreferences.setNotificationsEnabled(context, true);
                try {
                    // default all categories to a NON selected state, but obliterate any previous sort order
                    final List<Category> categories = repository.getCategories();
                    // A null or empty list skips the loop. An exception from the query is logged,
                    // so the purge below still runs.
                    if (categories != null && !categories.isEmpty()) {
                        for (Category category : categories) {
                            final int categoryId = category.id;
                            AppPreferences.setCategoryEnabled(context, categoryId, false);
                            AppPreferences.setCategoryOrder(context, categoryId, 0);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Kept in its own try so that a failed purge does not stop the refresh from being
                // started.
                try {
                    ItemDao dao = repository.database.getItemDao();
                    dao.purgeOld();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Only one task is submitted, so one pool thread runs it. This call returns at
                // once, and the refresh may still be running when onPostExecute starts.
                ExecutorService executor = Executors.newFixedThreadPool(3);
                executor.execute(new FeedRefreshTask(context, repository));
                // the pool's thread ends once the refresh is done
                executor.shutdown();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            SplashScreen activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Context context = activity.getApplicationContext();

            // Example: 15 minutes is 900,000 ms, which is not below WorkManager's 15-minute
            // minimum, so 15 is kept. A value of 10 would be raised to 15.
            long refreshRateInMinutes = 15L;
            try {
                // never go below the minimum periodic interval of 15 minutes
                long refreshRateMin = TimeUnit.MINUTES.toMillis(refreshRateInMinutes) < PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS
                        ? TimeUnit.MILLISECONDS.toMinutes(PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS)
                        : refreshRateInMinutes;

                PeriodicWorkRequest.Builder periodicWorkBuilder = new PeriodicWorkRequest.Builder(
                        FeedPeriodicSyncWorker.class, refreshRateMin, TimeUnit.MINUTES);
                Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
                PeriodicWorkRequest syncWorkRequest = periodicWorkBuilder.setConstraints(constraints)
                        .addTag("tag_periodic_refresh_work").build();
                // KEEP leaves an already scheduled job with this unique name untouched, so
                // launching the app again does not reset its timing.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork("periodic_refresh_work_name",
                        ExistingPeriodicWorkPolicy.KEEP, syncWorkRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Intent intent = activity.getIntent();
                if (intent != null && intent.getExtras() != null) {
                    for (String key : activity.getIntent().getExtras().keySet()) {
                        Object value = activity.getIntent().getExtras().get(key);
                        // Only an extra named launchURL with a non-empty value is acted on; all
                        // other keys are ignored.
                        if (!TextUtils.isEmpty(key) && key.equals("launchURL") && value != null && !TextUtils.isEmpty(value.toString())) {

                            // launch the url and close
                            Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(value.toString()));
                            launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector leaves the intent implicit, so
                            // the system picks a browsable handler by action and data.
                            launchIntent.setComponent(null);
                            launchIntent.setSelector(null);
                            activity.startActivity(launchIntent);
                            // The return skips the MainActivity launch below. If startActivity
                            // throws, for example when no app handles the URL, the catch falls
                            // through to MainActivity.
                            activity.finish();
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                // fall through to the main activity
            }

            // start the app
            Intent activityIntent = new Intent();
            // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and drops the splash
            // screen from it.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activityIntent.setClass(activity, MainActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(activityIntent);
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain false, XML defaults are written only if they have not been applied
        // before, so values the user changed survive.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        new StartupTask(this).execute();
    }
}
