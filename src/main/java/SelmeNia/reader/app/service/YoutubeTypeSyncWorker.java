/*
 * Refreshes feed data from JSON responses shaped like the YouTube Data API, as a WorkManager job
 * whose doWork picks one of two paths from its input data. With "is_type_video" set to false, it
 * groups pending feed items into channel and playlist ids and enqueues one batched asynchronous
 * request per group; handleTypeResponse turns such a response into feed items with a new title and
 * type and saves them. Otherwise it syncs videos for one feed. It builds a listing URL for the
 * first page or the stored next-page token, fetchVideoIds collects video ids and records the next
 * token, and saveVideoEntries fetches details for those ids and inserts or updates rows. Both
 * video fetches run synchronously on the worker thread, in that order.
 */
package SelmeNia.reader.app.service;

import SelmeNia.reader.app.MyApplication;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import core.app.common.AppSettings;
import core.app.common.data.FeedRepository;
import core.app.common.data.HttpClientFactory;
import core.app.common.data.entity.FeedItem;
import core.app.common.data.entity.VideoEntry;
import app.feed.sync.YoutubeTypeSyncCallback;
import app.util.AppUtils;
import app.util.DateParser;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeTypeSyncWorker extends Worker {
    public YoutubeTypeSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Does nothing unless the response succeeded; otherwise builds one FeedItem per usable element
     * of "items" and saves them all in one batch call.
     */
    public static void handleTypeResponse(YoutubeTypeSyncWorker youtubeTypeSyncWorker, Context context, Response response, FeedRepository feedRepository) throws JSONException, IOException {
        if (response.isSuccessful()) {
            // string() reads the whole body; a null body or a missing "items" array throws out of
            // this method, since only the per-item work is guarded.
            JSONArray items = new JSONObject(Objects.requireNonNull(response.body()).string()).getJSONArray("items");
            List<FeedItem> feedItems = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                // Per-item guard: a malformed item, or an id with no stored feed (a null existing
                // row fails at the constructor below), is logged and skipped, so one bad item does
                // not drop the rest.
                try {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject snippet = item.getJSONObject("snippet");
                    String id = item.getString("id");
                    String title = "";
                    if (!snippet.isNull("title")) {
                        title = snippet.getString("title");
                    }
                    // A missing or empty title falls back to the platform "untitled" string with
                    // its angle brackets removed, or to the literal "untitled" if that lookup
                    // throws.
                    if (TextUtils.isEmpty(title)) {
                        try {
                            title = context.getString(android.R.string.untitled);
                            title = title.replaceAll("<", "").replaceAll(">", "");
                        } catch (Exception e) {
                            title = "untitled";
                        }
                    }
                    // Only a kind of "playlist" (case-insensitive, after removing "youtube#")
                    // clears the flag, so "youtube#playlist" gives type 0 while "youtube#channel",
                    // any other kind or no kind gives type 1.
                    boolean isChannel = true;
                    if (!item.isNull("kind")) {
                        String kind = item.getString("kind").replace("youtube#", "");
                        if (!kind.equalsIgnoreCase("channel") && kind.equalsIgnoreCase("playlist")) {
                            isChannel = false;
                        }
                    }
                    FeedItem existing = feedRepository.database.getFeedDao().findById(id);
                    // Keeps the stored id, uniqueId and extra and replaces only the title and the
                    // type, where 1 means channel and 0 playlist, matching how doWork splits
                    // pending items.
                    FeedItem feedItem = new FeedItem(existing.id, existing.uniqueId, title, isChannel ? 1 : 0, existing.extra);
                    feedItems.add(feedItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!feedItems.isEmpty()) {
                feedRepository.database.getFeedDao().saveAll(feedItems);
            }
        }
    }

    /**
     * Returns failure when the pending list is null or empty on the type path, or when setup
     * throws; on the video path, fetch errors are logged and success is still returned.
     */
    @NonNull
    @Override
    public Result doWork() {
        try {
            Context context = getApplicationContext();
            FeedRepository feedRepository = ((MyApplication) context).getRepository();
            OkHttpClient client = HttpClientFactory.createClient(true, 15L, 20L);
            // OkHttp's dispatcher limit caps how many enqueued calls run at once, so it bounds the
            // asynchronous type requests, not the synchronous execute() calls below.
            if (AppSettings.isMaxRequestsEnabled()) {
                client.dispatcher().setMaxRequests(AppSettings.getMaxRequests());
            }
            // The flag defaults to true, so only an explicit false selects the type-sync path.
            if (!getInputData().getBoolean("is_type_video", true)) {
                List<FeedItem> pendingItems = feedRepository.getPendingItems();
                if (pendingItems != null && !pendingItems.isEmpty()) {
                    List<String> channelIds = new ArrayList<>();
                    List<String> playlistIds = new ArrayList<>();
                    for (FeedItem feedItem : pendingItems) {
                        // Type 1 marks a channel and every other value a playlist, the inverse of
                        // the mapping handleTypeResponse stores.
                        boolean isChannel = feedItem.type == 1;
                        if (isChannel) {
                            channelIds.add(feedItem.uniqueId);
                        } else {
                            playlistIds.add(feedItem.uniqueId);
                        }
                    }
                    // Each group is sent as one comma-joined list, e.g. channels A and B give
                    // "A,B". An empty group joins to "" and its URL is still built and requested.
                    String joinedIds = TextUtils.join(",", channelIds);
                    String channelsUrl = AppUtils.buildChannelsUrl(joinedIds);
                    joinedIds = TextUtils.join(",", playlistIds);
                    String playlistsUrl = AppUtils.buildPlaylistsUrl(joinedIds);
                    // Both calls are asynchronous, so the worker reports success once they are
                    // queued; their results reach only the callbacks and never affect the Result.
                    client.newCall(buildRequest(channelsUrl)).enqueue(new YoutubeTypeSyncCallback(this, channelsUrl, context, feedRepository));
                    client.newCall(buildRequest(playlistsUrl)).enqueue(new YoutubeTypeSyncCallback(this, playlistsUrl, context, feedRepository));
                    return Result.success();
                }
                return Result.failure();
            }
            // Only an Integer value is accepted; a missing id or one stored as another type, such
            // as a Long, gives 0.
            Object obj = getInputData().getKeyValueMap().get("id");
            int id = obj instanceof Integer ? ((Integer) obj).intValue() : 0;
            String unique_id = getInputData().getString("unique_id");
            boolean is_channel = getInputData().getBoolean("is_channel", true);
            boolean load_more = getInputData().getBoolean("is_load_more", false);
            String url = "";
            // Load-more with no saved token leaves url empty. HttpUrl.parse("") returns null, so
            // buildRequest throws, the inner catch logs it, and the sync state is still reset
            // below.
            if (load_more) {
                String nextToken = HttpClientFactory.getNextPageToken(context, id);
                if (!TextUtils.isEmpty(nextToken)) {
                    if (is_channel) {
                        url = AppUtils.buildChannelVideosUrl(unique_id, nextToken, true);
                    } else {
                        url = AppUtils.buildPlaylistVideosUrl(unique_id, nextToken, true);
                    }
                }
            } else if (is_channel) {
                url = AppUtils.buildChannelVideosUrl(unique_id, "", false);
            } else {
                url = AppUtils.buildPlaylistVideosUrl(unique_id, "", false);
            }
            try {
                // The detail request is made only when the listing produced at least one id, and
                // all ids go into a single request.
                List<String> vIds = fetchVideoIds(context, client, id, url, is_channel);
                if (!vIds.isEmpty()) {
                    String videoFullUrl = AppUtils.buildVideosUrl(TextUtils.join(",", vIds));
                    saveVideoEntries(feedRepository, client, id, videoFullUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after both a completed fetch and a caught fetch failure, so the state passed as
            // false is written either way.
            HttpClientFactory.updateSyncState(context, id, false);
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }
    }

    /**
     * HttpUrl.parse returns null for a string that is not a well-formed http or https URL;
     * requireNonNull then throws a NullPointerException to the caller.
     */
    public final Request buildRequest(String url) {
        return new Request.Builder().url(Objects.requireNonNull(HttpUrl.parse(url))).build();
    }

    /**
     * Performs a blocking request and returns the video ids in response order; any non-success
     * response yields an empty list and leaves the stored token untouched.
     */
    public final List<String> fetchVideoIds(Context context, OkHttpClient client, int feedId, String url, boolean isChannel) throws JSONException, IOException {

        List<String> ids = new ArrayList<>();
        Response response = client.newCall(buildRequest(url)).execute();

        if (response.isSuccessful()) {
            JSONObject responseObj = new JSONObject(response.body().string());
            String savedToken = HttpClientFactory.getNextPageToken(context, feedId);

            // A present token is trimmed and stored only if it differs, ignoring case, from the
            // saved one. An absent token stores "", which later makes load-more skip the request
            // because doWork checks for an empty token.
            if (!responseObj.isNull("nextPageToken")) {
                String nextToken = responseObj.getString("nextPageToken").trim();
                if (!savedToken.equalsIgnoreCase(nextToken)) {
                    HttpClientFactory.setNextPageToken(context, feedId, nextToken);
                }
            } else {
                HttpClientFactory.setNextPageToken(context, feedId, "");
            }

            JSONArray items = responseObj.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject content;

                    // Channel listings carry the id under "id.videoId" and playlist listings under
                    // "contentDetails.videoId"; an item without it throws and is skipped.
                    if (isChannel) {
                        content = item.getJSONObject("id");
                    } else {
                        content = item.getJSONObject("contentDetails");
                    }

                    String videoId = content.getString("videoId");
                    ids.add(videoId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // string() above closes a successful body; this closes the others
        response.close();

        return ids;
    }

    /**
     * Fetches details for the comma-joined ids in url, turns each usable item into a VideoEntry
     * for feedId, then stores new videos with insertAll and known ones with updateAll.
     */
    public final void saveVideoEntries(FeedRepository feedRepository, OkHttpClient client, int feedId, String url) throws JSONException, IOException {

        ArrayList<VideoEntry> entries = new ArrayList<>();
        Response response = client.newCall(buildRequest(url)).execute();

        if (response.isSuccessful()) {
            // The pattern groups digits by three using the default locale's separator, e.g.
            // 1234567 as "1,234,567"; formatCount receives this formatter.
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            JSONObject responseObj = new JSONObject(response.body().string());

            JSONArray items = responseObj.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject item = items.getJSONObject(i);

                    String videoId = item.getString("id");
                    JSONObject snippet = item.getJSONObject("snippet");

                    // Title, publishedAt, contentDetails and statistics.viewCount are required,
                    // and an item missing any of them is skipped. channelTitle and duration are
                    // optional and default to "".
                    String title = snippet.getString("title");
                    String published = snippet.getString("publishedAt");
                    JSONObject durObj = item.getJSONObject("contentDetails");

                    String viewCount = item.getJSONObject("statistics").getString("viewCount");
                    String thumbnailUrl = AppUtils.getThumbnailUrl(snippet, videoId);
                    long millis = DateParser.parseMillis(published, true);
                    String channelTitle = "";

                    if (!snippet.isNull("channelTitle")) {
                        channelTitle = snippet.getString("channelTitle");
                    }

                    String duration = "";

                    if (!durObj.isNull("duration")) {
                        duration = durObj.getString("duration");
                        if (!TextUtils.isEmpty(duration)) {
                            duration = DateParser.formatDuration(duration);
                            // The split uses a regex matching ":", so a value without a colon
                            // keeps the whole string as parts[0]. A formatted value such as
                            // "05:30" loses its leading zero and becomes "5:30".
                            String[] parts = TextUtils.split(duration, "\\:");
                            String firstPart = parts[0];
                            if (firstPart.startsWith("0")) {
                                duration = duration.substring(1);
                            }
                        }
                    }

                    // If formatting fails, the raw count string from the response is kept.
                    if (!TextUtils.isEmpty(viewCount)) {
                        try {
                            viewCount = AppUtils.formatCount(formatter, viewCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    VideoEntry videoEntry = new VideoEntry(feedId, videoId, title, channelTitle, published, millis, duration, viewCount, thumbnailUrl);
                    entries.add(videoEntry);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // string() above closes a successful body; this closes the others
        response.close();

        if (!entries.isEmpty()) {

            ArrayList<VideoEntry> updateEntries = new ArrayList<>();
            ArrayList<VideoEntry> insertEntries = new ArrayList<>();

            // Each entry costs one count query, plus one lookup if it exists. A failing count
            // query leaves isExist false, so that entry is inserted.
            for (VideoEntry e : entries) {
                boolean isExist = false;

                try {
                    isExist = feedRepository.database.getReaderDao().countByVideo(e.feedId, e.videoId) > 0;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                if (!isExist) {
                    insertEntries.add(e);
                } else {
                    VideoEntry oldEntry = feedRepository.database.getReaderDao().findByVideo(e.feedId, e.videoId);

                    // An existing entry keeps its row, ids and stored duration
                    e = new VideoEntry(oldEntry.rowId, oldEntry.feedId, oldEntry.videoId, e.title, e.channelTitle, e.publishedAt, e.publishedMillis, oldEntry.duration, e.viewCount, e.thumbnailUrl);
                    updateEntries.add(e);
                }
            }

            // Inserts run before updates, and an empty list skips its DAO call.
            if (!insertEntries.isEmpty()) {
                feedRepository.database.getReaderDao().insertAll(insertEntries);
            }

            if (!updateEntries.isEmpty()) {
                feedRepository.database.getReaderDao().updateAll(updateEntries);
            }
        }
    }
}
