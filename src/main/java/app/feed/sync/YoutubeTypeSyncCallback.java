/*
 * Passes an arrived OkHttp response, together with the stored worker, context and repository, to
 * the static YoutubeTypeSyncWorker.handleTypeResponse, then always closes the response body. The
 * link argument is not kept, and a failed call leads to no action.
 */
package app.feed.sync;

import SelmeNia.reader.app.service.YoutubeTypeSyncWorker;

import android.content.Context;

import core.app.common.data.FeedRepository;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class YoutubeTypeSyncCallback implements Callback {

    public final YoutubeTypeSyncWorker worker;
    public final Context context;
    public final FeedRepository repository;

    public YoutubeTypeSyncCallback(YoutubeTypeSyncWorker worker, String link, Context context, FeedRepository repository) {
        this.worker = worker;
        this.context = context;
        this.repository = repository;
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            YoutubeTypeSyncWorker.handleTypeResponse(this.worker, this.context, response, this.repository);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the body even when handling throws; an error while
            // closing is only printed.
            try{
                response.body().close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }
}
