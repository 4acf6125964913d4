/*
 * Exercises EntryDetailActivity in its pager layout and its single-page layout over two articles
 * that setUp inserts into feed 1, the older one carrying an audio tag. open builds and sets up the
 * activity with an intent, and page waits until the page fragment has loaded its entry. The tests
 * follow swiping and the subtitle counter, the download permission flow, a result refreshing the
 * shown page, the read, bookmark, comments and settings menu items, font-size changes and
 * recreation, back navigation with is_go_home, and the new version dialog driven by the
 * remote.config system property.
 */
package SelmeNia.reader.app.ui.activities;

import static SelmeNia.reader.app.TestUtil.await;
import static SelmeNia.reader.app.TestUtil.background;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SelmeNia.reader.app.MyApplication;
import SelmeNia.reader.app.SplashScreen;
import SelmeNia.reader.app.TestUtil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.ui.entrypager.EntryPageFragment;
import app.ui.entrypager.EntryPagerFragment;

import com.SelmeNia.app.R;

import core.app.common.data.FeedRepository;
import core.app.common.data.entity.Article;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryDetailActivityTest {
    MyApplication app;
    FeedRepository repository;
    /**
     * Row ids returned by the insert, used wherever the activity expects an entry_id.
     */
    int newer, older;

    @Before
    public void setUp() throws Exception {
        TestUtil.installManifestProviders();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        repository = app.getRepository();
        // The two rows are dated 5000 ms apart; the pager then shows Newer as 1 / 2 and Older as 2
        // / 2.
        long now = System.currentTimeMillis();
        List<Long> ids = background(() -> repository.database.getItemDao().insertArticles(Arrays.asList(
                new Article(1, "Newer", "Ann", "", now, "http://n.test/1", "", "<p>one</p>", "one", 1, 0, 0),
                new Article(2, "Older", "", "", now - 5000, "http://n.test/2", "",
                        "<p>two</p><audio src=\"http://n.test/two.mp3\"></audio>", "two", 1, 0, 0))));
        newer = ids.get(0).intValue();
        older = ids.get(1).intValue();
    }

    @After
    public void tearDown() {
        // The version test sets remote.config; clearing it keeps the dialog from appearing in
        // other tests.
        System.clearProperty("remote.config");
    }

    ActivityController<EntryDetailActivity> open(Intent intent) {
        return Robolectric.buildActivity(EntryDetailActivity.class, intent).setup();
    }

    Intent single(int entryId) {
        // entry_id with is_single_layout opens one page, the same extras the sync notification
        // puts on its intent.
        return new Intent(app, EntryDetailActivity.class).putExtra("entry_id", entryId).putExtra("is_single_layout", true);
    }

    EntryPageFragment page(EntryDetailActivity activity) throws Exception {
        return await(() -> {
            // The closure returns null until the fragment exists and its entry is loaded, so
            // callers get a page whose views hold the article.
            EntryPageFragment f = (EntryPageFragment) activity.getSupportFragmentManager().findFragmentByTag("frag_entry_detail");
            return f != null && f.entry != null ? f : null;
        }, 5000);
    }

    @Test
    public void listIntentOpensThePagerOnItsEntryASwipeShowsTheNextAndResultsReachTheShownPage() throws Exception {
        // A list intent carries the category id and position as well as the entry to start on.
        EntryDetailActivity activity = open(new Intent(app, EntryDetailActivity.class).putExtra("id", 1)
                .putExtra("is_category", true).putExtra("position", 1).putExtra("entry_id", newer)).get();
        await(() -> "1 / 2".equals(activity.getSupportActionBar().getSubtitle()), 5000);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Page index 1 is Older, so the subtitle becomes 2 / 2.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 2", activity.getSupportActionBar().getSubtitle());
        EntryPagerFragment list = (EntryPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("frag_entry_pager");
        list.selectAdjacentEntry(true);   // forward from the last entry stays on it
        assertEquals(older, list.entryId);

        EntryPageFragment page = await(() -> {
            // shownPage can still hold the previous page for a moment, so the wait is for one
            // showing Older.
            EntryPageFragment shown = activity.shownPage();
            return shown != null && shown.entry != null && shown.entry.id == older ? shown : null;
        }, 5000);
        shadowOf(activity).clickMenuItem(R.id.menu_download);
        // The download item asks for storage permission with request code 400.
        assertEquals(400, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial shows the permission_denied toast; the grant that follows enqueues one download
        // for the audio src.
        activity.onRequestPermissionsResult(400, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(400, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://n.test/two.mp3", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_comments);
        Intent comments = shadowOf(activity).getNextStartedActivity();
        // The title is changed directly in the database, so only a reload after the result can
        // show it.
        background(() -> {
            repository.database.getOpenHelper().getWritableDatabase().execSQL("UPDATE articles SET title = ? WHERE id = ?",
                    new Object[]{"Older, commented", older});
            return null;
        });
        // A RESULT_OK from the comments screen makes the shown page reload its entry, and its
        // title view then shows the new text.
        shadowOf(activity).receiveResult(comments, Activity.RESULT_OK, null);
        await(() -> "Older, commented".equals(((TextView) page.getView().findViewById(R.id.title)).getText().toString()), 5000);
    }

    @Test
    public void notificationIntentOpensOnePageWhoseMenuTogglesReadAndBookmark() throws Exception {
        EntryDetailActivity activity = open(single(older)).get();
        EntryPageFragment page = page(activity);
        assertEquals("Older", ((TextView) page.getView().findViewById(R.id.title)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_read);
        // The read item sets readState 1 on the page and in the database, and the menu title
        // switches to mark unread.
        await(() -> page.readState == 1, 5000);
        assertEquals(1, background(() -> repository.database.getReaderDao().getEntry(older)).readState);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        await(() -> app.getString(R.string.menu_mark_unread).equals(
                toolbar.getMenu().findItem(R.id.menu_read).getTitle().toString()), 5000);

        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        // After the bookmark item, getNewEntryIds returns only the older article.
        await(() -> background(() -> repository.database.getReaderDao().getNewEntryIds()).length == 1, 5000);
        assertArrayEquals(new int[]{older}, background(() -> repository.database.getReaderDao().getNewEntryIds()));

        shadowOf(activity).clickMenuItem(R.id.menu_comments);
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(FbCommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen receives the article's link as its url extra.
        assertEquals("http://n.test/2", comments.getStringExtra("url"));

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherFontSizeIsStoredAndRecreatesTheCurrentOneChangesNothing() throws Exception {
        ActivityController<EntryDetailActivity> controller = open(single(newer));
        EntryDetailActivity activity = controller.get();
        page(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_font_size);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking position 2, the size already in use, leaves the same activity instance in place.
        dialog.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("entry_detail_font_size", "2"));
        assertSame(activity, controller.get());

        shadowOf(activity).clickMenuItem(R.id.menu_font_size);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(app).getString("entry_detail_font_size", ""));
        assertNotSame(activity, controller.get());
    }

    @Test
    public void backWithGoHomeReturnsToTheSplashScreen() {
        EntryDetailActivity activity = open(single(newer).putExtra("is_go_home", true)).get();
        // With is_go_home set, back starts SplashScreen and finishes this activity.
        activity.onBackPressed();
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newVersionDialogFinishesOrOpensTheRepository() throws Exception {
        // The temp properties file gives app_version_code 4 and a repository url; with
        // remote.config pointing at it, the activity shows a dialog as soon as it opens.
        File config = File.createTempFile("remote", ".properties");
        try (FileWriter w = new FileWriter(config)) {
            w.write("app_version_code=4\napp_repository_url=http://repo.test/app.apk\n");
        }
        System.setProperty("remote.config", config.getPath());
        EntryDetailActivity activity = open(single(newer)).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://repo.test/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
