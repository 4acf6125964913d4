/*
 * On any consent status change, whatever the old and new values, loads the consent dialog with a
 * ConsentDialogLoadListener for the same activity if personalInfoManager says it should be shown.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.BaseActivity;

import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;

public final class ConsentChangeListener implements ConsentStatusChangeListener {
    public final BaseActivity activity;

    public ConsentChangeListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentStateChange(ConsentStatus oldStatus, ConsentStatus newStatus, boolean serverCanCollect) {
        // With no manager there is nothing to ask, so the change is dropped; SdkInitListener makes
        // the same check.
        if (activity.personalInfoManager == null) return;

        if (activity.personalInfoManager.shouldShowConsentDialog()) {
            activity.personalInfoManager.loadConsentDialog(
                    new ConsentDialogLoadListener(activity));
        }
    }
}
