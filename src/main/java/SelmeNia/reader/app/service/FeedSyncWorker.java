/*
 * Fetches articles for feed sources and stores them through FeedRepository, run as a WorkManager
 * job. doWork reads the input flags to pick the sources: the first category's feeds for a search,
 * one category's feeds, or every source. Each source goes through downloadFeed, or for all but the
 * first source an asynchronous call handed to FeedSyncCallback. When the HTTP call fails with an
 * IOException, downloadFeed falls back to scrapeFeed via Jsoup. Both paths pick a parser from the
 * source's json and scrape flags and end in saveItems, which merges articles with stored ones,
 * trims the table to the storage limit and updates link state.
 */
package SelmeNia.reader.app.service;

import SelmeNia.reader.app.MyApplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import core.app.common.AppSettings;
import core.app.common.data.FeedRepository;
import core.app.common.data.HttpClientFactory;
import core.app.common.data.entity.Article;
import core.app.common.data.entity.FeedSource;
import app.feed.parse.FeedParser;
import app.feed.parse.JsonFeedParser;
import app.feed.sync.FeedSyncCallback;
import app.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FeedSyncWorker extends Worker {
    /**
     * Read by saveItems to get shared preferences; doWork replaces it with the application context
     * when it is null.
     */
    public Context context;

    public FeedSyncWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public Result doWork() {
        try {
            if (context == null) {
                context = getApplicationContext();
            }
            // The cast needs the context to be a MyApplication; any exception in doWork is caught
            // at the end and the worker still reports success.
            FeedRepository repository = ((MyApplication) context).getRepository();

            int categoryId = 0;
            Object idValue = getInputData().getKeyValueMap().get("id");
            // Only an Integer under id is used; a missing key or a value of another type leaves
            // categoryId at 0.
            if (idValue instanceof Integer) categoryId = (int) idValue;

            boolean is_category = getInputData().getBoolean("is_category", false);
            boolean isRefreshAll = getInputData().getBoolean("is_refresh_all", false);

            // Check for source search
            boolean is_search = getInputData().getBoolean("is_search", false);
            String search_query = getInputData().getString("search_query");
            boolean startImmediately = true;
            OkHttpClient client = HttpClientFactory.createClient(true, 15L, 20L);
            // The dispatcher's max request count caps how many enqueued calls OkHttp runs at once,
            // which matters for the enqueue path below.
            if (AppSettings.isMaxRequestsEnabled()) {
                client.dispatcher().setMaxRequests(AppSettings.getMaxRequests());
            }
            if (is_search) {
                // Search always uses the feeds of the first category returned by getCategories, in
                // reversed order, each downloaded synchronously with the query.
                List<FeedSource> sources = repository.getFeedsByCategory(repository.getCategories().get(0).id);
                if (sources != null) {
                    Collections.reverse(sources);
                    if (!sources.isEmpty()) {

                        for (FeedSource feed : sources) {
                            try {
                                downloadFeed(repository, client, feed, true, search_query);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // fetch sources
                List<FeedSource> sources;
                if (is_category) {
                    sources = repository.getFeedsByCategory(categoryId);
                } else {
                    sources = repository.database.getSourceDao().getAll();
                }

                // Only this case yields failure; every other path, including caught exceptions,
                // ends in success.
                if (sources == null || sources.isEmpty()) return Result.failure();
                for (FeedSource feed : sources) {
                    try {
                        // Empty URLs are skipped before the startImmediately check, so they never
                        // use up the synchronous slot. Example: sources A (no URL), B, C with
                        // isRefreshAll false: A is skipped, B is downloaded here, C is enqueued.
                        if (TextUtils.isEmpty(feed.url)) {
                            continue;
                        }
                        // The first source is fetched on this thread, the others are queued
                        if (!startImmediately || isRefreshAll) {
                            // The listed characters stay as they are, so existing percent escapes
                            // are kept while characters such as spaces are encoded.
                            String url = Uri.encode(feed.url, "@=&*+-_.,:!?()/~'%");
                            Request request = buildRequest(url);

                            // Enqueue returns at once, so doWork can return success before these
                            // calls finish.
                            client.newCall(request).enqueue(new FeedSyncCallback(this, url, repository, feed));
                        } else {
                            try {
                                downloadFeed(repository, client, feed, false, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Set in finally so a failed first download still sends the
                                // remaining sources to the queue.
                                startImmediately = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.success();
    }

    /**
     * Fetches one source synchronously and hands the response to parseResponse. In search mode the
     * URL comes from the query and the source's jsonSearchPath or searchPath, chosen by the json
     * flag.
     */
    public final void downloadFeed(FeedRepository repository, OkHttpClient client,
                              FeedSource f, boolean is_search, String search_query) {
        try {
            String url = "";
            if (is_search) {
                boolean is_json = f.json == 1;
                url = is_json ? AppUtils.buildJsonSearchUrl(search_query, f.jsonSearchPath) :
                        AppUtils.buildSearchUrl(search_query, f.searchPath);
            } else {
                try {
                    url = Uri.encode(f.url, "@=&*+-_.,:!?()/~'%");
                } catch (Exception e) {
                    // the url stays empty
                }
            }
            Request request = buildRequest(url);
            // An IOException from execute, such as a timeout, triggers a scrape on the current
            // thread; other exceptions, including the NullPointerException from buildRequest for
            // an unparsable URL, reach the caller.
            Response response = client.newCall(request).execute();
            parseResponse(response, repository, f, is_search);
        } catch (IOException e) {
            e.printStackTrace();
            scheduleScrape(repository, f, is_search, search_query, false);
        }
    }

    public final void scrapeFeed(FeedRepository repository, FeedSource f, boolean is_search, String search_query) {
        try {
            boolean is_scrape = f.scrape == 1;
            boolean is_json = f.json == 1;
            String url = "";
            if (is_search) {
                url = is_json ? AppUtils.buildJsonSearchUrl(search_query, f.jsonSearchPath) :
                        AppUtils.buildSearchUrl(search_query, f.searchPath);
            } else {
                try {
                    url = Uri.encode(f.url, "@=&*+-_.,:!?()/~'%");
                } catch (Exception e) {
                    // the url stays empty
                }
            }

            // ignoreContentType lets Jsoup accept JSON or XML responses; the request sends a
            // desktop browser user agent and uses a 10 second timeout.
            Document doc = Jsoup.connect(url)
                    .ignoreContentType(true)
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36")
                    .timeout((int) TimeUnit.SECONDS.toMillis(10L))
                    .get();
            List<Article> articles;
            // Search results use JsonFeedParser, reading the body text as a JSON object when the
            // json flag is 1; otherwise the scrape flag picks JsonFeedParser or FeedParser.
            if (is_search) {
                JsonFeedParser parser = new JsonFeedParser();
                if (is_json) {
                    articles = parser.parseJson(f.id, new JSONObject(doc.body().text()));
                } else {
                    articles = parser.parseDocument(f.id, doc);
                }
            } else {
                articles = is_scrape ? new JsonFeedParser().parseDocument(f.id, doc) : new FeedParser().parseDocument(f.id, doc);
            }
            saveItems(repository, articles);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With isNewThread true a new single-thread executor runs the scrape and the call returns at
     * once; otherwise the scrape runs on the caller's thread.
     */
    public final void scheduleScrape(FeedRepository repository, FeedSource f, boolean is_search, String search_query, boolean isNewThread) {
        if (isNewThread) {
            Executor fetchExecutor = Executors.newSingleThreadExecutor();
            fetchExecutor.execute(() -> scrapeFeed(repository, f, is_search, search_query));
        } else {
            scrapeFeed(repository, f, is_search, search_query);
        }

    }


    public final Request buildRequest(String url) {
        Request.Builder builder = new Request.Builder();
        // HttpUrl.parse returns null for a malformed or non-http(s) URL, including an empty one,
        // so requireNonNull throws NullPointerException instead of building a request.
        HttpUrl httpUrl = HttpUrl.parse(url);
        Objects.requireNonNull(httpUrl);
        return builder.url(httpUrl).build();
    }

    /**
     * Merges fetched articles with stored ones, then trims and updates link state; an empty list
     * returns before any of these steps.
     */
    public final void saveItems(FeedRepository repository, List<Article> articles) {
        if (articles.isEmpty()) return;

        if (!articles.isEmpty()) {
            List<Article> to_insert = new ArrayList<>();
            List<Article> to_update = new ArrayList<>();

            for (Article item : articles) {
                boolean exists = false;

                // Check by GUID first
                try {
                    // A failing count query leaves exists false, so the item falls through to the
                    // title and date check.
                    exists = repository.database.getItemDao().countArticleByGuid(item.feedId, item.guid) > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If not found by GUID, check by title and date
                if (!exists) {
                    try {
                        exists = repository.database.getItemDao().countArticleByTitleAndDate(item.feedId, item.title, item.pubDate) > 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (exists) {
                    // Update existing item, preserving id, feed id, guid, read, starred and tags
                    Article existing = repository.database.getItemDao().findArticleByGuid(item.feedId, item.guid);
                    if (existing == null) {
                        // found by title and date under another guid
                        existing = repository.database.getItemDao().findArticleByTitleAndDate(item.feedId, item.title, item.pubDate);
                    }
                    // The stored id, feed id, guid, read state, starred flag and tags are kept;
                    // the fetched title, link, content, date, author, image and summary replace
                    // the rest.
                    Article updated = new Article(existing.id, existing.feedId, item.title, item.link,
                            item.content, item.pubDate, existing.guid, item.author, item.imageUrl,
                            item.summary, existing.readState, existing.starred, existing.tags);
                    to_update.add(updated);
                } else {
                    // Insert new item
                    to_insert.add(item);
                }
            }

            // Insert all new items
            if (!to_insert.isEmpty()) {
                // Inserts and updates run once each, as batches, after every article has been
                // classified.
                repository.database.getItemDao().insertArticles(to_insert);
            }

            // Update all existing items
            if (!to_update.isEmpty()) {
                repository.database.getItemDao().updateArticles(to_update);
            }
        }

        String itemLimit = "500";
        try {
            SharedPreferences sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(context);
            // The limit is stored as a string; 500 is used when the key is absent or the
            // preferences can't be read.
            itemLimit = sharedPref.getString("items_storage_limit", "500");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int limit = Integer.parseInt(itemLimit);

        // Remove excess items
        try {
            List<Integer> articleIds = repository.database.getItemDao().getArticleIds();
            if (articleIds != null && !articleIds.isEmpty() && articleIds.size() > limit) {
                int count = 0;
                List<Integer> deleteIds = new ArrayList<>();
                for (int id : articleIds) {
                    // Keeps the first limit ids in the order getArticleIds returns them and
                    // deletes the rest. Example: with limit 500 and 503 ids, counts 500, 501 and
                    // 502 pass the check, so the last three ids are deleted.
                    if (count > limit - 1) {
                        deleteIds.add(id);
                    }
                    count++;
                }
                repository.database.getItemDao().deleteArticles(deleteIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Runs after trimming, so the guids passed to setLinkFlags belong only to articles
            // still stored.
            List<String> urls = repository.getPendingLinks();
            if (urls != null && !urls.isEmpty()) {
                repository.setLinkState(0, urls);
            }

            // Mark the stored article guids
            List<String> guids = repository.database.getItemDao().getArticleGuids();
            if (guids != null && !guids.isEmpty()) {
                repository.setLinkFlags(1, guids);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses only successful responses (codes 200 to 299); any other status just closes the body.
     * For search the json flag picks JSON parsing of the whole body; for normal feeds the scrape
     * flag picks JsonFeedParser or FeedParser.
     */
    public final void parseResponse(Response response, FeedRepository repository, FeedSource f, boolean is_search) {
        try {
            boolean is_scrape = f.scrape == 1;
            boolean is_json = f.json == 1;
            if (response.isSuccessful()) {
                try {
                    List<Article> articles;
                    if (is_search) {
                        JsonFeedParser parser = new JsonFeedParser();
                        if (is_json) {
                            String json = AppUtils.streamToString(response.body().byteStream());
                            articles = parser.parseJson(f.id, new JSONObject(json));
                        } else {
                            articles = parser.parseStream(f.id, response.body().byteStream());
                        }
                    } else {
                        articles = is_scrape ? new JsonFeedParser().parseStream(f.id, response.body().byteStream()) : new FeedParser().parseFeed(f.id, response.body().byteStream());
                    }
                    saveItems(repository, articles);
                } catch (Exception e) {
                    // parse errors are dropped, the stream is closed below
                    e.printStackTrace();
                } finally {
                    try {
                        response.body().byteStream().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on every path, including unsuccessful responses and parse errors, so the
                // response body is always closed.
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
