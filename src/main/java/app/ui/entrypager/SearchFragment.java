/*
 * Lists articles from the reader database for one page of the list screen and keeps them live
 * through a LiveData observer. load picks the query from position, the search text, the
 * unread-only setting and the selection mode, swaps the observer, and turns each article into a
 * title and summary row. articles is filled in the same order as the rows, so onRowClicked indexes
 * it directly. Submitting a search stores the query, reloads and enqueues a FeedSyncWorker run;
 * refresh enqueues one whose input names either one category or all sources.
 */
package app.ui.entrypager;

import SelmeNia.reader.app.MyApplication;
import SelmeNia.reader.app.service.FeedSyncWorker;
import SelmeNia.reader.app.ui.activities.EntryDetailActivity;
import SelmeNia.reader.app.ui.activities.MainActivity;
import SelmeNia.reader.app.ui.callbacks.InterstitialListener;
import SelmeNia.reader.app.ui.callbacks.ScrollListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.SelmeNia.app.R;

import core.app.common.data.HttpClientFactory;
import core.app.common.data.dao.ReaderDao;
import core.app.common.data.entity.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the article lists (arguments "position": 1 a category "id", or a source's in the
 * per-source mode, 2 the bookmarks), newest first, or the matches of searchQuery; its menu searches
 * the sources and refreshes the page.
 */
public class SearchFragment extends RecyclerFragment {
    public String searchQuery = "";
    public int position;
    public int id;
    List<Article> articles = new ArrayList<>();
    LiveData<List<Article>> shown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A missing position argument means 1; id has no default given and reads 0 when absent.
        position = getArguments().getInt("position", 1);
        id = getArguments().getInt("id");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        load();
    }

    /** A page of the lists' per-source mode, whose id is a source's. */
    boolean perSource() {
        // The selection mode is read on every call, so the same page switches between per-source
        // and category queries when that setting changes.
        return position == 1 && !"all_entries".equals(HttpClientFactory.getSelectionMode(requireContext()));
    }

    /**
     * Lists the page's articles (only the unread ones with that setting), or the search's matches,
     * and follows their changes.
     */
    public void load() {
        // The old observer is removed first; otherwise each reload would add one more and an
        // earlier query could keep overwriting the rows.
        if (shown != null) {
            shown.removeObservers(getViewLifecycleOwner());
        }
        ReaderDao reader = ((MyApplication) requireContext().getApplicationContext()).getRepository().database.getReaderDao();
        boolean search = !TextUtils.isEmpty(searchQuery);
        boolean unreadOnly = HttpClientFactory.showUnreadOnly(requireContext());
        // Bookmarks are tested before the search, so a search on page 2 covers only bookmarks,
        // while a search on any other page ignores id and the unread-only setting.
        if (position == 2) {
            shown = search ? reader.searchBookmarks(searchQuery) : reader.getBookmarks(unreadOnly);
        } else if (search) {
            shown = reader.searchEntries(searchQuery);
        } else {
            shown = perSource() ? reader.getSourceEntries(id, unreadOnly) : reader.getCategoryEntries(id, unreadOnly);
        }
        // The view lifecycle owner stops updates once the view is destroyed.
        shown.observe(getViewLifecycleOwner(), list -> {
            articles = list;
            List<String[]> rows = new ArrayList<>();
            for (Article article : list) {
                rows.add(new String[]{article.title, article.summary});
            }
            showRows(rows);
        });
    }

    @Override
    void onRowClicked(int index) {
        Article article = articles.get(index);
        ((InterstitialListener) requireActivity()).showInterstitialAd();
        Intent intent = new Intent(getActivity(), EntryDetailActivity.class);
        intent.putExtra("id", id);
        // is_category is true for every position 1 page, whatever the selection mode.
        intent.putExtra("is_category", position == 1);
        intent.putExtra("position", position);
        intent.putExtra("search_query", searchQuery);
        intent.putExtra("entry_id", article.id);
        intent.putExtra("entry_image_url", article.imageUrl);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling; only a
                // submitted query runs a search.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            ((ScrollListener) requireActivity()).scrollToTopOrRefresh(position, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Keeps the search, lists the stored matches and searches the sources for more. */
    public void search(String query) {
        searchQuery = query;
        // Besides searchQuery, the search mode and query are stored through HttpClientFactory.
        HttpClientFactory.setSearchMode(requireContext(), true);
        HttpClientFactory.setSearchQuery(requireContext(), query);
        ((MainActivity) requireActivity()).setActionBarTitle("", query);
        load();
        // The stored matches are listed at once by load, while this worker run searches the
        // sources with the same query.
        sync(new Data.Builder().putBoolean("is_search", true).putString("search_query", query).build());
    }

    /**
     * Syncs the page's sources: its category, or every source for the bookmarks, a source's page or
     * with refreshAll.
     */
    public void refresh(boolean refreshAll) {
        // For example, the bookmarks page, a per-source page or refreshAll true sends
        // is_refresh_all; a category page with id 7 sends is_category true and id 7.
        sync(position == 2 || perSource() || refreshAll ? new Data.Builder().putBoolean("is_refresh_all", true).build()
                : new Data.Builder().putBoolean("is_category", true).putInt("id", id).build());
    }

    void sync(Data data) {
        // Requests are not unique, so repeated refreshes can queue several syncs.
        WorkManager.getInstance(requireContext()).enqueue(
                new OneTimeWorkRequest.Builder(FeedSyncWorker.class).setInputData(data).build());
    }
}
