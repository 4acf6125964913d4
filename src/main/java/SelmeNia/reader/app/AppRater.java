package SelmeNia.reader.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.SelmeNia.app.R;

/**
 * Asks the user to rate the app. Its own preferences count the launches (calls without force)
 * and keep the first launch time; the dialog shows when forced, or from the 5th launch once 3
 * days have passed since the first, unless the user chose Rate or No thanks before.
 */
public class AppRater implements DialogInterface.OnClickListener {
    public static final String PREFS_NAME = "app_rater";
    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_FIRST_LAUNCH = "first_launch_time";
    public static final String KEY_NEVER_AGAIN = "never_again";
    public static final int LAUNCHES_UNTIL_PROMPT = 5;
    public static final long DAYS_UNTIL_PROMPT = 3;

    public final Activity activity;
    public final SharedPreferences prefs;

    public AppRater(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    }

    public void showRateDialog(boolean force) {
        if (prefs.getBoolean(KEY_NEVER_AGAIN, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = now;
        }
        int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0);
        if (!force) {
            launchCount++;
        }
        prefs.edit().putLong(KEY_FIRST_LAUNCH, firstLaunch).putInt(KEY_LAUNCH_COUNT, launchCount).apply();

        boolean due = launchCount >= LAUNCHES_UNTIL_PROMPT
                && now - firstLaunch >= DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000;
        if (force || due) {
            String appName = activity.getString(R.string.app_name);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.app_rater_title, appName));
            builder.setMessage(activity.getString(R.string.app_rater_message, appName));
            builder.setPositiveButton(R.string.app_rater_rate, this);
            builder.setNeutralButton(R.string.app_rater_later, this);
            builder.setNegativeButton(R.string.app_rater_no_thanks, this);
            builder.show();
        }
    }

    /** Rate opens the store page, Rate and No thanks end the asking, Later starts the count again. */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            prefs.edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).putInt(KEY_LAUNCH_COUNT, 0).apply();
        } else {
            prefs.edit().putBoolean(KEY_NEVER_AGAIN, true).apply();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (Exception e) {
                    // No app can handle the market link.
                    e.printStackTrace();
                }
            }
        }
        dialogInterface.dismiss();
    }
}
