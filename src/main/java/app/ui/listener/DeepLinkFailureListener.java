package app.ui.listener;

import SelmeNia.reader.app.ui.activities.DeepLinkActivity;

import android.text.TextUtils;

import app.util.AppUtils;

/**
 * On a failed link lookup, uses the same fallback order as the success path: fallback URL, then
 * the default screen.
 */
public final class DeepLinkFailureListener implements f.c.b.d.o.e_2 {
    public final DeepLinkActivity activity;

    public DeepLinkFailureListener(DeepLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void e(Exception e) {
        DeepLinkActivity activity = this.activity;
        String url = activity.getFallbackUrl();
        if (!TextUtils.isEmpty(url)) {
            AppUtils.openLink(activity, url);
        } else {
            activity.openDefaultScreen();
        }
    }
}
