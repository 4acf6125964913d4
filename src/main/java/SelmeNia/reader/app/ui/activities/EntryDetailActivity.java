/*
 * Shows a feed entry as either a single page or a pager over a list's entries, with an optional
 * backdrop image and interstitial ad. The ids, image URL and go-home flag come from the intent on
 * first creation and from saved state after recreation; the fragment is added only on first
 * creation, because the FragmentManager restores it later. Activity results 1000 and 1500 and
 * permission result 400 go to the single page if present, or else to the pager's shown page.
 */
package SelmeNia.reader.app.ui.activities;

import SelmeNia.reader.app.SplashScreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.app.common.AppSettings;
import core.app.common.data.HttpClientFactory;
import app.ui.entrypager.EntryPageFragment;
import app.ui.entrypager.EntryPagerFragment;
import app.ui.listener.EntryFontSizePreferenceListener;
import app.reader.core.ui.listener.ThemedActivity;
import app.util.AppUtils;

import com.SelmeNia.app.R;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

public class EntryDetailActivity extends ThemedActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Created only when remote config enables it and goHome is false.
     */
    public InterstitialAd interstitial;
    /**
     * When true, back relaunches the app at the splash screen and the interstitial is never
     * created.
     */
    public boolean goHome;
    public int id;
    public boolean isCategory;
    public int entryId;
    public String imageUrl;
    /**
     * Kept in a final field so the same instance passed to registerPreferenceListener lives as
     * long as the activity.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new EntryFontSizePreferenceListener(this);

    @Override
    public int getLayoutResId() {
        return R.layout.activity_entry_detail;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // Both request codes refresh the entry whatever the resultCode.
        if (requestCode == 1000 || requestCode == 1500) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            EntryPageFragment fragment = (EntryPageFragment) fragmentManager.findFragmentByTag("frag_entry_detail");
            if (fragment == null) {
                fragment = shownPage();
            }
            if (fragment != null && fragment.isAdded()) {
                fragment.refreshEntry();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // A loaded interstitial is shown in place of leaving; otherwise back goes through the
        // dispatcher.
        if (!this.goHome) {
            if (this.interstitial != null && this.interstitial.isLoaded()) {
                this.interstitial.show();
            } else {
                getOnBackPressedDispatcher().onBackPressed();
            }
        } else {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.setClass(this, SplashScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is set before views are created.
        AppUtils.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        HttpClientFactory.registerPreferenceListener(this, this.preferenceListener);
        // After recreation, fields come from the saved bundle and no fragment is added, since the
        // restored one is already there.
        if (savedInstanceState != null) {
            this.id = savedInstanceState.getInt("id");
            this.isCategory = savedInstanceState.getBoolean("is_category");
            this.entryId = savedInstanceState.getInt("entry_id");
            this.imageUrl = savedInstanceState.getString("image_url");
            this.goHome = savedInstanceState.getBoolean("is_go_home", false);
        } else {
            Intent intent = this.getIntent();
            // Without extras the fields keep 0, false and null, and a fragment is still created
            // with id 0 and entry 0.
            if (intent != null && intent.getExtras() != null) {
                this.id = intent.getIntExtra("id", 0);
                this.isCategory = intent.getBooleanExtra("is_category", false);
                this.entryId = intent.getIntExtra("entry_id", 0);
                this.imageUrl = intent.getStringExtra("entry_image_url");
                this.goHome = intent.getBooleanExtra("is_go_home", false);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
            Fragment fragment = new EntryPageFragment();
            Bundle args = new Bundle();
            args.putInt("id", this.id);
            args.putInt("entry_id", this.entryId);
            // One entry, from a new-article notification; from a list, a pager over the list's
            // entries under its own tag.
            String tag = "frag_entry_detail";
            if (!intent.getBooleanExtra("is_single_layout", false)) {
                fragment = new EntryPagerFragment();
                tag = "frag_entry_pager";
            }
            fragment.setArguments(args);
            fragmentTransaction.replace(R.id.entry_detail_fragment, fragment, tag);
            fragmentTransaction.commit();
        }
        // The backdrop is optional in the layout. An empty URL, or a Picasso call that throws,
        // hides it instead of leaving an empty view.
        ImageView thumbnail = this.findViewById(R.id.backdrop);
        if (thumbnail != null) {
            try {
                if (!TextUtils.isEmpty(this.imageUrl)) {
                    Picasso.get().load(imageUrl).noPlaceholder().into(thumbnail, null);
                } else {
                    thumbnail.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                thumbnail.setVisibility(View.GONE);
            }
        }

        // Defaults to false, so a failing remote-config read means no ad.
        boolean showInterstitial = false;

        try {
            showInterstitial = FirebaseRemoteConfig.getInstance().getBoolean("show_interstitial_entry_detail");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (showInterstitial && !this.goHome) {
            interstitial = new InterstitialAd(this);
            HttpClientFactory.loadInterstitialAd(this, this.interstitial, AppSettings.getInterstitialAdUnitId(), true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, is reported as a
        // denial.
        if (requestCode == 400) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            EntryPageFragment fragment = (EntryPageFragment) fragmentManager.findFragmentByTag("frag_entry_detail");
            if (fragment == null) {
                fragment = shownPage();
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (fragment != null) {
                    fragment.onPermissionResult(true);
                }
            } else {
                if (fragment != null) {
                    fragment.onPermissionResult(false);
                }
            }
        }
    }

    /** The page the pager shows (its entryId is the pager's), when there is no single page. */
    EntryPageFragment shownPage() {
        EntryPagerFragment pager = (EntryPagerFragment) getSupportFragmentManager().findFragmentByTag("frag_entry_pager");
        if (pager != null && pager.isAdded()) {
            // The child list can hold more pages than the visible one; matching entryId picks that
            // page. Returns null when the pager is absent, not added, or has no match.
            for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                if (page instanceof EntryPageFragment && ((EntryPageFragment) page).entryId == pager.entryId) {
                    return (EntryPageFragment) page;
                }
            }
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read back in onCreate; the image URL is saved as "image_url" although
        // the intent supplies it as "entry_image_url".
        super.onSaveInstanceState(outState);
        outState.putInt("id", this.id);
        outState.putBoolean("is_category", this.isCategory);
        outState.putInt("entry_id", this.entryId);
        outState.putString("image_url", this.imageUrl);
        outState.putBoolean("is_go_home", this.goHome);
    }
}
