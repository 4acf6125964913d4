// Stand-in for the MoPub SDK's ConsentStatusChangeListener interface (MoPub is not served by any registry).
package com.mopub.common.privacy;

public interface ConsentStatusChangeListener {
    void onConsentStateChange(ConsentStatus oldConsentStatus, ConsentStatus newConsentStatus, boolean canCollectPersonalInformation);
}
