/*
 * Shows feed entries one per page, picking the entry ids from saved state or the launch intent,
 * the stored selection preferences and an optional search query. onCreateView restores the fields
 * and builds the adapter, then onActivityCreated packs those fields into a Bundle for
 * LoadEntriesTask, which runs the matching DAO query in the background. When the ids arrive, the
 * task fills the adapter, finds the current entry's page, reports it to the page listener and
 * attaches the adapter to the pager. Swipes and selectAdjacentEntry keep entryId on the visible
 * page, and onSaveInstanceState writes the keys that onCreateView reads back.
 */
package app.ui.entrypager;

import SelmeNia.reader.app.MyApplication;

import core.app.common.data.FeedRepository;
import core.app.common.data.HttpClientFactory;
import app.feed.reader.viewmodel.EntryViewModel;

import com.SelmeNia.app.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class EntryPagerFragment extends Fragment
        implements ViewPager.OnPageChangeListener {

    /**
     * Loads the entry id list off the UI thread. It holds only a WeakReference to the fragment, so
     * a pending task does not keep a closed fragment alive; each step re-reads the reference and
     * stops if the fragment is gone or detached.
     */
    public static class LoadEntriesTask extends AsyncTask<Bundle, Void, int[]> {
        public WeakReference<EntryPagerFragment> fragmentRef;

        public LoadEntriesTask(EntryPagerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                EntryPagerFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAdded() && fragment.getView() != null) {
                    ProgressBar progress = fragment.getView().findViewById(R.id.progress);
                    if (progress != null) progress.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int[] doInBackground(Bundle... bundleArgs) {
            try {
                EntryPagerFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAdded() && fragment.getActivity() != null) {
                    Context appContext = fragment.getActivity().getApplicationContext();
                    FeedRepository repository = ((MyApplication) appContext).getRepository();
                    int[] entryIds;
                    // Only the first bundle is read; its keys match those written in onActivityCreated.
                    Bundle args = bundleArgs[0];
                    // Missing keys default to 1 for both position and id; a null or empty query
                    // takes the non-search branch.
                    int position = args.getInt("position", 1);
                    int sourceId = args.getInt("id", 1);
                    boolean isCategory = args.getBoolean("is_category");
                    String searchQuery = args.getString("search_query", "");
                    if (TextUtils.isEmpty(searchQuery)) {
                        String selectionMode = HttpClientFactory.getSelectionMode(appContext);
                        boolean onlyUnread = HttpClientFactory.showUnreadOnly(appContext);
                        // Without a search, the query is chosen first by the selection mode and
                        // unread-only preferences, then by position and isCategory. For example,
                        // mode all_entries with unread only, position 3 and isCategory true calls
                        // getCategoryUnreadEntryIds(sourceId); position 2 picks the getNew
                        // variants in that mode.
                        if ("all_entries".equals(selectionMode)) {
                            if (onlyUnread) {
                                if (2 == position)
                                    entryIds = repository.database.getReaderDao().getNewUnreadEntryIds();
                                else if (isCategory)
                                    entryIds = repository.database.getReaderDao().getCategoryUnreadEntryIds(sourceId);
                                else
                                    entryIds = repository.database.getReaderDao().getAllUnreadEntryIds();
                            } else {
                                if (2 == position)
                                    entryIds = repository.database.getReaderDao().getNewEntryIds();
                                else if (isCategory)
                                    entryIds = repository.database.getReaderDao().getCategoryEntryIds(sourceId);
                                else
                                    entryIds = repository.database.getReaderDao().getAllEntryIds();
                            }
                        } else if (onlyUnread) {
                            // Outside all_entries mode position is ignored, and only isCategory
                            // decides whether sourceId filters the ids.
                            if (isCategory)
                                entryIds = repository.database.getReaderDao().getUnreadEntryIds(sourceId);
                            else
                                entryIds = repository.database.getReaderDao().getUnreadEntryIds();
                        } else {
                            if (isCategory)
                                entryIds = repository.database.getReaderDao().getEntryIds(sourceId);
                            else
                                entryIds = repository.database.getReaderDao().getEntryIds();
                        }
                    } else {
                        // With a search, only position 2 versus any other value matters; sourceId
                        // and isCategory are not used.
                        if (2 == position)
                            entryIds = repository.database.getReaderDao().searchNewEntryIds(searchQuery);
                        else
                            entryIds = repository.database.getReaderDao().searchEntryIds(searchQuery);
                    }
                    return entryIds;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null here means the fragment was gone or detached, or a query threw; onPostExecute
            // then leaves the pager and the progress bar untouched.
            return null;
        }

        @Override
        public void onPostExecute(int[] ids) {
            int index = 0;
            try {
                EntryPagerFragment fragment = fragmentRef.get();
                // A null or empty result changes nothing, so no adapter is attached and the
                // spinner stays visible.
                if (fragment != null && fragment.isAdded() && ids != null && ids.length != 0 && fragment.adapter != null) {
                    fragment.adapter.entryIds = ids;
                    // entry may not be included in new entryIds
                    if (fragment.entryId != 0) {
                        // Finds the remembered entry's page. With ids {7, 9, 12} and entryId 9
                        // this gives index 1 and onEntrySelected(1, 3); if 9 is missing, page 0 is
                        // shown.
                        index = fragment.indexOfEntry(fragment.entryId);
                        if (index == -1) {
                            index = 0;
                        }
                        if (fragment.pageListener != null) {
                            fragment.pageListener.onEntrySelected(index, ids.length);
                        }
                        Timber.d("entryId= %s, position= %s, mId= %s",
                                fragment.entryId, fragment.position, fragment.sourceId);
                    } else {
                        // With no entry chosen yet, the first id becomes current and page 0 is
                        // reported.
                        fragment.entryId = ids[0];
                        if (fragment.pageListener != null) {
                            fragment.pageListener.onEntrySelected(index, ids.length);
                        }
                    }
                    if (fragment.getView() != null) {
                        final ViewPager pager = fragment.getView().findViewById(R.id.view_pager);
                        // hide progress
                        ProgressBar progress = fragment.getView().findViewById(R.id.progress);
                        if (progress != null) progress.setVisibility(View.GONE);
                        if (pager != null) {
                            // The adapter is attached only after entryIds is filled, so getCount
                            // and getItem see the new list; setCurrentItem then moves to the
                            // computed page.
                            pager.setAdapter(fragment.adapter);
                            pager.setCurrentItem(index);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates one EntryPageFragment per id in entryIds and passes it the entry id and sourceId as
     * arguments. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the
     * resumed state, and FragmentStatePagerAdapter destroys offscreen pages after saving their
     * state.
     */
    public static class EntryPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Set by LoadEntriesTask; it is null until the first load, which makes getCount return 0.
         */
        public int[] entryIds;
        public int sourceId;

        public EntryPagerAdapter(FragmentManager fm, int id) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            sourceId = id;
        }

        @Override
        public Fragment getItem(int position) {
            // When there are no ids, returns a page with no arguments rather than indexing into
            // entryIds.
            if (entryIds == null || entryIds.length <= 0) {
                return new EntryPageFragment();
            }
            Fragment fragment = new EntryPageFragment();
            Bundle args = new Bundle();
            args.putInt("id", sourceId);
            args.putInt("entry_id", entryIds[position]);
            fragment.setArguments(args);
            return fragment;
        }

        // no page keeps its position, so pages are rebuilt on data changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return entryIds == null ? 0 : entryIds.length;
        }
    }

    // the page callback, EntryPagerCallback
    public interface PageSelectionListener {
        void onEntrySelected(int index, int count);
    }

    /**
     * Filter for category queries and passed to every page; it defaults to 1 when restored from a
     * bundle or intent.
     */
    public int sourceId;
    /**
     * Only the value 2 changes which query runs; it defaults to 1 when restored.
     */
    public int position;
    /**
     * Id of the entry being shown; 0 means none is chosen yet, and the first loaded id is then
     * taken.
     */
    public int entryId;
    public boolean isCategory;
    public String searchQuery = "";
    public PageSelectionListener pageListener;
    public ViewPager viewPager;
    /**
     * Created once per fragment instance and registered with HttpClientFactory in onAttach.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new PreferenceChangeHandler(this);
    public EntryPagerAdapter adapter;
    public EntryViewModel entryViewModel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so it survives configuration changes along with it.
        entryViewModel = new ViewModelProvider(this).get(EntryViewModel.class);

        // onCreateView has already filled these fields, since the fragment lifecycle runs it
        // before onActivityCreated, so the load uses the restored values.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("id", sourceId);
        bundle.putBoolean("is_category", isCategory);
        bundle.putString("search_query", searchQuery);
        new LoadEntriesTask(this).execute(bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Subscribes preferenceListener through HttpClientFactory as soon as the fragment is
        // attached to its activity.
        HttpClientFactory.registerPreferenceListener(getActivity(), preferenceListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These are the same keys onCreateView reads back, so a recreated fragment returns to the
        // same entry and list.
        outState.putInt("position", position);
        outState.putInt("entry_id", entryId);
        outState.putInt("id", sourceId);
        outState.putBoolean("is_category", isCategory);
        outState.putString("search_query", searchQuery);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int index) {
        // Records the newly visible entry and reports its page. For example, index 2 of {7, 9, 12}
        // sets entryId to 12 and calls onEntrySelected(2, 3).
        if (adapter == null) {
            return;
        }
        if (adapter.entryIds != null && adapter.entryIds.length > 0) {
            entryId = adapter.entryIds[index];
            pageListener.onEntrySelected(index, adapter.entryIds.length);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.viewpager, container, false);

        viewPager = rootView.findViewById(R.id.view_pager);

        // Saved state takes priority over the launch intent, so a recreated fragment returns to
        // the entry last shown; with neither, the fields keep their current values.
        if (savedInstanceState != null) {
            entryId = savedInstanceState.getInt("entry_id", 0);
            position = savedInstanceState.getInt("position", 1);
            sourceId = savedInstanceState.getInt("id", 1);
            isCategory = savedInstanceState.getBoolean("is_category");
            searchQuery = savedInstanceState.getString("search_query", "");
        } else if (getActivity() != null) {
            Intent i = getActivity().getIntent();
            if (i != null && i.getExtras() != null) {
                entryId = i.getIntExtra("entry_id", 0);
                position = i.getIntExtra("position", 1);
                sourceId = i.getIntExtra("id", 1);
                isCategory = i.getBooleanExtra("is_category", false);
                searchQuery = i.getExtras().getString("search_query", "");
            }
        }

        // Built after the fields are restored because the adapter copies sourceId when it is
        // constructed; LoadEntriesTask fills the ids later.
        adapter = new EntryPagerAdapter(getChildFragmentManager(), sourceId);

        viewPager.addOnPageChangeListener(this);

        // Created here so it exists before LoadEntriesTask reports the first page.
        pageListener = new EntryPagerCallback(this);

        return rootView;
    }

    /**
     * Scans linearly and returns the first matching page, or -1 when there is no adapter, no
     * loaded ids or no match; a repeated id resolves to its first position.
     */
    public final int indexOfEntry(int entryId) {
        if (adapter == null) {
            return -1;
        }
        int[] entryIds = adapter.entryIds;

        if (entryIds != null && entryIds.length > 0) {
            for (int i = 0; i < entryIds.length; i++) {
                if (entryIds[i] == entryId) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * True moves one page forward, false one back, e.g. in {7, 9, 12} from 9 forward gives 12.
     * Nothing happens when the current entry is not in the list.
     * Nor when there is no entry that way: forward from the last, back from the first.
     */
    public void selectAdjacentEntry(boolean nextOrPrevious) {
        // The local position shadows the field and holds the target page index, not the query
        // position.
        int position, currentEntryId = entryId;

        int index = indexOfEntry(currentEntryId);

        if (index == -1) return;

        if (nextOrPrevious) {
            position = index + 1;
        } else {
            position = index - 1;
        }
        if (adapter == null) {
            return;
        }
        int[] entryIds = adapter.entryIds;

        if (entryIds != null && entryIds.length > 0) {
            if (position < 0 || position >= entryIds.length) return;
            entryId = entryIds[position];
            // Looked up again from the new entryId; this gives the same index as position unless
            // ids repeat.
            int newIndex = indexOfEntry(entryId);

            View rootView = getView();
            if (rootView != null) {
                ViewPager pager = rootView.findViewById(R.id.view_pager);
                // setCurrentItem triggers onPageSelected on this fragment, which stores entryId
                // again and notifies pageListener.
                pager.setCurrentItem(newIndex);
            }
        }
    }
}
