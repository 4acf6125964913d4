/*
 * Drives the app through its own start with every seeded feed source pointed at a MockWebServer,
 * and checks the lists, detail screens, drawer items, back handling, settings and video sync that
 * follow. setUp gives the server a dispatcher for the news feed, the search feed and the YouTube
 * API paths. It also writes a remote config file whose flags show the optional drawer items,
 * installs fresh providers and rewrites the feed_sources URLs. Each test calls launch, which
 * closes that database handle before HostLauncher.start runs the start. The helpers idle the main
 * looper and poll until the screen matches or a timeout passes.
 */
package SelmeNia.reader.app;

import static SelmeNia.reader.app.TestUtil.await;
import static SelmeNia.reader.app.TestUtil.background;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import SelmeNia.reader.app.db.AppDatabase;
import SelmeNia.reader.app.service.FeedSyncWorker;
import SelmeNia.reader.app.ui.activities.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.*;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.ui.entrypager.EntryListFragment;
import app.ui.entrypager.VideoFragment;

import com.SelmeNia.app.R;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import core.app.common.AppSettings;
import core.app.common.data.AppPreferences;
import core.app.common.data.HttpClientFactory;

import java.io.*;
import java.time.Duration;
import java.util.*;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** The app through its own start (HostLauncher.start), the seeded sources pointed at a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowFacebookInterstitial.class)
public class MainActivityTest {
    /** Keeps the Audience Network interstitial last asked to load, which on the JVM leaves no other trace. */
    @Implements(InterstitialAd.class)
    public static class ShadowFacebookInterstitial {
        /**
         * The last interstitial whose load was asked for; it is static because each shadow
         * instance is separate, and the test reads it after the fragment has loaded.
         */
        static InterstitialAd loaded;
        /**
         * The real InterstitialAd object this shadow is attached to, injected by Robolectric.
         */
        @RealObject InterstitialAd real;

        /**
         * Replaces the SDK's load: nothing is fetched, and the ad is only recorded.
         */
        @Implementation
        protected void loadAd() {
            loaded = real;
        }
    }

    MockWebServer server = new MockWebServer();
    /**
     * Written in setUp, passed by its path in the remote.config system property, and deleted in
     * tearDown.
     */
    File remote = new File("target/remote_test.properties");
    AppDatabase db;

    static String item(String title, int day) {
        return "<item><title>" + title + "</title><link>http://n.test/" + title.hashCode() + "</link><pubDate>0" + day
                + " Jan 2024 10:00:00 GMT</pubDate></item>";
    }

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                // The news feed serves Older story dated the 1st, then Newest story dated the 2nd,
                // so the lists' newest-first order comes from the dates and not the feed order.
                // The search feed serves one item named after the q parameter and dated the 3rd;
                // q=rain gives Found rain. Any other path gets null, which is answered with 404
                // below.
                String p = r.getPath(), rss = p.startsWith("/news.xml") ? item("Older story", 1) + item("Newest story", 2)
                        : p.startsWith("/search.xml") ? item("Found " + r.getRequestUrl().queryParameter("q"), 3) : null;
                // YouTube API bodies: a search path yields one item with videoId v1, a videos path
                // yields the details of v1 (title Clip one, 45 seconds, 7 views), and any other
                // path yields an empty item list.
                String yt = p.contains("/search?") ? "{\"id\":{\"videoId\":\"v1\"}}" : !p.contains("/videos?") ? ""
                        : "{\"id\":\"v1\",\"snippet\":{\"title\":\"Clip one\",\"publishedAt\":\"2024-01-02T03:04:05Z\"},"
                        + "\"contentDetails\":{\"duration\":\"PT45S\"},\"statistics\":{\"viewCount\":\"7\"}}";
                // Paths under /youtube always get a JSON body with status 200; other paths get the
                // RSS channel or, when there is none, 404.
                return p.startsWith("/youtube") ? new MockResponse().setBody("{\"items\":[" + yt + "]}") : rss == null
                        ? new MockResponse().setResponseCode(404) : new MockResponse().setBody("<rss><channel>" + rss + "</channel></rss>");
            }
        });
        // The phone entry before the semicolon is the one dialed as tel:111 when the first row of
        // the phone dialog is picked.
        try (FileWriter w = new FileWriter(remote)) {   // the remote flags that show the optional drawer items
            w.write("client_phone=111 - TTCL;222\npromote_music_url=http://x.test/music\nfacebook_url=http://x.test/fb\n"
                    + "twitter_url=http://x.test/tw\ninstagram_url=http://x.test/ig\nis_enable_online_radio=true\n"
                    + "show_fb_interstitial_entry_list=true\n");
        }
        // Set before the providers are installed, and cleared in tearDown so no other test sees
        // it.
        System.setProperty("remote.config", remote.getPath());
        TestUtil.installManifestProviders();
        // Taken from the application's repository once the providers are installed on fresh
        // statics.
        db = ((MyApplication) RuntimeEnvironment.getApplication()).getRepository().database;
        // Both placeholders are bound once and reused in all three replace calls, so every URL
        // that begins with the seeded local base moves to the mock server's base URL; NULL columns
        // stay NULL.
        sql("UPDATE feed_sources SET url = replace(url, ?1, ?2), searchPath = replace(searchPath, ?1, ?2),"
                + " jsonSearchPath = replace(jsonSearchPath, ?1, ?2)", "http://localhost:8080/", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("remote.config");
        remote.delete();
    }

    void sql(String sql, Object... args) throws Exception {
        // Room refuses the main thread, so the statement runs on TestUtil's background thread; the
        // Callable returns null only to satisfy its type.
        background(() -> { db.getOpenHelper().getWritableDatabase().execSQL(sql, args); return null; });
    }

    MainActivity launch() throws Exception {
        // Closed first because HostLauncher.start installs the providers again, and that clears
        // the database singleton.
        db.close();
        return (MainActivity) HostLauncher.start(new File("target/test-host"));
    }

    /**
     * Reads only the rows the RecyclerView has attached, which means the rows laid out on screen;
     * every row must have a TextView with id title.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Polls the current list fragment for up to 10 s until its visible titles equal the given ones
     * exactly and in order; one extra or missing row keeps it waiting until it fails.
     */
    static RecyclerView listing(MainActivity main, String... titles) throws Exception {
        return await(() -> {
            RecyclerView list = main.getCurrentListFragment().recyclerView;
            return titles(list).equals(asList(titles)) ? list : null;
        }, 10000);
    }

    /**
     * Fails at once if the drawer item is hidden; after the action the main looper is idled, so
     * any started activity or dialog has been recorded.
     */
    static void select(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(id).isVisible());
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes the intent it returns, so a second call after a single start gives null.
     */
    static Intent started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Clicks the row at index in the newest dialog's list and idles, so the intent that results
     * can be read with started.
     */
    static void pick(int index) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, 0);
        idle();
    }

    @Test
    public void launchResetsListStatePurgesRefreshesSchedulesOnceAndOpensLaunchUrl() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        HttpClientFactory.setSelectedDrawerItem(app, R.id.nav_bookmarks);
        HttpClientFactory.setSearchQuery(app, "old");
        // A stale row of feed 1, dated 1000 ms after the epoch, which the launch is expected to
        // purge.
        sql("INSERT INTO articles (feedId, title, link, publishedAt, status, readState, starred, hasMedia)"
                + " VALUES (1, 'Stale', 'http://n.test/stale', 1000, 0, 0, 0, 0)");
        MainActivity main = launch();
        assertEquals(R.id.nav_all_items, HttpClientFactory.getSelectedDrawerItem(main));
        assertEquals("", AppPreferences.store.getString("search_query", ""));
        assertEquals(0, (int) background(() -> db.getItemDao().countByFeedAndLink(1, "http://n.test/stale")));
        WorkManager wm = WorkManager.getInstance(main);
        // WorkManager tags each request with its worker's class name, so this finds the sync work
        // the launch enqueued.
        assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfosByTag(FeedSyncWorker.class.getName()).get().get(0).getState());

        Intent intent = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName()).putExtra("launchURL", "http://x.test/a");
        // A second splash with a launchURL extra must start an intent whose data is that URL, and
        // then finish itself.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        Intent opened = await(() -> started(splash), 10000);
        assertEquals("http://x.test/a", opened.getDataString());
        assertTrue(splash.isFinishing());
        // After the second splash there is still only one entry under the unique periodic name.
        assertEquals(1, wm.getWorkInfosForUniqueWork("periodic_refresh_work_name").get().size());
    }

    @Test
    public void startListsTheSeededFeedNewestFirstAndATapOpensTheArticle() throws Exception {
        MainActivity main = launch();
        EntryListFragment lists = (EntryListFragment) main.getSupportFragmentManager().findFragmentByTag("frag" + R.id.nav_all_items);
        // The fragment created its interstitial and asked it to load; the shadow kept that same
        // instance.
        assertNotNull(lists.facebookInterstitial);
        assertSame(lists.facebookInterstitial, ShadowFacebookInterstitial.loaded);
        // Newest first: the item dated the 2nd comes before the one dated the 1st.
        listing(main, "Newest story", "Older story").getChildAt(0).performClick();
        Intent open = started(main);
        assertEquals(EntryDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("id", 0));
        assertTrue(open.getBooleanExtra("is_category", false));
        assertEquals(1, open.getIntExtra("position", 0));
        assertEquals("", open.getStringExtra("search_query"));
        assertTrue(open.hasExtra("entry_id") && open.hasExtra("entry_image_url"));
        EntryDetailActivity detail = Robolectric.buildActivity(EntryDetailActivity.class, open).setup().get();
        // await treats Boolean.FALSE as not ready, so a boolean condition is polled until it is
        // true.
        await(() -> "Newest story".equals(((TextView) detail.findViewById(R.id.title)).getText().toString()), 10000);
    }

    @Test
    public void unreadOnlyAndPerSourceSettingsListThePagesAgainAndATapOpensTheTappedArticle() throws Exception {
        MainActivity main = launch();
        listing(main, "Newest story", "Older story");
        // readState 1 marks the newest article read, so the unread-only filter drops it.
        sql("UPDATE articles SET readState = 1 WHERE title = 'Newest story'");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(main);
        // commit writes synchronously, so the setting is in place before the list is next polled.
        settings.edit().putBoolean("show_unread_only", true).commit();
        listing(main, "Older story").getChildAt(0).performClick();
        EntryDetailActivity detail = Robolectric.buildActivity(EntryDetailActivity.class, started(main)).setup().get();
        // The detail screen counts only the one unread article, hence 1 / 1.
        await(() -> "1 / 1".equals(detail.getSupportActionBar().getSubtitle())
                && "Older story".equals(((TextView) detail.findViewById(R.id.title)).getText().toString()), 10000);

        // A row for feed 2, dated at the current time.
        sql("INSERT INTO articles (feedId, title, link, publishedAt, status, readState, starred, hasMedia)"
                + " VALUES (2, 'Json story', 'http://n.test/json', ?, 0, 0, 0, 0)", System.currentTimeMillis());
        settings.edit().putBoolean("show_unread_only", false).putString("selection_mode", "per_source").commit();
        androidx.viewpager.widget.ViewPager pages = main.findViewById(R.id.view_pager);
        // Waits for three pages, the first titled Example News, once per_source mode takes effect.
        await(() -> pages.getAdapter().getCount() == 3 && "Example News".equals(pages.getAdapter().getPageTitle(0)), 10000);
        listing(main, "Newest story", "Older story").getChildAt(1).performClick();
        Intent open = started(main);
        assertEquals(1, open.getIntExtra("id", 0));
        EntryDetailActivity source = Robolectric.buildActivity(EntryDetailActivity.class, open).setup().get();
        await(() -> "2 / 2".equals(source.getSupportActionBar().getSubtitle()), 10000);   // the source's two, Older second
    }

    @Test
    public void aMainActivityRestoredInAFreshProcessShowsTheSettings() throws Exception {
        for (java.lang.reflect.Field f : AppSettings.class.getDeclaredFields()) {   // a fresh process's values
            if (f.getType() == String.class) {
                f.setAccessible(true);
                // Every static String field is blanked, so onCreate must fill the settings again
                // before the activity reads them.
                f.set(null, "");
            }
        }
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Built directly, as a restored activity is, without going through the launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("SelmeNia News", main.getSupportActionBar().getTitle());
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (int id : new int[]{R.id.nav_web, R.id.nav_contact_email, R.id.nav_social_youtube}) {
            assertTrue(nav.getMenu().findItem(id).isVisible());
        }
    }

    @Test
    public void backClosesTheDrawerReturnsToAllItemsClearsASearchThenQuitsOnTheSecondPress() throws Exception {
        MainActivity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();   // the end of the close animation (Robolectric draws no frames)
        idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        select(main, R.id.nav_bookmarks);
        // Choosing bookmarks leaves the all-items view; the next back returns to it instead of
        // closing.
        assertFalse(main.showAllItems);
        main.onBackPressed();
        assertTrue(main.showAllItems);
        listing(main, "Newest story", "Older story");

        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("rain", true);
        listing(main, "Found rain");
        assertEquals("rain", AppPreferences.store.getString("search_query", ""));
        main.onBackPressed();
        // The found article stays once the search is cleared, and it is listed first because its
        // date, the 3rd, is the latest.
        listing(main, "Found rain", "Newest story", "Older story");
        assertEquals("", AppPreferences.store.getString("search_query", ""));
        // With nothing left to undo, the first of two presses leaves the activity running and the
        // second finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerLinksAndDialogsStartTheirIntents() throws Exception {
        MainActivity main = launch();
        // Parallel to urls: the item at index i must open urls[i], so both arrays must keep the
        // same length and order.
        int[] ids = {R.id.nav_web, R.id.nav_extra_web, R.id.nav_social_facebook, R.id.nav_social_twitter,
                R.id.nav_social_instagram, R.id.nav_social_youtube, R.id.nav_rate_app};
        String[] urls = {"http://localhost:8080/", "http://x.test/music", "http://x.test/fb", "http://x.test/tw",
                "http://x.test/ig", "https://www.youtube.com/channel/UCexampleChannel000000000", "market://details?id=com.SelmeNia.app"};
        for (int i = 0; i < ids.length; i++) {
            select(main, ids[i]);
            // started takes the intent this select caused, so the next pass reads its own.
            assertEquals(urls[i], started(main).getDataString());
        }
        select(main, R.id.nav_contact_phone);
        pick(0);
        assertEquals("tel:111", started(main).getDataString());
        select(main, R.id.nav_contact_email);
        // The second row of the email dialog gives this address.
        pick(1);
        assertEquals("mailto:desk@example.com", started(main).getDataString());
        select(main, R.id.nav_share_app);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The started intent is a chooser; the share intent itself is carried in EXTRA_INTENT.
        Intent share = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Read the news with SelmeNia", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void drawerScreensAboutSettingsRadioAndTheme() throws Exception {
        MainActivity main = launch();
        select(main, R.id.nav_info);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(main)).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.about_contact).performClick();
        // The first contact row of the About dialog.
        pick(0);
        assertEquals("mailto:news@example.com", started(about).getDataString());

        select(main, R.id.nav_settings);
        assertTrue(Robolectric.buildActivity(SettingsActivity.class, started(main)).setup().get()
                .getPreferenceScreen().getPreferenceCount() > 0);

        select(main, R.id.nav_online_radio);
        RadioPlayerActivity radio = Robolectric.buildActivity(RadioPlayerActivity.class, started(main)).setup().get();
        // Registers the stream URL with a 60000 ms duration and no preparation delay, so the
        // shadow player can prepare it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio.getString(R.string.settings_radio_stream_url)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        radio.playButton.performClick();
        idle();
        assertTrue(radio.mediaPlayer.isPlaying());
        radio.playButton.performClick();
        // The second click stops the player and drops it, which leaves the field null.
        assertNull(radio.mediaPlayer);

        select(main, R.id.nav_style);
        // Row 1 of the style dialog stores theme 1, which recreates the activity and gives later
        // activities the dark theme.
        pick(1);
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(main).getString("theme_app", ""));
        assertTrue(main.isDestroyed());   // recreated
        assertEquals(R.style.AppTheme_Dark, Robolectric.buildActivity(AboutActivity.class).setup().get().getThemeResId());
    }

    @Test
    public void videosAreListedAfterASyncAndOpenWhenTapped() throws Exception {
        MainActivity main = launch();
        java.lang.reflect.Field api = AppSettings.class.getDeclaredField("youtubeApiUrl");   // no setter
        api.setAccessible(true);
        // Set after launch and before the videos item is chosen, so the sync sends its requests to
        // the mock server's /youtube path.
        api.set(null, server.url("/youtube/v3/").toString());
        select(main, R.id.nav_videos);
        VideoFragment videos = (VideoFragment) main.getSupportFragmentManager().findFragmentByTag("frag" + R.id.nav_videos);
        // Polled for up to 10 s, because the sync runs in the background before the row shows.
        await(() -> titles(videos.recyclerView).equals(asList("Clip one")), 10000);
        videos.recyclerView.getChildAt(0).performClick();
        // The tap opens the watch URL built from the video id v1.
        assertEquals("https://www.youtube.com/watch?v=v1", started(main).getDataString());
    }
}
