/*
 * Opens the URL held under the remote config key app_repository_url when a dialog button is
 * pressed. The value is read at click time.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.BaseActivity;

import android.content.DialogInterface;

import app.util.AppUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class OpenRepositoryClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public OpenRepositoryClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String url;
        try {
            // remote config value
            url = FirebaseRemoteConfig.getInstance().getString("app_repository_url");
        } catch (Exception e) {
            e.printStackTrace();
            // If reading the value throws, an empty string is passed on to AppUtils.openUrl
            // instead.
            url = "";
        }
        AppUtils.openUrl(activity, url);
    }
}
