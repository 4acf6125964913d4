/*
 * Shows one stored article and acts on it through the options menu. Every database read and write
 * runs on the shared single-thread DATABASE executor, so they happen one at a time in the order
 * they were queued, and results come back to the UI thread through runOnUiThread. entry and
 * readState stay null and 0 until showEntry runs, and the menu is rebuilt from them each time an
 * article is shown. A download needs the storage permission: if it is already granted the download
 * starts at once, otherwise the activity receives the answer and must pass it to
 * onPermissionResult.
 */
package app.ui.entrypager;

import SelmeNia.reader.app.MyApplication;
import SelmeNia.reader.app.ui.activities.EntryDetailActivity;
import SelmeNia.reader.app.ui.activities.FbCommentsActivity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ui.listener.FontSizeClickListener;

import com.SelmeNia.app.R;

import core.app.common.data.FeedRepository;
import core.app.common.data.entity.Article;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * One article (arguments "id" and "entry_id"): title, date, author and content, with a menu to
 * toggle read and bookmark, change the font size, open the comments and download its media.
 */
public class EntryPageFragment extends Fragment {
    /** Room refuses the main thread: the article is read and written here. */
    static final ExecutorService DATABASE = Executors.newSingleThreadExecutor();

    /**
     * Null until the first read has returned; until then every menu action goes to super.
     */
    public Article entry;
    public int entryId;
    /**
     * 1 means read: the menu then offers Mark unread.
     */
    public int readState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Without arguments entryId stays 0.
            entryId = getArguments().getInt("entry_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_entry_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The article is read each time the view is created, so a recreated page shows current
        // data.
        refreshEntry();
    }

    FeedRepository repository() {
        return ((MyApplication) requireContext().getApplicationContext()).getRepository();
    }

    /** Reads the article again and shows it. */
    public void refreshEntry() {
        final FeedRepository repository = repository();
        DATABASE.execute(() -> {
            Article article = repository.database.getReaderDao().getEntry(entryId);
            // An id with no row shows nothing and leaves entry null.
            if (article != null && getActivity() != null) {
                getActivity().runOnUiThread(() -> showEntry(article));
            }
        });
    }

    void showEntry(Article article) {
        entry = article;
        readState = article.readState;
        View view = getView();
        // The view may be gone when the read returns; entry is still kept so that the menu can use
        // it.
        if (view == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.title)).setText(article.title);
        // publishedAt 0 means no parsed date, so the feed's own date text is shown instead.
        String date = article.publishedAt > 0
                ? DateUtils.formatDateTime(getContext(), article.publishedAt,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME) : article.pubDate;
        ((TextView) view.findViewById(R.id.entry_info)).setText(TextUtils.isEmpty(article.author)
                ? date : date + " · " + article.author);
        WebView content = view.findViewById(R.id.entry_content);
        int[] zoom = getResources().getIntArray(R.array.font_size_zoom);
        content.getSettings().setTextZoom(zoom[fontSizeIndex()]);
        // The link is the base url, so relative image and link paths in the content resolve
        // against the article's page.
        content.loadDataWithBaseURL(article.link, article.content, "text/html", "utf-8", null);
        // Rebuilds the menu, so onPrepareOptionsMenu sees the new entry.
        requireActivity().invalidateOptionsMenu();
    }

    int fontSizeIndex() {
        // The font size is stored as a string; the default "2" selects zoom[2] from
        // R.array.font_size_zoom.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("entry_detail_font_size", "2"));
    }

    /** The first audio or video file linked in the content, null when there is none. */
    String mediaUrl() {
        // The whole content is parsed on each call, which includes every menu preparation.
        Element media = entry == null ? null
                : Jsoup.parse(entry.content).select("audio[src], video[src]").first();
        return media == null ? null : media.attr("src");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_entry, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_read).setTitle(readState == 1 ? R.string.menu_mark_unread : R.string.menu_mark_read);
        menu.findItem(R.id.menu_bookmark).setChecked(entry != null && entry.starred == 1);
        menu.findItem(R.id.menu_comments).setVisible(entry != null && !TextUtils.isEmpty(entry.link));
        // Download is offered only when the content has an audio or video element with a src.
        menu.findItem(R.id.menu_download).setVisible(mediaUrl() != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Before the article is loaded there is nothing to act on.
        if (entry == null) {
            return super.onOptionsItemSelected(item);
        }
        if (id == R.id.menu_read) {
            DATABASE.execute(new EntryStatusUpdater(this));
        } else if (id == R.id.menu_bookmark) {
            final FeedRepository repository = repository();
            // The new value is computed on the UI thread from the current one: 1 becomes 0, and
            // anything else becomes 1.
            final int starred = entry.starred == 1 ? 0 : 1;
            DATABASE.execute(() -> {
                repository.database.getReadStateDao().setStarred(entryId, starred);
                // The entry changes only after the database write, then the UI update is queued on
                // the UI thread.
                entry.starred = starred;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new EntryUiUpdater(this));
                }
            });
        } else if (id == R.id.menu_font_size) {
            // The current size is preselected and handed to the listener; the cast requires an
            // EntryDetailActivity host.
            int checked = fontSizeIndex();
            new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.menu_font_size)
                    .setSingleChoiceItems(R.array.font_sizes, checked,
                            new FontSizeClickListener((EntryDetailActivity) requireActivity(), checked))
                    .show();
        } else if (id == R.id.menu_comments) {
            // the activity's request code, so its onActivityResult reloads this page
            requireActivity().startActivityForResult(
                    new Intent(getActivity(), FbCommentsActivity.class).putExtra("url", entry.link), 1500);
        } else if (id == R.id.menu_download) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                onPermissionResult(true);
            } else {
                // The activity requests the permission, so the answer with request code 400 goes
                // to the activity, not to this fragment.
                ActivityCompat.requestPermissions(requireActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 400);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** The storage permission's answer: granted, the content's media file is downloaded. */
    public void onPermissionResult(boolean granted) {
        String url = mediaUrl();
        // When permission is denied a toast says so; when it is granted but the content has no
        // media, nothing happens.
        if (!granted) {
            Toast.makeText(getContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
        } else if (url != null) {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            ((DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        }
    }
}
