/*
 * Runs the periodic feed sync worker against a local MockWebServer that serves an RSS feed with a
 * chosen number of items, each with an inline image. setUp rewrites the stored feed source urls so
 * they reach that server, and sync sets the item count before running one work request. The tests
 * then read the database and the shadow notification manager to see which articles were stored,
 * which read and bookmark marks survived, and what was posted. items and linkBase are shared
 * between the test thread and the server's dispatcher thread, so changing them between syncs
 * changes the next feed served.
 */
package SelmeNia.reader.app.service;

import static SelmeNia.reader.app.TestUtil.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SelmeNia.reader.app.AppLifecycleObserver;
import SelmeNia.reader.app.MyApplication;
import SelmeNia.reader.app.SplashScreen;
import SelmeNia.reader.app.TestUtil;
import SelmeNia.reader.app.db.AppDatabase;
import SelmeNia.reader.app.ui.activities.EntryDetailActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import core.app.common.data.entity.Article;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FeedPeriodicSyncWorkerTest {
    MyApplication app;
    AppDatabase db;
    WorkManager wm;
    ShadowNotificationManager notifications;
    MockWebServer server = new MockWebServer();
    /**
     * Number of items the dispatcher writes into the next feed; volatile because the dispatcher
     * reads it on the server's own thread.
     */
    volatile int items;
    /**
     * Prefix of every item link; changing it lets the same titles and dates come back under new
     * links.
     */
    volatile String linkBase = "http://n.test/";

    @Before
    public void setUp() throws Exception {
        TestUtil.installManifestProviders();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        db = app.getRepository().database;
        wm = TestUtil.initWorkManager(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A 4x4 red PNG is encoded once here and served for any path ending in .png, so loading
        // the notification picture has a real image to decode.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                if (r.getPath().endsWith(".png")) {
                    return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
                }
                // Only paths ending in news.xml get a feed; any other path answers 404.
                if (!r.getPath().endsWith("news.xml")) {
                    return new MockResponse().setResponseCode(404);
                }
                StringBuilder rss = new StringBuilder("<rss><channel>");
                // Item i gets title Story i, link linkBase + i, a pubDate on day i + 1, and an
                // escaped img tag pointing at the server's png; with items = 2 the feed holds
                // Story 0 and Story 1.
                for (int i = 0; i < items; i++) {
                    rss.append("<item><title>Story ").append(i).append("</title><link>").append(linkBase).append(i)
                            .append("</link><pubDate>0").append(i + 1).append(" Jan 2024 10:00:00 GMT</pubDate>")
                            .append("<description>&lt;img src=\"").append(server.url("/img.png"))
                            .append("\"&gt;Text ").append(i).append("</description></item>");
                }
                return new MockResponse().setBody(rss.append("</channel></rss>").toString());
            }
        });
        // server.url starts the server, so its real base url is known only here; the UPDATE swaps
        // the fixed local prefix in every stored source url for it.
        String url = server.url("/").toString();
        background(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL("UPDATE feed_sources SET url = replace(url, ?, ?)",
                    new Object[]{"http://localhost:8080/", url});
            return null;
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Setting items before enqueuing makes the dispatcher serve exactly count items for this run;
     * the returned WorkInfo is what the tests check for SUCCEEDED or FAILED.
     */
    WorkInfo sync(int count) throws Exception {
        items = count;
        return TestUtil.runWork(wm, new OneTimeWorkRequest.Builder(FeedPeriodicSyncWorker.class).build());
    }

    @Test
    public void oneNewArticlePostsABigPictureThatOpensItAndASyncKeepsItsReadAndBookmarkMarks() throws Exception {
        assertEquals(WorkInfo.State.SUCCEEDED, sync(1).getState());
        assertEquals(1, background(() -> db.getItemDao().getArticleIds()).size());
        // A single new article is announced under notification id 1001.
        Notification n = notifications.getNotification(1001);
        assertEquals("Story 0", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        // getSavedIntent recovers the Intent wrapped in the content PendingIntent, so the test can
        // check the activity, entry_id and single-layout flag it carries.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EntryDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals((int) background(() -> db.getItemDao().getArticleIds()).get(0), open.getIntExtra("entry_id", 0));
        assertTrue(open.getBooleanExtra("is_single_layout", false));

        int id = open.getIntExtra("entry_id", 0);
        // Marking the article read and starred locally sets up the check that the next sync does
        // not reset these marks.
        background(() -> {
            db.getReadStateDao().updateReadState(1, Collections.singletonList(id));
            db.getReadStateDao().setStarred(id, 1);
            return null;
        });
        sync(2);   // updates Story 0, inserts Story 1
        // The row is looked up by the same id, so finding both marks still set shows the sync
        // updated the row in place.
        Article kept = background(() -> db.getReaderDao().getEntry(id));
        assertEquals(1, kept.readState);
        assertEquals(1, kept.starred);
        assertEquals(2, background(() -> db.getItemDao().getArticleIds()).size());
        // Id 1001 now shows Story 1: only the newly inserted article is announced, not the updated
        // one.
        assertEquals("Story 1", notifications.getNotification(1001).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        linkBase = "http://m.test/";
        sync(3);   // Story 0 and 1 under other links are found by title and date; Story 2 is new
        // readState is still 1, so matching by title and date reused the existing row instead of
        // adding a new one.
        assertEquals(1, background(() -> db.getReaderDao().getEntry(id)).readState);
        assertEquals(3, background(() -> db.getItemDao().getArticleIds()).size());
    }

    @Test
    public void severalNewArticlesPostOneInboxWithTheCountAndNothingInTheForeground() throws Exception {
        sync(9);
        // Nine new articles give one notification, not one per article.
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("9 new articles", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(9, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        // The lines extra holds all nine titles while the summary text for the same sync reads +2
        // more.
        assertEquals("+2 more", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // The grouped notification opens SplashScreen rather than a single article.
        assertEquals(SplashScreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With the foreground flag set, the sync still stores all 12 articles but posts no
        // notification.
        AppLifecycleObserver.isInForeground = true;
        sync(12);
        assertEquals(12, background(() -> db.getItemDao().getArticleIds()).size());
        assertEquals(0, notifications.size());
    }

    @Test
    public void noSourcesGivesFailure() throws Exception {
        background(() -> {
            // With every source deleted there is nothing to fetch, and the worker ends FAILED.
            db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM feed_sources");
            return null;
        });
        assertEquals(WorkInfo.State.FAILED, sync(1).getState());
    }
}
