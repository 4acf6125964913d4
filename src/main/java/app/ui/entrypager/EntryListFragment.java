/*
 * Hosts a tabbed ViewPager of SearchFragment pages: one per category, one per source, or a single
 * bookmarks page, chosen by the "position" argument and the selection mode setting. Category or
 * source lists are read on EntryPageFragment's single database thread, and the adapter is set back
 * on the UI thread only if the fragment is still added. Three interstitial ads are created and
 * loaded in onCreate and held in public fields. A preference listener lists the pages again when
 * the selection mode or the unread-only setting changes.
 */
package app.ui.entrypager;

import SelmeNia.reader.app.MyApplication;
import SelmeNia.reader.app.ui.callbacks.ScrollListener;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SelmeNia.app.R;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.mopub.mobileads.MoPubInterstitial;

import core.app.common.AppSettings;
import core.app.common.data.FeedRepository;
import core.app.common.data.HttpClientFactory;
import core.app.common.data.entity.Category;
import core.app.common.data.entity.FeedSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The article lists (argument "position": 1 all articles, one page per category, or per source in
 * the per-source mode; 2 the bookmarks) in a ViewPager of SearchFragment pages, with the
 * interstitials MainActivity shows.
 */
public class EntryListFragment extends Fragment {
    public MoPubInterstitial moPubInterstitial;
    public InterstitialAd facebookInterstitial;
    public com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * 2 lists the bookmarks and any other value lists the articles; it is 1 when the argument is
     * absent.
     */
    public int position;
    /** A change of the list settings lists the pages again. */
    final SharedPreferences.OnSharedPreferenceChangeListener listSettingsListener = (preferences, key) -> {
        // Changes that arrive while the fragment is detached or has no view are ignored; the next
        // onCreateView lists the pages anyway.
        if (isAdded() && getView() != null && ("selection_mode".equals(key) || "show_unread_only".equals(key))) {
            showPages(getView().findViewById(R.id.view_pager));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments() != null ? getArguments().getInt("position", 1) : 1;
        moPubInterstitial = new MoPubInterstitial(requireActivity(), AppSettings.getAdUnitId());
        moPubInterstitial.load();
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(requireActivity());
        HttpClientFactory.loadInterstitialAd(requireActivity(), adMobInterstitial, AppSettings.getInterstitialAdUnitId(), true);
        facebookInterstitial = new InterstitialAd(requireActivity(), getString(R.string.settings_fb_placement_id));
        facebookInterstitial.loadAd();
        HttpClientFactory.registerPreferenceListener(requireContext(), listSettingsListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entry_list, container, false);
        final ViewPager pager = view.findViewById(R.id.view_pager);
        TabLayout tabs = view.findViewById(R.id.tabs);
        // The tabs take their titles from the adapter's getPageTitle, and follow each new adapter
        // set on the pager.
        tabs.setupWithViewPager(pager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the current tab asks the host to scroll that page to its top; the cast
            // fails unless the activity implements ScrollListener.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                ((ScrollListener) requireActivity()).scrollToTopOrRefresh(tab.getPosition(), true);
            }
        });
        showPages(pager);
        return view;
    }

    /** One page per category, or per source in the per-source mode; one page for the bookmarks. */
    void showPages(final ViewPager pager) {
        // Bookmarks need no database read: one Category is built here with only its name set.
        if (position == 2) {
            Category bookmarks = new Category();
            bookmarks.name = getString(R.string.nav_drawer_bookmarks);
            pager.setAdapter(new PagesAdapter(getChildFragmentManager(), java.util.Collections.singletonList(bookmarks), false));
        } else {
            // Any selection mode other than "all_entries" gives one page per source.
            final boolean perSource = !"all_entries".equals(HttpClientFactory.getSelectionMode(requireContext()));
            // The repository is taken on the UI thread, because requireContext would throw on the
            // worker thread if the fragment had been detached by then.
            final FeedRepository repository = ((MyApplication) requireContext().getApplicationContext()).getRepository();
            EntryPageFragment.DATABASE.execute(() -> {
                // In source mode each source is wrapped in a Category that carries the source's id
                // and name, so one adapter serves both modes.
                final List<Category> pages = perSource ? new ArrayList<>() : repository.getCategories();
                if (perSource) {
                    for (FeedSource source : repository.database.getSourceDao().getAll()) {
                        Category page = new Category();
                        page.id = source.id;
                        page.name = source.name;
                        pages.add(page);
                    }
                }
                // The read may finish after the fragment is detached; a null activity skips the
                // update, and isAdded is checked again on the UI thread because the fragment can
                // detach in between.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (isAdded()) {
                            pager.setAdapter(new PagesAdapter(getChildFragmentManager(), pages, perSource));
                        }
                    });
                }
            });
        }
    }

    /** Lists every page's articles again (after a search is closed). */
    public void reload() {
        // Only pages whose view exists are cleared of their query and loaded again.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof SearchFragment && page.getView() != null) {
                ((SearchFragment) page).searchQuery = "";
                ((SearchFragment) page).load();
            }
        }
    }

    @Override
    public void onDestroy() {
        moPubInterstitial.destroy();
        facebookInterstitial.destroy();
        super.onDestroy();
    }

    /** One SearchFragment per category or source, or one for the bookmarks. */
    class PagesAdapter extends FragmentPagerAdapter {
        final List<Category> pages;
        final boolean perSource;

        PagesAdapter(FragmentManager fm, List<Category> pages, boolean perSource) {
            // With this behavior only the visible page reaches RESUMED; its neighbours stop at
            // STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            // The list is copied, so later changes to the caller's list cannot change the count
            // under the pager.
            this.pages = new ArrayList<>(pages);
            this.perSource = perSource;
        }

        /** A source's page and a category's page of the same id are different pages. */
        @Override
        public long getItemId(int index) {
            // FragmentPagerAdapter tags its fragments with this id, so negating source ids keeps a
            // source page from reusing a category page: source 7 gives -7, while category 7 gives
            // 7.
            return perSource ? -pages.get(index).id : pages.get(index).id;
        }

        @Override
        public Fragment getItem(int index) {
            Bundle args = new Bundle();
            // Each page gets the list's position and its category or source id as its arguments.
            args.putInt("position", position);
            args.putInt("id", pages.get(index).id);
            Fragment page = new SearchFragment();
            page.setArguments(args);
            return page;
        }

        @Override
        public CharSequence getPageTitle(int index) {
            return pages.get(index).name;
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
