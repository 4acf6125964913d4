/*
 * Exercises the app's real repository and database under Robolectric: the seed data shipped in
 * resources, the DAO queries used by background work and by the reader's pager, and the shared
 * preference getters and setters. Each test takes the repository from the application set up in
 * setUp, and runs database calls through TestUtil.background, which returns the call's result.
 * Inserted articles carry timestamps relative to the current time, so the expected orders (newest
 * first) and the purge cut-off follow from those offsets. The last test checks that two helper
 * classes read and write the same stored values.
 */
package core.app.common.data;

import static SelmeNia.reader.app.TestUtil.background;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import SelmeNia.reader.app.MyApplication;
import SelmeNia.reader.app.TestUtil;
import SelmeNia.reader.app.db.AppDatabase;

import com.SelmeNia.app.R;

import core.app.common.data.dao.ItemDao;
import core.app.common.data.dao.ReaderDao;
import core.app.common.data.entity.Article;
import core.app.common.data.entity.Category;
import core.app.common.data.entity.FeedSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies a real application instance, so getRepository and the database run as in
 * the app.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRepositoryTest {
    MyApplication app;
    FeedRepository repository;

    @Before
    public void setUp() throws Exception {
        // Installs the manifest providers before the application and repository are fetched.
        TestUtil.installManifestProviders();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        repository = app.getRepository();
    }

    static Article article(int feedId, String title, long publishedAt) {
        return new Article(feedId, title, "", "date " + publishedAt, publishedAt, "http://n.test/" + title, "",
                "<p>" + title + " text</p>", title, 1, 0, 0);
    }

    @Test
    public void databaseIsCreatedOnceWithTheShippedSeed() throws Exception {
        List<Category> categories = background(repository::getCategories);
        String[] names = app.getResources().getStringArray(R.array.config_categories);
        // There is one seeded category per entry in the config_categories string array, in the
        // same order.
        assertEquals(names.length, categories.size());
        assertEquals(names[0], categories.get(0).name);
        List<FeedSource> news = background(() -> repository.getFeedsByCategory(categories.get(0).id));
        // The first category is seeded with two feeds, and the second of them has scrape set to 1.
        assertEquals(2, news.size());
        assertEquals(1, news.get(1).scrape);
        assertEquals(2, background(repository::getPendingItems).size());
        // Waits up to 5000 ms for the database to report that it is ready.
        assertTrue(TestUtil.await(() -> repository.database.databaseReady.getValue(), 5000));
        // Asking for the database again returns the same instance, and the application keeps a
        // single repository.
        assertSame(repository.database, AppDatabase.getDatabase(app, app.appConfig));
        assertSame(repository, app.getRepository());
    }

    @Test
    public void workerQueriesStoreFindUpdateAndTrimArticles() throws Exception {
        ItemDao dao = repository.database.getItemDao();
        long now = System.currentTimeMillis();
        List<Long> ids = background(() -> dao.insertArticles(Arrays.asList(
                article(1, "a", now - 3000), article(1, "b", now - 1000), article(2, "c", now - 2000))));
        assertEquals(3, ids.size());
        // Guid lookups are scoped to a feed, so the same guid under feed 2 counts 0.
        assertEquals(1, (int) background(() -> dao.countArticleByGuid(1, "http://n.test/a")));
        assertEquals(0, (int) background(() -> dao.countArticleByGuid(2, "http://n.test/a")));
        assertEquals(1, (int) background(() -> dao.countByFeedAndLink(1, "http://n.test/b")));
        assertEquals(1, (int) background(() -> dao.countByFeedTitleAndDate(2, "c", now - 2000)));
        // Matches by date two ways: by the numeric timestamp, and by the "date …" text.
        assertEquals(1, (int) background(() -> dao.countArticleByTitleAndDate(2, "c", "date " + (now - 2000))));

        Article stored = background(() -> dao.findArticleByGuid(1, "http://n.test/a"));
        // Keeps the stored id, so updateArticles overwrites the existing row, here with title "a2"
        // and starred 1.
        Article updated = new Article(stored.id, stored.feedId, "a2", stored.link, "new", stored.pubDate,
                stored.guid, "", "", "s", 1, 1, "t");
        background(() -> { dao.updateArticles(Collections.singletonList(updated)); return null; });
        Article reread = background(() -> dao.findByFeedAndLink(1, "http://n.test/a"));
        assertEquals("a2", reread.title);
        assertEquals(1, reread.starred);

        // newest first, so the trim drops the oldest
        List<Integer> order = background(dao::getArticleIds);
        // Newest first: b at now-1000, c at now-2000 and a at now-3000, which gives ids 1, 2 and
        // 0.
        assertEquals(Arrays.asList(ids.get(1).intValue(), ids.get(2).intValue(), ids.get(0).intValue()), order);
        // subList(2, 3) holds only the last id, which is article "a", the oldest.
        background(() -> { dao.deleteArticles(order.subList(2, 3)); return null; });
        assertEquals(2, background(() -> dao.getByIds(ids)).size());
        // Only the guids of b and c remain.
        assertEquals(Arrays.asList("http://n.test/b", "http://n.test/c"), background(dao::getArticleGuids));

        // purgeOld keeps recent and bookmarked articles
        Article old = article(1, "old", now - ItemDao.MAX_AGE_MILLIS - 1000);
        Article oldStarred = article(1, "kept", now - ItemDao.MAX_AGE_MILLIS - 1000);
        oldStarred.starred = 1;
        background(() -> dao.insertArticles(Arrays.asList(old, oldStarred)));
        // purgeOld returns the number of rows it deleted: only "old" goes, because "kept" is
        // starred.
        assertEquals(1, (int) background(dao::purgeOld));
        assertEquals(1, (int) background(() -> dao.countByFeedAndLink(1, "http://n.test/kept")));
    }

    @Test
    public void readStateAndPagerIdLists() throws Exception {
        ItemDao dao = repository.database.getItemDao();
        ReaderDao reader = repository.database.getReaderDao();
        long now = System.currentTimeMillis();
        // feeds 1 and 2 are in category 1, feed 3 in category 2
        List<Long> ids = background(() -> dao.insertArticles(Arrays.asList(
                article(1, "apple", now - 1000), article(2, "pear", now - 2000), article(3, "plum", now - 3000))));
        int apple = ids.get(0).intValue(), pear = ids.get(1).intValue(), plum = ids.get(2).intValue();

        Article entry = background(() -> reader.getEntry(apple));
        // Marks apple as read (state 1) through the repository rather than the DAO.
        background(() -> { repository.updateReadState(1, Collections.singletonList(entry)); return null; });
        assertEquals(1, background(() -> reader.getEntry(apple)).readState);
        background(() -> { repository.database.getReadStateDao().setStarred(plum, 1); return null; });

        // All entry ids come newest first: apple, pear, plum.
        assertArrayEquals(new int[]{apple, pear, plum}, background(reader::getAllEntryIds));
        // Apple is read, so only pear and plum are unread.
        assertArrayEquals(new int[]{pear, plum}, background(reader::getAllUnreadEntryIds));
        assertArrayEquals(new int[]{apple, pear}, background(() -> reader.getCategoryEntryIds(1)));
        assertArrayEquals(new int[]{pear}, background(() -> reader.getCategoryUnreadEntryIds(1)));
        // Only plum, the starred article, is expected here.
        assertArrayEquals(new int[]{plum}, background(reader::getNewEntryIds));
        assertArrayEquals(new int[]{pear}, background(() -> reader.getEntryIds(2)));
        assertArrayEquals(new int[]{pear}, background(() -> reader.searchEntryIds("pea")));
        // The search matches the content text "plum text", not just the title.
        assertArrayEquals(new int[]{plum}, background(() -> reader.searchNewEntryIds("plum text")));
        // "pear" matches pear, but pear is not among the new entries, so the result is empty.
        assertArrayEquals(new int[0], background(() -> reader.searchNewEntryIds("pear")));
    }

    @Test
    public void onePreferenceUnderTwoNames() {
        // Each pair of helpers reads and writes one stored value: the drawer selection, then the
        // search query under KEY_SEARCH_QUERY.
        AppPreferences.setSelectedNavItem(app, R.id.nav_bookmarks);
        assertEquals(R.id.nav_bookmarks, HttpClientFactory.getSelectedDrawerItem(app));
        HttpClientFactory.setSearchQuery(app, "rain");
        assertEquals("rain", AppPreferences.store.getString(AppPreferences.KEY_SEARCH_QUERY, ""));
        AppPreferences.setLastQuery(app, "sun");
        assertEquals("sun", AppPreferences.store.getString(AppPreferences.KEY_SEARCH_QUERY, ""));
    }
}
