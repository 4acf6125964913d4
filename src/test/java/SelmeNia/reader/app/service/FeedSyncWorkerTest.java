/*
 * Drives the on-demand feed sync worker and the startup FeedRefreshTask against a MockWebServer
 * that answers every path with two items, as a JSON feed when the path contains .json and as RSS
 * otherwise. setUp points the stored source urls and both search path columns at the server.
 * edition, moved and dropOkHttp are read by the dispatcher thread, so a test can change titles,
 * links or connection behaviour between runs. stored and count read back rows so the tests can
 * check updates in place, category scoping, search storage under a limit and the fallback fetch.
 */
package SelmeNia.reader.app.service;

import static SelmeNia.reader.app.TestUtil.await;
import static SelmeNia.reader.app.TestUtil.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SelmeNia.reader.app.MyApplication;
import SelmeNia.reader.app.TestUtil;
import SelmeNia.reader.app.db.AppDatabase;

import android.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import core.app.common.FeedRefreshTask;
import core.app.common.data.FeedRepository;
import core.app.common.data.entity.Article;

import java.util.Collections;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedSyncWorkerTest {
    MyApplication app;
    AppDatabase db;
    WorkManager wm;
    MockWebServer server = new MockWebServer();
    /**
     * edition is appended to every title and moved is inserted into every link, so a later run
     * presents the same items as edited or as republished elsewhere.
     */
    volatile String edition = "", moved = "";
    /**
     * When set, requests whose User-Agent starts with okhttp are cut off after being read, so only
     * a client with another User-Agent gets a feed.
     */
    volatile boolean dropOkHttp;

    /** Two items per feed: title path + i + edition, link http://n.test + path + / + i, dated day i + 1. */
    @Before
    public void setUp() throws Exception {
        TestUtil.installManifestProviders();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        FeedRepository repository = app.getRepository();
        db = repository.database;
        wm = TestUtil.initWorkManager(app);
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                if (dropOkHttp && r.getHeader("User-Agent").startsWith("okhttp")) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
                // Titles are the path plus index plus edition and links are the fixed host plus
                // moved plus path plus / plus index; for /news.xml that gives titles /news.xml0
                // and /news.xml1 and links ending /news.xml/0 and /news.xml/1.
                String p = r.getPath(), rss = "", json = "";
                for (int i = 0; i < 2; i++) {
                    String t = p + i + edition, link = "http://n.test" + moved + p + "/" + i;
                    rss += "<item><title>" + t + "</title><link>" + link + "</link><pubDate>0" + (i + 1)
                            + " Jan 2024 10:00:00 GMT</pubDate><description>text</description></item>";
                    json += (i > 0 ? "," : "") + "{\"title\":\"" + t + "\",\"url\":\"" + link
                            + "\",\"content_text\":\"text\",\"date_published\":\"2024-01-0" + (i + 1) + "T10:00:00Z\"}";
                }
                // The format is chosen from the path alone; only the RSS answer sets an explicit
                // RSS content type.
                return p.contains(".json") ? new MockResponse().setBody("{\"items\":[" + json + "]}")
                        : new MockResponse().setHeader("Content-Type", "application/rss+xml")
                        .setBody("<rss><channel>" + rss + "</channel></rss>");
            }
        });
        String base = "http://localhost:8080/", url = server.url("/").toString();
        background(() -> {
            // One UPDATE rewrites the base prefix in url, searchPath and jsonSearchPath; the six
            // arguments are three old/new pairs in the same order as the replace calls.
            db.getOpenHelper().getWritableDatabase().execSQL("UPDATE feed_sources SET url = replace(url, ?, ?),"
                    + " searchPath = replace(searchPath, ?, ?), jsonSearchPath = replace(jsonSearchPath, ?, ?)",
                    new Object[]{base, url, base, url, base, url});
            return null;
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The path must include the item index, such as /news.xml/0, because links end in path plus /
     * plus index.
     */
    Article stored(int feedId, String path) throws Exception {
        return background(() -> db.getItemDao().findByFeedAndLink(feedId, "http://n.test" + path));
    }

    int count(int feedId) throws Exception {
        return background(() -> db.getReaderDao().getEntryIds(feedId).length);
    }

    WorkInfo run(Data input) throws Exception {
        return TestUtil.runWork(wm, new OneTimeWorkRequest.Builder(FeedSyncWorker.class).setInputData(input).build());
    }

    @Test
    public void startupRefreshThenCategoryRefreshUpdatesKeepingReadStateAndBookmark() throws Exception {
        // The startup refresh fetches every source; the await waits until feeds 1, 2 and 3 each
        // hold their two entries.
        new FeedRefreshTask(app, app.getRepository()).run();
        await(() -> count(1) == 2 && count(2) == 2 && count(3) == 2, 10000);
        Article read = stored(1, "/news.xml/0");
        background(() -> {
            db.getReadStateDao().updateReadState(1, Collections.singletonList(read.id));
            db.getReadStateDao().setStarred(read.id, 1);
            return null;
        });

        edition = " (2)";
        // Refreshing category 1 after the edition change should rewrite the titles of feeds 1 and
        // 2 only.
        assertEquals(WorkInfo.State.SUCCEEDED, run(new Data.Builder().putBoolean("is_category", true).putInt("id", 1).build()).getState());
        Article updated = stored(1, "/news.xml/0");
        assertEquals("/news.xml0 (2)", updated.title);
        // Same id and the same read and starred values: the edited item updated the existing row.
        assertEquals(read.id, updated.id);
        assertEquals(1, updated.readState);
        assertEquals(1, updated.starred);
        assertEquals(2, count(1));
        // the category's other source comes through the queued call; the other category is left alone
        await(() -> stored(2, "/news.json/1").title.endsWith("(2)"), 10000);
        assertEquals(2, count(2));
        assertEquals("/sports.xml1", stored(3, "/sports.xml/1").title);
        // Three startup fetches plus the category's two sources make 5; fetching feed 3 again
        // would make 6.
        assertEquals(5, server.getRequestCount());

        // republished under another link, its guid: found by title and date, the row keeps its id
        moved = "/moved";
        run(new Data.Builder().putBoolean("is_category", true).putInt("id", 1).build());
        // The row at the moved link has the id of the read article, so it was matched rather than
        // inserted.
        assertEquals(read.id, stored(1, "/moved/news.xml/0").id);
        assertEquals(2, count(1));
        await(() -> stored(2, "/moved/news.json/1") != null, 10000);
    }

    @Test
    public void searchStoresXmlAndJsonResultsTrimmedToTheStorageLimit() throws Exception {
        // commit writes synchronously, so the limit of 3 is in place before the worker reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("items_storage_limit", "3").commit();
        // The space in the query is sent as %20, as the request paths below show.
        run(new Data.Builder().putBoolean("is_search", true).putString("search_query", "rain cloud").build());
        // the first category's sources, last first: the JSON search, then the feed search
        assertEquals("/search.json?q=rain%20cloud", server.takeRequest().getPath());
        assertEquals("/search.xml?q=rain%20cloud", server.takeRequest().getPath());
        // Feed 1 keeps both XML results.
        assertEquals("/search.xml?q=rain%20cloud1", stored(1, "/search.xml?q=rain%20cloud/1").title);
        assertEquals(2, count(1));
        // 4 results, the oldest dropped
        assertEquals(1, count(2));
        assertEquals("/search.json?q=rain%20cloud1", stored(2, "/search.json?q=rain%20cloud/1").title);
    }

    @Test
    public void droppedConnectionFallsBackToTheJsoupFetch() throws Exception {
        dropOkHttp = true;
        run(new Data.Builder().putBoolean("is_category", true).putInt("id", 2).build());
        // Feed 3 still gets both entries even though the OkHttp request was dropped.
        assertEquals(2, count(3));
        assertEquals("/sports.xml0", stored(3, "/sports.xml/0").title);
        // OkHttp's request is dropped; the last one is Jsoup's
        assertTrue(server.takeRequest().getHeader("User-Agent").startsWith("okhttp"));
        String agent = "";
        // One request is already taken, so the loop takes the remaining count minus one and leaves
        // agent holding the last request's User-Agent; with 3 recorded it takes 2.
        for (int i = server.getRequestCount(); i > 1; i--) agent = server.takeRequest().getHeader("User-Agent");
        assertTrue(agent.startsWith("Mozilla"));
    }
}
