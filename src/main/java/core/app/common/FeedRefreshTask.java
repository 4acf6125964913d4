/*
 * Runs once and only enqueues a one-time FeedSyncWorker job with the is_refresh_all flag set. The
 * sync itself runs later under WorkManager, not on the calling thread.
 */
package core.app.common;

import SelmeNia.reader.app.service.FeedSyncWorker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import core.app.common.data.FeedRepository;

/** The startup refresh that SplashScreen runs on an executor: FeedSyncWorker syncs every source. */
public class FeedRefreshTask implements Runnable {
    public final Context context;
    public final FeedRepository repository;

    public FeedRefreshTask(Context context, FeedRepository repository) {
        this.context = context;
        this.repository = repository;
    }

    @Override
    public void run() {
        Data input = new Data.Builder().putBoolean("is_refresh_all", true).build();
        // A plain enqueue rather than unique work, so each run adds another sync job even while an
        // earlier one is still queued.
        WorkManager.getInstance(context).enqueue(
                new OneTimeWorkRequest.Builder(FeedSyncWorker.class).setInputData(input).build());
    }
}
