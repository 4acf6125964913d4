/*
 * Opens the dynamic link that was delivered, or, when there is none, falls back to the activity's
 * own deep-link URL and then the splash screen, as DeepLinkFailureListener does.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.DeepLinkActivity;

import android.net.Uri;
import android.text.TextUtils;

import app.util.AppUtils;

import com.SelmeNia.app.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public final class DeepLinkSuccessListener implements OnSuccessListener<PendingDynamicLinkData> {
    public final DeepLinkActivity activity;

    public DeepLinkSuccessListener(DeepLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(PendingDynamicLinkData linkData) {
        Uri deepLink = null;
        // A null linkData leaves deepLink null and sends control to the fallback branch.
        if (linkData != null) {
            deepLink = linkData.getLink();
        }
        if (deepLink != null && !TextUtils.isEmpty(deepLink.toString())) {
            String url = deepLink.toString();
            // custom schemes are mapped back to http
            String youtubePrefix = activity.getString(R.string.scheme_youtube) + "://";
            if (url.startsWith(youtubePrefix)) {
                url = "http://" + url.substring(youtubePrefix.length());
            }
            String appPrefix = activity.getString(R.string.scheme_my_app) + "://";
            AppUtils.openUrl(activity, url.startsWith(appPrefix) ? "http://" + url.substring(appPrefix.length()) : url);
        } else {
            String url = activity.getDeepLinkUrl();
            if (!TextUtils.isEmpty(url)) {
                AppUtils.openUrl(activity, url);
            } else {
                activity.navigateToSplash();
            }
        }
    }
}
