package SelmeNia.reader.app.service;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.feed.core.util.NotificationBuilder;

import e.g0.e_2;

public class NotificationWorker extends Worker {
    public Context context;

    public NotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public ListenableWorker.a g() {
        // Any exception from building the notification is swallowed, and the same result is
        // returned either way.
        try {
            NotificationBuilder builder = new NotificationBuilder(context);
            e_2 data = c_4.b;
            builder.build(data);
        } catch (Exception e) {
            // a failed notification is ignored
        }
        return new ListenableWorker.a.c_2();
    }

}
