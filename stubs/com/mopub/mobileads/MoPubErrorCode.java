// Stand-in for the MoPub SDK's MoPubErrorCode enum (MoPub is not served by any registry): only the codes the app needs.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    INTERNAL_ERROR,
    NO_FILL
}
