/*
 * When the dynamic-link lookup fails, opens the activity's own deep-link URL through
 * AppUtils.openUrl if it is non-empty, and otherwise goes to the splash screen; the exception is
 * not inspected.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.DeepLinkActivity;

import android.text.TextUtils;

import app.util.AppUtils;

import com.google.android.gms.tasks.OnFailureListener;

public final class DeepLinkFailureListener implements OnFailureListener {
    public final DeepLinkActivity activity;

    public DeepLinkFailureListener(DeepLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        String url = activity.getDeepLinkUrl();
        if (!TextUtils.isEmpty(url)) {
            AppUtils.openUrl(activity, url);
        } else {
            activity.navigateToSplash();
        }
    }
}
