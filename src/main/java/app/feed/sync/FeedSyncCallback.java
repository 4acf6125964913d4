/*
 * Sends the result of one feed's OkHttp request back to the FeedSyncWorker it was built with,
 * always with the same repository and feed. A transport failure goes to scheduleScrape, and any
 * response that arrives, whatever its HTTP status, goes to parseResponse.
 */
package app.feed.sync;

import SelmeNia.reader.app.service.FeedSyncWorker;

import core.app.common.data.FeedRepository;
import core.app.common.data.entity.FeedSource;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback for syncing one feed. The url argument is not stored.
 */
public class FeedSyncCallback implements Callback {

    public final FeedSyncWorker worker;
    public final FeedRepository repository;
    public final FeedSource feed;

    public FeedSyncCallback(FeedSyncWorker worker, String url, FeedRepository repository,
                            FeedSource feed) {
        this.worker = worker;
        this.repository = repository;
        this.feed = feed;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The exception is not forwarded; every failure passes the same fixed flags and empty
        // string.
        worker.scheduleScrape(repository, feed, false, "", true);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // This callback does not close the response itself.
        this.worker.parseResponse(response, this.repository, this.feed, false);
    }
}
