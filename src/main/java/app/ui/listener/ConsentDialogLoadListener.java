package app.ui.listener;

import SelmeNia.reader.app.ui.activities.BaseActivity;

import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.mobileads.MoPubErrorCode;

/** Shows the consent dialog once it is loaded; a failed load is left as it is. */
public final class ConsentDialogLoadListener implements ConsentDialogListener {
    public final BaseActivity activity;

    public ConsentDialogLoadListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentDialogLoaded() {
        if (activity.personalInfoManager != null) {
            activity.personalInfoManager.showConsentDialog();
        }
    }

    @Override
    public void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode) {
    }
}
