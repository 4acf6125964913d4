/*
 * When SDK initialization finishes, loads the consent dialog through the activity's
 * personalInfoManager if there is one and it says the dialog should be shown.
 */
package app.ui.listener;

import SelmeNia.reader.app.ui.activities.BaseActivity;

import com.mopub.common.SdkInitializationListener;

public final class SdkInitListener implements SdkInitializationListener {
    public final BaseActivity activity;

    public SdkInitListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInitializationFinished() {
        if (activity.personalInfoManager == null) return;

        if (activity.personalInfoManager.shouldShowConsentDialog()) {
            activity.personalInfoManager.loadConsentDialog(
                    new ConsentDialogLoadListener(activity));
        }
    }
}
