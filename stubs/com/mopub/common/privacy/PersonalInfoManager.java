// Stand-in for the MoPub SDK's PersonalInfoManager class (MoPub is not served by any registry): consent is never needed and there is no dialog to load.
package com.mopub.common.privacy;

import com.mopub.mobileads.MoPubErrorCode;

public class PersonalInfoManager {
    private ConsentStatusChangeListener consentStatusChangeListener;

    /** Keeps the listener; the consent status never changes, so it is never called. */
    public void subscribeConsentStatusChangeListener(ConsentStatusChangeListener l) {
        consentStatusChangeListener = l;
    }

    /** Always false: consent is never needed. */
    public boolean shouldShowConsentDialog() {
        return false;
    }

    /** There is no dialog to show. */
    public boolean showConsentDialog() {
        return false;
    }

    /** There is no dialog to load: reports the failure at once. */
    public void loadConsentDialog(ConsentDialogListener l) {
        if (l != null) {
            l.onConsentDialogLoadFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }
}
