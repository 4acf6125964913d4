/*
 * Passes its input data, the fields enqueued by the messaging service, to
 * NotificationBuilder.build using the stored context.
 */
package SelmeNia.reader.app.service;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.work.Data;

import app.util.NotificationBuilder;

public class NotificationWorker extends Worker {
    public Context context;

    public NotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public Result doWork() {
        try {
            NotificationBuilder builder = new NotificationBuilder(context);
            Data data = getInputData();
            builder.build(data);
        } catch (Exception e) {
            // a failed notification is ignored
        }
        // Success is returned even when building throws, so WorkManager never retries this work.
        return Result.success();
    }

}
