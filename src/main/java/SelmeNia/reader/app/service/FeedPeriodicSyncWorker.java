/*
 * Runs background work that refreshes the feed sources of the first category and announces newly
 * stored articles. doWork tries each source with fetchViaOkHttp and falls back to fetchViaJsoup
 * only when that call throws. Either path parses with the JSON or the feed parser and hands the
 * articles to storeEntries. storeEntries inserts unseen articles, rewrites known ones, trims the
 * table and updates link flags, returning only the ids of inserted rows. doWork reads those rows
 * back for showNewEntriesNotification, then schedules the next run.
 */
package SelmeNia.reader.app.service;

import SelmeNia.reader.app.AppLifecycleObserver;
import SelmeNia.reader.app.MyApplication;
import SelmeNia.reader.app.ui.activities.EntryDetailActivity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import core.app.common.AppSettings;
import core.app.common.data.AppPreferences;
import core.app.common.data.FeedRepository;
import core.app.common.data.HttpClientFactory;
import core.app.common.data.entity.Article;
import core.app.common.data.entity.Category;
import core.app.common.data.entity.FeedSource;
import app.feed.parse.FeedParser;
import app.feed.parse.JsonFeedParser;
import app.util.AppUtils;
import app.util.NotificationBuilder;

import com.SelmeNia.app.R;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

public class FeedPeriodicSyncWorker extends Worker {

    /**
     * Set from the constructor and replaced by the application context in doWork when null; the
     * notification code also reads it.
     */
    public Context context;

    public FeedPeriodicSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * Reports failure only when the first category has no sources. A caught exception still yields
     * success, but any exception skips the scheduleNext call, as does the early failure return.
     */
    @NonNull
    @Override
    public Result doWork() {
        try {
            if (context == null) {
                context = getApplicationContext();
            }

            // Read once per run and passed on; true makes showNewEntriesNotification post even
            // while the app is in the foreground.
            boolean isShowNotification = AppPreferences.store.getBoolean("is_onetime_work", false);

            // One client is built per run and shared by every source in the loop.
            OkHttpClient client = HttpClientFactory.createClient(true, 15L, 20L);

            // The cast requires the context to be the MyApplication instance; a ClassCastException
            // lands in the outer catch.
            FeedRepository repository = ((MyApplication) context).getRepository();
            List<Category> categories = repository.getCategories();
            // Only the first category is synced. An empty category list throws here, and the outer
            // catch turns that into success without scheduling.
            Category category = categories.get(0);
            List<FeedSource> feedSources = repository.getFeedsByCategory(category.id);
            if (feedSources == null || feedSources.isEmpty()) {
                return Result.failure();
            }
            List<Long> newEntryIds = new ArrayList<>();
            for (FeedSource item : feedSources) {
                try {
                    String url = item.url;
                    // The encoded value is only tested for emptiness; fetchViaOkHttp encodes the
                    // raw url again itself.
                    String lEncodedURL = Uri.encode(url, "@=&*+-_.,:!?()/~'%");
                    if (!TextUtils.isEmpty(lEncodedURL)) {
                        // A null result means the server answered with a non-success status. That
                        // is not an exception, so it does not trigger the Jsoup fallback.
                        List<Long> newIds = fetchViaOkHttp(repository, client, item);
                        if (newIds != null && !newIds.isEmpty()) {
                            newEntryIds.addAll(newIds);
                        }
                    }
                } catch (Exception e) {
                    // This catch runs on any exception from fetchViaOkHttp, such as an IOException
                    // from the call or a URL that OkHttp cannot parse.
                    e.printStackTrace();
                    // Fall back to Jsoup when the OkHttp fetch fails
                    String url = item.url;
                    if (!TextUtils.isEmpty(url)) {
                        // fetchViaJsoup returns an empty list rather than null on failure, so no
                        // null check is needed.
                        List<Long> newIds = fetchViaJsoup(repository, item);
                        if (!newIds.isEmpty()) {
                            newEntryIds.addAll(newIds);
                        }
                    }
                }
            }

            if (!newEntryIds.isEmpty()) {
                // The rows are read back so the notification uses the stored ids and fields rather
                // than the parsed objects.
                List<Article> entries = repository.database.getItemDao().getByIds(newEntryIds);
                if (entries != null && !entries.isEmpty()) {
                    showNewEntriesNotification(entries, isShowNotification);
                }
            }
            // The next run is scheduled only when the loop and the notification step complete
            // without an exception escaping.
            AppSettings.scheduleNext(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.success();
    }

    /**
     * An article counts as new when no row in its feed has the same link and none has the same
     * title and publishedAt. A count query that throws is treated as not found, which leans toward
     * inserting. Updated rows are not in the returned list, so only inserted articles are
     * announced. Trimming and link flagging run only when entries is non-empty.
     */
    public final List<Long> storeEntries(FeedRepository repository, List<Article> entries) {
        List<Long> newEntryIds = new ArrayList<>();

        if (!entries.isEmpty()) {
            List<Article> insertItems = new ArrayList<>();
            List<Article> updateItems = new ArrayList<>();

            for (Article item : entries) {
                boolean isFoundLink = false;
                try {
                    isFoundLink = repository.database.getItemDao().countByFeedAndLink(item.feedId, item.link) > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isFoundLink) {
                    boolean isFoundTitle = false;
                    try {
                        // Example: a feed that moved an article to a new link, with title and date
                        // unchanged, matches here and is updated instead of duplicated.
                        isFoundTitle = repository.database.getItemDao().countByFeedTitleAndDate(item.feedId, item.title, item.publishedAt) > 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!isFoundTitle) {
                        insertItems.add(item);
                        continue;
                    }
                }

                // Already stored: refresh it, keeping the stored id, feed, link and media fields
                Article existingEntry = repository.database.getItemDao().findByFeedAndLink(item.feedId, item.link);
                if (existingEntry == null) {
                    // found by title and date under another link
                    existingEntry = repository.database.getItemDao().findByFeedTitleAndDate(item.feedId, item.title, item.publishedAt);
                }

                // Title, author, content, publishedAt, imageUrl, status and summary come from the
                // fetched item, so edits in the feed overwrite the stored text.
                Article entry = new Article(
                        existingEntry.id,
                        existingEntry.feedId,
                        item.title,
                        item.author,
                        item.content,
                        item.publishedAt,
                        existingEntry.link,
                        item.imageUrl,
                        item.status,
                        item.summary,
                        existingEntry.mediaType,
                        existingEntry.mediaUrl,
                        existingEntry.hasMedia
                );
                // What the reader set on the stored row stays, as do its tags and date text.
                entry.readState = existingEntry.readState;
                entry.starred = existingEntry.starred;
                entry.tags = existingEntry.tags;
                entry.pubDate = existingEntry.pubDate;

                updateItems.add(entry);
            }

            if (!insertItems.isEmpty()) {
                // Both lists are built before any write, so rows inserted in this call are never
                // compared against each other.
                List<Long> lEntryIds = repository.database.getItemDao().insertArticles(insertItems);

                if (lEntryIds != null && !lEntryIds.isEmpty()) {
                    newEntryIds.addAll(lEntryIds);
                } else {
                    // When the bulk insert returns no ids, rows are inserted one at a time. A
                    // failing row is logged and skipped, and only the ids that succeeded are kept.
                    for (Article item : insertItems) {
                        try {
                            long entryId = repository.database.getItemDao().insertArticle(item);
                            newEntryIds.add(entryId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Updates run after inserts, and their rows were matched by id from existing entries,
            // so they never touch the rows just inserted.
            if (!updateItems.isEmpty()) {
                repository.database.getItemDao().updateArticles(updateItems);
            }

            // The storage limit comes from the default shared preferences as a string, with "500"
            // used when the preference is missing or the read throws.
            String lItemsLimit = "500";
            try {
                lItemsLimit = PreferenceManager.getDefaultSharedPreferences(context).getString("items_storage_limit", "500");
            } catch (Exception e) {
                e.printStackTrace();
            }
            int lMaxItems = Integer.parseInt(lItemsLimit);

            // Delete the entries beyond the storage limit
            try {
                List<Integer> entryIds = repository.database.getItemDao().getArticleIds();
                if (entryIds != null && !entryIds.isEmpty()) {
                    if (entryIds.size() > lMaxItems) {
                        // The count is turned into the last index to keep. Example: limit 500 with
                        // 503 ids gives 499, so indices 500 to 502 are deleted and 500 rows
                        // remain, kept in the order getArticleIds returns them.
                        lMaxItems = lMaxItems - 1;

                        List<Integer> deleteIds = new ArrayList<>();
                        for (int i = 0; i < entryIds.size(); i++) {
                            if (i > lMaxItems) {
                                deleteIds.add(entryIds.get(i));
                            }
                        }

                        repository.database.getItemDao().deleteArticles(deleteIds);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // This runs in its own try, so a failure here leaves the returned ids intact.
                List<String> pendingLinks = repository.getPendingLinks();
                if (pendingLinks != null && !pendingLinks.isEmpty()) {
                    // Pending links are reset to state 0 first. The next step then sets flag 1 on
                    // every link still in the article table, so a pending link that is also stored
                    // ends with both.
                    repository.setLinkState(0, pendingLinks);
                }

                List<String> entryLinks = repository.database.getItemDao().getAllLinks();
                if (entryLinks != null && !entryLinks.isEmpty()) {
                    repository.setLinkFlags(1, entryLinks);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newEntryIds;
    }

    /**
     * Returns null for a non-2xx response and otherwise the inserted ids. IOExceptions from the
     * call propagate to doWork and trigger the fallback. Parse or store errors are caught here, so
     * they return an empty list without a fallback.
     */
    public final List<Long> fetchViaOkHttp(FeedRepository repository, OkHttpClient client, FeedSource source) throws IOException {
        List<Long> newEntryIds = new ArrayList<>();

        // A scrape value of 1 selects the JSON parser; any other value uses FeedParser.
        boolean isJson = source.scrape == 1;

        String lFeedURL = source.url;
        // Characters in the allowed set stay as they are, including '%', so existing escapes are
        // not encoded twice. Others, such as a space, become percent escapes, for example "a b" to
        // "a%20b".
        final String encoded = Uri.encode(lFeedURL, "@=&*+-_.,:!?()/~'%");
        // HttpUrl.parse returns null for a URL it cannot read, and the builder then throws, which
        // sends doWork to the Jsoup fallback.
        final Request request = new Request.Builder().url(HttpUrl.parse(encoded)).build();
        final Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            // The response is closed before the early return so its connection is released.
            response.close();
            return null;
        }

        try {
            final List<Article> entries = isJson ? new JsonFeedParser().parseStream(source.id, response.body().byteStream()) : new FeedParser().parseFeed(source.id, response.body().byteStream());
            newEntryIds = storeEntries(repository, entries);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The body is closed in finally whether parsing succeeded or not.
            try {
                response.body().byteStream().close();
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newEntryIds;
    }

    /**
     * Never returns null; any failure in the request, parsing or storing is logged and yields an
     * empty list.
     */
    public final List<Long> fetchViaJsoup(FeedRepository repository, FeedSource source) {
        List<Long> newEntryIds = new ArrayList<>();
        try {
            boolean isJson = source.scrape == 1;

            String lFeedURL = source.url;

            // ignoreContentType lets Jsoup accept XML or JSON bodies that are not HTML. It sends a
            // desktop browser user agent and gives up after 10 seconds.
            final Document document = Jsoup.connect(Uri.encode(lFeedURL, "@=&*+-_.,:!?()/~'%")).ignoreContentType(true).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36").timeout((int) TimeUnit.SECONDS.toMillis(10)).get();
            // The same scrape switch as fetchViaOkHttp applies, but the parsers read the
            // already-parsed Document.
            final List<Article> entries = isJson ? new JsonFeedParser().parseDocument(source.id, document) : new FeedParser().parseDocument(source.id, document);
            newEntryIds = storeEntries(repository, entries);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newEntryIds;
    }

    /**
     * Posts only when the app is in the background or the caller forces it. On API 26 and above
     * the single and bundle remote flags choose the high channel. Below that, the same flags set
     * the priority. A failing remote-config read leaves the flag false.
     */
    public final void showNewEntriesNotification(List<Article> entries, boolean isShowNotification) {
        if (!AppLifecycleObserver.isInForeground || isShowNotification) {
            NotificationBuilder notificationBuilder = new NotificationBuilder(context);

            if (!entries.isEmpty()) {
                final int entriesCount = entries.size();
                String channelId = "new_posts_channel_default";
                NotificationCompat.Builder notificationBuilderCompat;
                if (AppUtils.isApiAtLeastO()) {
                    if (entriesCount == 1) {
                        boolean isHeadsup = false;
                        try {
                            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                            isHeadsup = firebaseRemoteConfig.getBoolean("is_show_heads_up_notification");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isHeadsup) {
                            channelId = "new_posts_channel_high";
                        }
                        notificationBuilderCompat = new NotificationCompat.Builder(notificationBuilder.context, channelId);
                    } else {
                        boolean isHeadsup = false;
                        try {
                            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                            isHeadsup = firebaseRemoteConfig.getBoolean("is_show_heads_up_notification_bundle");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isHeadsup) {
                            channelId = "new_posts_channel_high";
                        }
                        notificationBuilderCompat = new NotificationCompat.Builder(notificationBuilder.context, channelId);
                    }
                } else {
                    // Below API 26 the same remote flags set the priority instead of choosing a
                    // channel.
                    notificationBuilderCompat = new NotificationCompat.Builder(notificationBuilder.context, channelId);
                    if (entriesCount == 1) {
                        boolean isHeadsup = false;
                        try {
                            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                            isHeadsup = firebaseRemoteConfig.getBoolean("is_show_heads_up_notification");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        notificationBuilderCompat.setPriority(isHeadsup ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
                    } else {
                        boolean isHeadsup = false;
                        try {
                            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                            isHeadsup = firebaseRemoteConfig.getBoolean("is_show_heads_up_notification_bundle");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        notificationBuilderCompat.setPriority(isHeadsup ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
                    }
                }

                // ensureChannel is given the builder before any of the show calls below.
                notificationBuilder.ensureChannel(notificationBuilderCompat);

                // A single article gets a rich notification only when its title and image URL are
                // non-empty and the image loads. Otherwise it falls back to the plural count
                // message.
                if (entriesCount == 1) {
                    Article item = entries.get(0);

                    String lMessage = notificationBuilder.getResources().getQuantityString(R.plurals.notification_new_posts, entriesCount, entriesCount);
                    // Jsoup's text() strips tags and decodes entities, so title and summary reach
                    // the notification as plain text.
                    String lTitle = Jsoup.parse(item.title, "", Parser.htmlParser()).text();
                    String lSummary = Jsoup.parse(item.summary, "", Parser.htmlParser()).text();
                    String lImageUrl = item.imageUrl;
                    String spanned = AppUtils.isApiAtLeastN() ? String.valueOf(Html.fromHtml(lSummary, Html.FROM_HTML_MODE_LEGACY)) : String.valueOf(Html.fromHtml(lSummary));
                    if (!TextUtils.isEmpty(lTitle) && !TextUtils.isEmpty(lImageUrl)) {
                        Bitmap imageBitmap = null;
                        try {
                            // Picasso's get() loads synchronously, which is allowed here because
                            // doWork runs off the main thread. A failed load leaves the bitmap
                            // null and takes the plain branch.
                            imageBitmap = Picasso.get().load(lImageUrl).get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (imageBitmap != null) {
                            boolean isCustom = false;
                            try {
                                FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                                isCustom = firebaseRemoteConfig.getBoolean("is_show_custom_notification");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The remote flag chooses between the custom small and large layouts
                            // and the standard large icon with big picture style.
                            if (isCustom) {
                                String packageName = notificationBuilder.getPackageName();
                                RemoteViews notificationSmall = new RemoteViews(packageName, R.layout.notification_small);
                                RemoteViews notificationLarge = new RemoteViews(packageName, R.layout.notification_large);
                                notificationSmall.setImageViewBitmap(R.id.thumb, imageBitmap);
                                notificationLarge.setImageViewBitmap(R.id.thumb, imageBitmap);
                                notificationSmall.setTextViewText(R.id.title, lTitle);
                                notificationLarge.setTextViewText(R.id.title, lTitle);
                                notificationBuilderCompat.setCustomContentView(notificationSmall);
                                notificationBuilderCompat.setCustomBigContentView(notificationLarge);
                            } else {
                                notificationBuilderCompat.setLargeIcon(imageBitmap);
                                notificationBuilderCompat.setContentTitle(lTitle);
                                if (!TextUtils.isEmpty(spanned)) {
                                    notificationBuilderCompat.setContentText(spanned);
                                }
                                NotificationCompat.BigPictureStyle notificationStyleBigPicture = new NotificationCompat.BigPictureStyle();
                                notificationStyleBigPicture.bigPicture(imageBitmap);
                                // Clearing the big large icon keeps the picture from also
                                // appearing as the icon when the notification is expanded.
                                notificationStyleBigPicture.bigLargeIcon(null);
                                if (!TextUtils.isEmpty(spanned)) {
                                    notificationStyleBigPicture.setSummaryText(spanned);
                                }
                                notificationBuilderCompat.setStyle(notificationStyleBigPicture);
                            }

                            Intent intentLaunch = new Intent(notificationBuilder.context, EntryDetailActivity.class);
                            intentLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentLaunch.putExtra("entry_id", item.id);
                            intentLaunch.putExtra("entry_title", item.title);
                            intentLaunch.putExtra("entry_image_url", item.imageUrl);
                            intentLaunch.putExtra("entry_url", item.link);
                            intentLaunch.putExtra("is_single_layout", true);
                            intentLaunch.putExtra("is_go_home", true);
                            // With a fixed request code and FLAG_CANCEL_CURRENT, each new
                            // single-article notification cancels the previous pending intent, so
                            // only the latest article's extras are delivered.
                            notificationBuilderCompat.setContentIntent(PendingIntent.getActivity(notificationBuilder.context, 1003, intentLaunch, PendingIntent.FLAG_CANCEL_CURRENT));

                            // The fixed id 1001 makes a newer rich notification replace the
                            // previous one.
                            notificationBuilder.show(1001, notificationBuilderCompat.build());
                        } else {
                            notificationBuilderCompat.setContentTitle(lMessage);
                            notificationBuilder.show(notificationBuilderCompat);
                        }
                    } else {
                        notificationBuilderCompat.setContentTitle(lMessage);
                        notificationBuilder.show(notificationBuilderCompat);
                    }
                } else {
                    // Several articles give one inbox notification titled with the plural count.
                    // Each non-empty title, stripped of markup, becomes a line. If stripping
                    // throws, the raw title is used.
                    notificationBuilderCompat.setContentTitle(notificationBuilder.getResources().getQuantityString(R.plurals.notification_new_posts, entriesCount, entriesCount));

                    NotificationCompat.InboxStyle notificationStyle = new NotificationCompat.InboxStyle();
                    List<String> titles = new ArrayList<>();
                    for (int i = 0; i < entriesCount; i++) {
                        Article item = entries.get(i);

                        String lTitle = item.title;
                        if (!TextUtils.isEmpty(lTitle)) {
                            try {
                                lTitle = Jsoup.parse(lTitle, "", Parser.htmlParser()).text();
                            } catch (Exception ignored) {
                            }
                            notificationStyle.addLine(lTitle);
                            titles.add(lTitle);
                        }
                    }

                    int lNotificationMaxLines = 7;
                    // The overflow uses the total article count, not the number of titles added.
                    // Example: 10 articles pass 10 - 7 = 3 to the more_plus string.
                    if (entriesCount > lNotificationMaxLines) {
                        CharSequence lMessageLines = notificationBuilder.getString(R.string.more_plus, (entriesCount - lNotificationMaxLines));
                        notificationStyle.setSummaryText(lMessageLines);
                    }

                    if (!titles.isEmpty()) {
                        // The collapsed text joins every collected title with commas.
                        String lTitles = TextUtils.join(", ", titles);
                        notificationBuilderCompat.setContentText(lTitles);
                    }

                    notificationBuilderCompat.setStyle(notificationStyle);

                    notificationBuilder.show(notificationBuilderCompat);
                }
            }
        }
    }

}
