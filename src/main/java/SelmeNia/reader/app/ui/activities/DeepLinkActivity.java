/*
 * Activity that handles an incoming link: onCreate applies the theme and hands the launching
 * intent to Firebase Dynamic Links, whose success and failure listeners take over. getDeepLinkUrl
 * exposes the raw view URI. navigateToSplash restarts the app at the splash screen, which also
 * happens whenever the activity is restarted.
 */
package SelmeNia.reader.app.ui.activities;

import SelmeNia.reader.app.SplashScreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.ui.listener.DeepLinkFailureListener;
import app.ui.listener.DeepLinkSuccessListener;
import app.util.AppUtils;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

public class DeepLinkActivity extends BaseActivity {
    public final void navigateToSplash() {
        Intent i = new Intent();
        // These flags clear the existing task so the splash screen becomes its only activity, and
        // finish() removes this one.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setClass(this, SplashScreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place before any views are
        // created.
        AppUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);

        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new DeepLinkSuccessListener(this)).addOnFailureListener(this, new DeepLinkFailureListener(this));
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Coming back to this activity forwards to the splash screen instead of showing it again.
        navigateToSplash();
    }

    @NonNull
    public final String getDeepLinkUrl() {
        Intent intent = getIntent();

        // Only a VIEW action (matched ignoring case) with non-empty data returns the URI string;
        // everything else returns "".
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();

                if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                    return uri.toString();
                }
            }
        }

        return "";
    }
}
