/*
 * Tests the YouTube sync worker in its two modes against a MockWebServer that imitates the Data
 * API: channel and playlist lookups, a search paged by token T2, and video details with duration,
 * view count and thumbnails. setUp writes the server url into a static field of AppSettings by
 * reflection, so the worker's API calls reach the dispatcher. The pending mode test checks that
 * pending feeds get titles and types. The video mode test checks formatting of stored videos,
 * updates in place on a second run, and loading the next page.
 */
package SelmeNia.reader.app.service;

import static SelmeNia.reader.app.TestUtil.await;
import static SelmeNia.reader.app.TestUtil.background;
import static org.junit.Assert.assertEquals;

import SelmeNia.reader.app.MyApplication;
import SelmeNia.reader.app.TestUtil;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import core.app.common.AppSettings;
import core.app.common.data.FeedRepository;
import core.app.common.data.entity.FeedItem;
import core.app.common.data.entity.VideoEntry;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTypeSyncWorkerTest {
    /**
     * The tests look up feed rows by these ids, so the database must already hold feeds with them
     * before any worker runs.
     */
    static final String CHANNEL = "UCexampleChannel000000000", PLAYLIST = "PLexamplePlaylist000000000";
    FeedRepository repository;
    WorkManager wm;
    MockWebServer server = new MockWebServer();
    volatile String edition = "";

    /**
     * Builds one video item whose title is the id plus edition; a non-empty snippet must end with
     * a comma because it sits right before publishedAt.
     */
    String video(String id, String duration, String views, String snippet) {
        return "{\"id\":\"" + id + "\",\"snippet\":{\"title\":\"" + id + edition + "\"," + snippet + "\"publishedAt\":\"2024-01-02T03:04:05Z\"},"
                + "\"contentDetails\":{\"duration\":\"" + duration + "\"},\"statistics\":{\"viewCount\":\"" + views + "\"}}";
    }

    @Before
    public void setUp() throws Exception {
        TestUtil.installManifestProviders();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        repository = app.getRepository();
        wm = TestUtil.initWorkManager(app);
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                String p = r.getPath(), body, next = "";
                if (p.contains("/channels?")) {
                    body = "{\"kind\":\"youtube#channel\",\"id\":\"" + CHANNEL + "\",\"snippet\":{\"title\":\"Chan\"}}";
                } else if (p.contains("/playlists?")) {
                    body = "{\"kind\":\"youtube#playlist\",\"id\":\"" + PLAYLIST + "\",\"snippet\":{\"title\":\"List\"}}";
                } else if (p.contains("/search?")) {
                    // A search without pageToken=T2 returns v1 and v2 plus nextPageToken T2; with
                    // T2 it returns v3 and no token, ending the paging.
                    next = p.contains("pageToken=T2") ? "" : "\"nextPageToken\":\"T2\",";
                    body = next.isEmpty() ? "{\"id\":{\"videoId\":\"v3\"}}"
                            : "{\"id\":{\"videoId\":\"v1\"}},{\"id\":{\"videoId\":\"v2\"}}";
                } else {
                    // Every other path is taken as a video details request: paths mentioning v1
                    // get v1 and v2, others get v3, and only v1 carries a medium thumbnail.
                    body = p.contains("v1") ? video("v1", "PT5M30S", "1234567", "\"thumbnails\":{\"medium\":{\"url\":\"http://i.test/m1.jpg\"}},") + ","
                            + video("v2", "PT1H2M3S", "42", "") : video("v3", "PT45S", "7", "");
                }
                // next, when set, goes ahead of items in the same JSON object.
                return new MockResponse().setBody("{" + next + "\"items\":[" + body + "]}");
            }
        });
        // AppSettings reads the API base url from the resources and has no setter: point it at the server
        Field url = AppSettings.class.getDeclaredField("youtubeApiUrl");
        // setAccessible allows the write; the null target works because the field is static, and
        // the url ends in /youtube/v3/.
        url.setAccessible(true);
        url.set(null, server.url("/youtube/v3/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Taking a builder lets a test reuse one input and add flags to it between runs.
     */
    WorkInfo run(Data.Builder input) throws Exception {
        return TestUtil.runWork(wm, new OneTimeWorkRequest.Builder(YoutubeTypeSyncWorker.class).setInputData(input.build()).build());
    }

    @Test
    public void pendingModeTitlesAndTypesThePendingFeeds() throws Exception {
        // is_type_video false selects the mode that processes pending feeds.
        assertEquals(WorkInfo.State.SUCCEEDED, run(new Data.Builder().putBoolean("is_type_video", false)).getState());
        await(() -> background(repository::getPendingItems).isEmpty(), 10000);
        FeedItem channel = background(() -> repository.database.getFeedDao().findById(CHANNEL));
        FeedItem playlist = background(() -> repository.database.getFeedDao().findById(PLAYLIST));
        assertEquals("Chan", channel.title);
        // The channel is stored with type 1 and the playlist with type 0.
        assertEquals(1, channel.type);
        assertEquals("List", playlist.title);
        assertEquals(0, playlist.type);
    }

    @Test
    public void videoModeStoresAPageUpdatesStoredVideosAndLoadsTheNextPage() throws Exception {
        int feedId = background(() -> repository.database.getFeedDao().findById(CHANNEL)).id;
        Data.Builder input = new Data.Builder().putInt("id", feedId).putString("unique_id", CHANNEL);
        run(input);
        VideoEntry one = video(feedId, "v1"), two = video(feedId, "v2");
        assertEquals("v1", one.title);
        // ISO durations become clock text: PT5M30S gives 5:30 and PT1H2M3S gives 1:02:03, and view
        // count 1234567 is grouped as 1,234,567.
        assertEquals("5:30", one.duration);
        assertEquals("1,234,567", one.viewCount);
        assertEquals("http://i.test/m1.jpg", one.thumbnailUrl);
        assertEquals("1:02:03", two.duration);
        // v2 has no thumbnail in the response, so its url is built from the video id.
        assertEquals("https://i.ytimg.com/vi/v2/hqdefault.jpg", two.thumbnailUrl);

        edition = " (2)";
        run(input);
        assertEquals("v1 (2)", video(feedId, "v1").title);
        // Same rowId and a count of 1 for v1 show the second run updated the row instead of adding
        // one.
        assertEquals(one.rowId, video(feedId, "v1").rowId);
        assertEquals(1, (int) background(() -> repository.database.getReaderDao().countByVideo(feedId, "v1")));

        // putBoolean changes the shared builder, so id and unique_id stay and is_load_more makes
        // the worker request page T2, which holds v3 with PT45S, shown as 0:45.
        run(input.putBoolean("is_load_more", true));
        assertEquals("0:45", video(feedId, "v3").duration);
    }

    VideoEntry video(int feedId, String videoId) throws Exception {
        return background(() -> repository.database.getReaderDao().findByVideo(feedId, videoId));
    }
}
