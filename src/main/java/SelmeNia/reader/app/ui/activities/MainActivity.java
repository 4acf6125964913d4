/*
 * Hosts the navigation drawer and swaps the all-items, bookmarks and video fragments into the
 * content frame, while other drawer entries open activities, dialogs or links. onCreate builds the
 * toolbar and drawer and shows or hides drawer items from Firebase Remote Config values and
 * AppSettings. It then calls selectDrawerItem with the item id stored through HttpClientFactory.
 * selectDrawerItem is the shared handler for drawer taps, back-press navigation and startup: it
 * records the chosen list item, sets showAllItems and the action bar title, and tags each fragment
 * "frag" plus the item id. showInterstitialAd and onBackPressed find the active fragment by
 * rebuilding that tag, while getCurrentListFragment and scrollToTopOrRefresh read the view pager's
 * current page instead.
 */
package SelmeNia.reader.app.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import SelmeNia.reader.app.AppRater;
import core.app.common.AppSettings;
import core.app.common.data.HttpClientFactory;
import app.ui.listener.ToolbarClickListener;
import app.ui.listener.ClearFlagRunnable;
import app.ui.listener.ThemeChangeListener;
import app.ui.listener.MainDialPhoneClickListener;
import app.ui.listener.MainEmailClickListener;
import app.ui.listener.ExpandAppBarRunnable;
import app.ui.entrypager.EntryListFragment;
import app.ui.entrypager.SearchFragment;
import app.ui.entrypager.AppInviteDialog;
import app.ui.entrypager.ThemeDialogFragment;
import app.ui.entrypager.RecyclerFragment;
import app.ui.entrypager.VideoFragment;
import app.util.AppUtils;

import com.SelmeNia.app.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.youtube.player.YouTubeIntents;

import SelmeNia.reader.app.ui.callbacks.InterstitialListener;
import SelmeNia.reader.app.ui.callbacks.ScrollListener;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

/**
 * The main activity for the app.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, InterstitialListener, ScrollListener {



    /**
     * Set in onCreate only when the layout has a toolbar; while it is null, setActionBarTitle does
     * nothing.
     */
    public ActionBar actionBar;
    /**
     * Public and assigned once in onCreate from the appbar view.
     */
    public AppBarLayout appBarLayout;
    // The "Show All Items" menu item check
    public boolean showAllItems;
    // Preference change listener
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new ThemeChangeListener(this);
    // flag for "Back to quit"
    public boolean backPressedOnce = false;

    // Get the current SearchFragment from the view pager
    public SearchFragment getCurrentListFragment() {
        // Asks the pager's adapter for the item at the current index and returns it only when it
        // is a SearchFragment. A missing pager, a missing adapter, another fragment type or any
        // exception all give null, so callers must check the result.
        try {
            ViewPager viewPager = findViewById(R.id.view_pager);
            if (viewPager != null && viewPager.getAdapter() != null) {
                int index = viewPager.getCurrentItem();
                // instantiateItem is used here as a lookup of the current page's fragment; if the
                // adapter returns something that is not a Fragment, the ClassCastException lands
                // in the catch below.
                Fragment listFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, index);
                if (listFragment instanceof SearchFragment)
                    return (SearchFragment) listFragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Sets the Action Bar labels.
     *
     * @param title    The Action Bar title.
     * @param subtitle The Action Bar sub title.
     */
    public void setActionBarTitle(String title, String subtitle) {
        // An empty or null title keeps the current title, but the subtitle is always applied, so
        // passing "" clears it; onBackPressed relies on this by passing two empty strings.
        if (actionBar != null) {
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    public void showInterstitialAd() {
        // Rebuilds the same "frag" plus id tag that selectDrawerItem uses when it commits a
        // fragment, so only an EntryListFragment shown for the stored drawer item is considered.
        String frag = "frag" + HttpClientFactory.getSelectedDrawerItem(this);
        Fragment listFragment = getSupportFragmentManager().findFragmentByTag(frag);

        if (listFragment instanceof EntryListFragment) {
            EntryListFragment entryListFragment = (EntryListFragment) listFragment;
            try {
                // Two remote flags choose one of three interstitial fields:
                // show_mopub_interstitial_entry_list is checked first, then
                // show_fb_interstitial_entry_list. Whichever is chosen is shown only if it is
                // non-null and reports itself ready or loaded; otherwise nothing is shown and no
                // other field is tried.
                boolean showMoPub = false;
                try {
                    showMoPub = FirebaseRemoteConfig.getInstance().getBoolean("show_mopub_interstitial_entry_list");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (showMoPub) {
                    if (entryListFragment.moPubInterstitial != null && entryListFragment.moPubInterstitial.isReady()) {
                        entryListFragment.moPubInterstitial.show();
                    }
                } else {
                    boolean showFacebook = false;
                    try {
                        showFacebook = FirebaseRemoteConfig.getInstance().getBoolean("show_fb_interstitial_entry_list");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (showFacebook) {
                        if (entryListFragment.facebookInterstitial != null && entryListFragment.facebookInterstitial.isAdLoaded()) {
                            entryListFragment.facebookInterstitial.show();
                        }
                    } else {
                        // Reached when both flags are false, including when a failed read left a
                        // flag at its default of false.
                        if (entryListFragment.adMobInterstitial != null && entryListFragment.adMobInterstitial.isLoaded()) {
                            entryListFragment.adMobInterstitial.show();
                        }
                    }
                }
            } catch (Exception e) {
                // Failures while showing an ad are ignored.
            }
        }
    }

    @Override
    public void scrollToTopOrRefresh(int position, boolean scrollToTop) {
        // true scrolls the current pager page to its first row when that page is an added
        // RecyclerFragment with a recycler view; false refreshes the current SearchFragment
        // instead. The position argument is not read.
        if (scrollToTop) {
            RecyclerFragment currentRecyclerFragment = null;
            try {
                ViewPager viewPager = findViewById(R.id.view_pager);
                if (viewPager != null && viewPager.getAdapter() != null) {
                    int index = viewPager.getCurrentItem();
                    // Same adapter lookup as getCurrentListFragment, but it accepts a
                    // RecyclerFragment.
                    Fragment listFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, index);
                    if (listFragment instanceof RecyclerFragment)
                        currentRecyclerFragment = (RecyclerFragment) listFragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (currentRecyclerFragment != null) {
                // isAdded skips a fragment that the adapter returned but that is not attached to
                // an activity.
                if (currentRecyclerFragment.isAdded()) {
                    if (currentRecyclerFragment.recyclerView != null) {
                        currentRecyclerFragment.recyclerView.scrollToPosition(0);
                    }
                }
            }
        } else {
            SearchFragment currentListFragment = getCurrentListFragment();
            if (currentListFragment != null) {
                if (currentListFragment.isAdded()) {
                    currentListFragment.refresh(false);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {

        // Back is handled in stages. First it closes an open drawer. If videos or bookmarks are
        // showing, it returns to all items. If a search is active, it clears that search. Only
        // when none of these apply does it arm or perform an exit.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (!showAllItems) {
            // Goes through selectDrawerItem, so the stored drawer item, the fragment, showAllItems
            // and the title all switch back together.
            selectDrawerItem(R.id.nav_all_items);
        } else {
            boolean isClosedSearch = false;
            SearchFragment currentListFragment = getCurrentListFragment();
            if (currentListFragment != null) {
                // A non-empty searchQuery counts as an active search. The query is emptied both in
                // the fragment and in the values stored through HttpClientFactory, and the action
                // bar subtitle is cleared.
                if (!TextUtils.isEmpty(currentListFragment.searchQuery)) {
                    currentListFragment.searchQuery = "";
                    HttpClientFactory.setSearchMode(currentListFragment.getActivity(), false);
                    HttpClientFactory.setSearchQuery(currentListFragment.getActivity(), "");
                    if (currentListFragment.getActivity() != null) {
                        ((MainActivity) currentListFragment.getActivity()).setActionBarTitle("", "");
                    }
                    // Only when the fragment under the stored drawer item's tag is an
                    // EntryListFragment is it reloaded and the press treated as closing the
                    // search; otherwise the same press also falls through to the exit logic below.
                    String frag = "frag" + HttpClientFactory.getSelectedDrawerItem(this);
                    Fragment listFragment = getSupportFragmentManager().findFragmentByTag(frag);

                    if (listFragment instanceof EntryListFragment) {
                        isClosedSearch = true;
                        ((EntryListFragment) listFragment).reload();
                    }
                }
            }
            if (!isClosedSearch) {
                // Exit needs two presses. The first sets backPressedOnce and posts
                // ClearFlagRunnable with a 3000 ms delay. A second press while the flag is still
                // set is passed to the back-press dispatcher.
                if (backPressedOnce) {
                    getOnBackPressedDispatcher().onBackPressed();
                } else {
                    this.backPressedOnce = true;
                    new Handler().postDelayed(new ClearFlagRunnable(this), 3000);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Kept ahead of super.onCreate and setContentView, after which a theme change no longer
        // reaches the inflated views.
        AppUtils.applyTheme(this, true);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Register preference change listener.
        HttpClientFactory.registerPreferenceListener(this, this.preferenceListener);

        // Set the tool bar (app bar) as the action bar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Without a toolbar, actionBar stays null and every title update in this class becomes a
        // no-op.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();

            // Toolbar taps go to ToolbarClickListener, which receives this activity.
            toolbar.setOnClickListener(new ToolbarClickListener(this));
        }

        // Set navigation drawer.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        appBarLayout = findViewById(R.id.appbar);

        // Set drawerLayout Listener, so the 'open' and 'close' drawer reflects on the hamburger icon.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle must be registered as a drawer listener for the hamburger icon to follow the
        // drawer opening and closing.
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the icon to the drawer's current state once the listener is attached.
        drawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer taps arrive in onNavigationItemSelected, which forwards the item id to
        // selectDrawerItem.
        navigationView.setNavigationItemSelectedListener(this);

        // Show navigation drawer items.
        boolean isEnableOnlineRadio = false;
        // Each Remote Config read below sits in its own try, so a failure leaves the default of
        // false or "" and hides the matching drawer item.
        try {
            isEnableOnlineRadio = FirebaseRemoteConfig.getInstance().getBoolean("is_enable_online_radio");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // findItem returns null for an id the menu lacks, so every id used here must exist in the
        // drawer menu resource or setVisible will throw.
        MenuItem nav_online_radio = navigationView.getMenu().findItem(R.id.nav_online_radio);
        nav_online_radio.setVisible(isEnableOnlineRadio);

        MenuItem nav_extra_web = navigationView.getMenu().findItem(R.id.nav_extra_web);
        String promoteMusicUrl = "";
        try {
            promoteMusicUrl = FirebaseRemoteConfig.getInstance().getString("promote_music_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // selectDrawerItem reads the same key again when the item is tapped, so the link opened is
        // whatever value that later read returns.
        nav_extra_web.setVisible(!TextUtils.isEmpty(promoteMusicUrl));

        // Items backed by AppSettings instead of Remote Config follow the same rule: they are
        // visible only for a non-empty value.
        navigationView.getMenu().findItem(R.id.nav_web).setVisible(
                !TextUtils.isEmpty(AppSettings.getWebUrl()));

        MenuItem nav_social_facebook = navigationView.getMenu().findItem(R.id.nav_social_facebook);
        String facebookUrl = "";
        try {
            facebookUrl = FirebaseRemoteConfig.getInstance().getString("facebook_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        nav_social_facebook.setVisible(!TextUtils.isEmpty(facebookUrl));

        MenuItem nav_social_instagram = navigationView.getMenu().findItem(R.id.nav_social_instagram);
        String instagramUrl = "";
        try {
            instagramUrl = FirebaseRemoteConfig.getInstance().getString("instagram_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        nav_social_instagram.setVisible(!TextUtils.isEmpty(instagramUrl));

        MenuItem nav_social_twitter = navigationView.getMenu().findItem(R.id.nav_social_twitter);
        String twitterUrl = "";
        try {
            twitterUrl = FirebaseRemoteConfig.getInstance().getString("twitter_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        nav_social_twitter.setVisible(!TextUtils.isEmpty(twitterUrl));

        navigationView.getMenu().findItem(R.id.nav_social_youtube).setVisible(
                !TextUtils.isEmpty(AppSettings.getYoutubeUrl()));

        // client_phone may hold several numbers separated by ';', which are split only when the
        // item is tapped; any non-empty value shows the item.
        MenuItem nav_contact_phone = navigationView.getMenu().findItem(R.id.nav_contact_phone);
        String clientPhone = "";
        try {
            clientPhone = FirebaseRemoteConfig.getInstance().getString("client_phone");
        } catch (Exception e) {
            e.printStackTrace();
        }
        nav_contact_phone.setVisible(!TextUtils.isEmpty(clientPhone));

        navigationView.getMenu().findItem(R.id.nav_contact_email).setVisible(
                !TextUtils.isEmpty(AppSettings.getContactEmail()));

        // All of the header setup sits in one try, so a missing header view or child view skips
        // the rest of the header without stopping onCreate.
        try {
            //Header image view
            View headerLayout = navigationView.getHeaderView(0);
            if (headerLayout != null) {
                ImageView appIcon = headerLayout.findViewById(R.id.appIcon);
                boolean isAppIconVisibility = false;
                try {
                    isAppIconVisibility = FirebaseRemoteConfig.getInstance().getBoolean("is_show_app_icon");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The icon shows only when is_show_app_icon is true; a failed read hides it.
                appIcon.setVisibility((isAppIconVisibility ? View.VISIBLE : View.GONE));

                TextView textView = headerLayout.findViewById(R.id.header_title);
                String headerTitle = AppSettings.getAppTitle();
                // The AppSettings title wins when it is non-empty, otherwise app_name is used;
                // selectDrawerItem applies the same fallback to the action bar title.
                String headerFinalTitle = getString(R.string.app_name);
                if (!TextUtils.isEmpty(headerTitle))
                    headerFinalTitle = headerTitle;
                textView.setText(headerFinalTitle);

                boolean isHeaderTitleVisibility = false;
                try {
                    isHeaderTitleVisibility = FirebaseRemoteConfig.getInstance().getBoolean("is_show_header_title");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                textView.setVisibility(isHeaderTitleVisibility ? View.VISIBLE : View.GONE);

                ImageView headerImageView = headerLayout.findViewById(R.id.header_image);

                String headerImgUrl = "";
                try {
                    headerImgUrl = FirebaseRemoteConfig.getInstance().getString("menu_header_image_url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A remote image URL replaces the bundled header drawable. The placeholder colour
                // shows while the image loads, and the bundled header is also the error image, so
                // a broken URL still shows a header.
                if (!TextUtils.isEmpty(headerImgUrl)) {
                    Picasso.get().load(headerImgUrl).fit().placeholder(R.color.drawer_header_image_placeholder)
                            .error(R.drawable.header).centerCrop().into(headerImageView, null);
                } else {
                    // The bundled drawable also goes through Picasso, so fit and centerCrop size
                    // it the same way as a remote image.
                    Picasso.get().load(R.drawable.header).fit().placeholder(R.color.drawer_header_image_placeholder)
                            .error(R.drawable.header).centerCrop().into(headerImageView, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Select the current drawer item.
        selectDrawerItem(HttpClientFactory.getSelectedDrawerItem(this));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Each action item is tinted through AppUtils only if the current menu contains it; ids
        // missing from the menu return null and are skipped.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            AppUtils.tintMenuItem(this, searchItem);
        }

        MenuItem toggleLayoutItem = menu.findItem(R.id.action_toggle_layout);
        if (toggleLayoutItem != null) {
            AppUtils.tintMenuItem(this, toggleLayoutItem);
        }

        MenuItem languageItem = menu.findItem(R.id.action_language);
        if (languageItem != null) {
            AppUtils.tintMenuItem(this, languageItem);
        }

        MenuItem markAllAsReadItem = menu.findItem(R.id.action_mark_all_as_read);
        if (markAllAsReadItem != null) {
            AppUtils.tintMenuItem(this, markAllAsReadItem);
        }

        MenuItem toggleUnreadItem = menu.findItem(R.id.action_toggle_unread);
        if (toggleUnreadItem != null) {
            AppUtils.tintMenuItem(this, toggleUnreadItem);
        }

        MenuItem sortByDateItem = menu.findItem(R.id.action_sort_by_date);
        if (sortByDateItem != null) {
            AppUtils.tintMenuItem(this, sortByDateItem);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // is_popup_app_rater is read from the default shared preferences and defaults to true, so
        // a failed read still allows the dialog. Any other failure is printed rather than breaking
        // resume.
        try {
            boolean isAppRaterAllowed = true;
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                isAppRaterAllowed = prefs.getBoolean("is_popup_app_rater", true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isAppRaterAllowed) {
                // The app-rater flag is cleared through HttpClientFactory just before it is
                // checked, and showRateDialog(false) runs only when that check reports the flag
                // unset.
                HttpClientFactory.setAppRaterFlag(this, false);
                if (!HttpClientFactory.isAppRaterFlagSet(this))
                    new AppRater(this).showRateDialog(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the drawer, then acts on the id. The three list ids reuse a fragment found under
     * their tag, or create one, and store the id through HttpClientFactory. The other ids open a
     * dialog, activity or link; with no fragment under their tag, they leave the content frame
     * unchanged.
     */
    public final void selectDrawerItem(int id) {

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);

        NavigationView navigationView = findViewById(R.id.nav_view);
        MenuItem menuItem = navigationView.getMenu().findItem(id);

        // onBackPressed and showInterstitialAd rebuild this tag format from the stored drawer item
        // to find the fragment committed below.
        String tag = "frag" + id;
        Fragment listFragment = getSupportFragmentManager().findFragmentByTag(tag);

        switch (id) {
            case R.id.nav_style:
                new ThemeDialogFragment().show(getSupportFragmentManager(), "theme");
                break;
            case R.id.nav_info:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.nav_settings:
                try {
                    startActivity(new Intent(this, SettingsActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.nav_share_app:
                // Only the subject comes from AppSettings; the other four share values are passed
                // as empty strings.
                String deepLinkingUrl = "";
                String shareSubject = AppSettings.getShareSubject();
                String shareMessage = "";
                String shareUrl = "";
                String referralImageUrl = "";

                Bundle bundle = AppUtils.createShareBundle(deepLinkingUrl, shareSubject, shareMessage, shareUrl, referralImageUrl);

                FragmentManager fm = getSupportFragmentManager();
                // If showing AppInviteDialog throws, the same bundle goes to AppUtils.shareApp
                // instead.
                try {
                    final AppInviteDialog appInviteDialog = new AppInviteDialog();
                    appInviteDialog.setArguments(bundle);
                    appInviteDialog.show(fm, "appInviteFragment");
                } catch (Exception e) {
                    AppUtils.shareApp(this, bundle);
                    e.printStackTrace();
                }
                break;
            case R.id.nav_extra_web:
                String promoteMusicUrl = "";
                try {
                    promoteMusicUrl = FirebaseRemoteConfig.getInstance().getString("promote_music_url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the read above fails, openUrl receives an empty string.
                AppUtils.openUrl(this, promoteMusicUrl);
                break;
            case R.id.nav_web:
                AppUtils.openUrl(this, AppSettings.getWebUrl());
                break;
            case R.id.nav_contact_phone:
                String phoneStr = "";
                try {
                    phoneStr = FirebaseRemoteConfig.getInstance().getString("client_phone");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // TextUtils.split on ';' gives one dialog row per entry; for example, "a;b" gives
                // two rows. An empty value gives an empty array. MainDialPhoneClickListener
                // receives the same array, so each row index maps to its entry.
                String[] phoneNumbers = TextUtils.split(phoneStr, ";");

                AlertDialog.Builder pBuilder = new AlertDialog.Builder(this);
                pBuilder.setTitle(getString(R.string.nav_drawer_mobile));
                pBuilder.setItems(phoneNumbers, new MainDialPhoneClickListener(this, phoneNumbers));
                pBuilder.show();

                break;
            case R.id.nav_contact_email:
                String mail = AppSettings.getContactEmail();

                // Split the same way, one row per ';'-separated address, and the array is shared
                // with MainEmailClickListener so row indexes line up.
                String[] emails = TextUtils.split(mail, ";");

                AlertDialog.Builder eBuilder = new AlertDialog.Builder(this);
                eBuilder.setTitle(getString(R.string.nav_drawer_email));
                eBuilder.setItems(emails, new MainEmailClickListener(this, emails));
                eBuilder.show();

                break;
            case R.id.nav_social_facebook:
                String facebookUrl = "";
                try {
                    facebookUrl = FirebaseRemoteConfig.getInstance().getString("facebook_url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.openUrl(this, facebookUrl);

                break;
            case R.id.nav_social_twitter:

                String twitterUrl = "";
                try {
                    twitterUrl = FirebaseRemoteConfig.getInstance().getString("twitter_url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.openUrl(this, twitterUrl);

                break;
            case R.id.nav_social_youtube:
                try {
                    String uri = AppSettings.getYoutubeUrl()
                            .replace("http://www.youtube.com/channel/", "")
                            .replace("https://www.youtube.com/channel/", "");
                    startActivity(YouTubeIntents.createChannelIntent(this, uri));
                } catch (Exception e) {
                    AppUtils.openUrl(this, AppSettings.getYoutubeUrl());
                }
                break;
            case R.id.nav_social_instagram:
                String instagramUrl = "";
                try {
                    instagramUrl = FirebaseRemoteConfig.getInstance().getString("instagram_url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.openUrl(this, instagramUrl);

                break;
            case R.id.nav_all_items:

                // Position 1 here and position 2 for bookmarks tell EntryListFragment which list
                // to show. Arguments are set only on a newly created fragment; a reused one keeps
                // its own.
                if (listFragment == null) {
                    listFragment = new EntryListFragment();
                    Bundle args = new Bundle();
                    args.putInt("position", 1);
                    listFragment.setArguments(args);
                }
                HttpClientFactory.setSelectedDrawerItem(this, R.id.nav_all_items);
                // Setting this to true lets onBackPressed move past the return-to-all-items step
                // on later presses.
                showAllItems = true;
                break;
            case R.id.nav_videos:

                if (listFragment == null)
                    listFragment = new VideoFragment();

                HttpClientFactory.setSelectedDrawerItem(this, R.id.nav_videos);
                showAllItems = false;
                break;
            case R.id.nav_bookmarks:

                if (listFragment == null) {
                    listFragment = new EntryListFragment();
                    Bundle args = new Bundle();
                    args.putInt("position", 2);
                    listFragment.setArguments(args);
                }
                HttpClientFactory.setSelectedDrawerItem(this, R.id.nav_bookmarks);
                showAllItems = false;
                break;
            case R.id.nav_rate_app:
                try {
                    final String appPackageName = getPackageName(); // package name of the app
                    // Opens the market details link for this package; if nothing handles it, the
                    // exception is swallowed and nothing opens.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", appPackageName))));
                } catch (Exception e) {
                    // No app can handle the market link.
                }
                break;
            case R.id.nav_online_radio:
                startActivity(new Intent(MainActivity.this, RadioPlayerActivity.class));
                break;
        }

        // Normally only the three list cases leave a fragment here. replace swaps it into
        // content_frame under the "frag" plus id tag with fade animations, and commit schedules
        // the change rather than running it at once.
        if (listFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
            fragmentTransaction.replace(R.id.content_frame, listFragment, "frag" + id);
            fragmentTransaction.commit();

            String headerTitle = AppSettings.getAppTitle();
            // Fall back to the app name when no header title is set.
            String title = getString(R.string.app_name);
            if (!TextUtils.isEmpty(headerTitle))
                title = headerTitle;

            // Bookmarks and videos take their drawer item's title, while all items keeps the app
            // title; the tapped item is also marked checked.
            if (menuItem != null) {
                // Set the current Action Bar Title as Drawer Item Title.
                if (id == R.id.nav_bookmarks || id == R.id.nav_videos)
                    title = String.valueOf(menuItem.getTitle());

                // mark the menuItem as checked
                menuItem.setChecked(true);
            }

            // The empty subtitle clears any subtitle left over from a search.
            setActionBarTitle(title, "");

            // ExpandAppBarRunnable is posted one second, 1000 ms after TimeUnit conversion, after
            // the transaction is committed.
            new Handler().postDelayed(new ExpandAppBarRunnable(this), TimeUnit.SECONDS.toMillis(1));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true tells NavigationView to show the tapped item as selected.
        selectDrawerItem(item.getItemId());
        return true;
    }
}
