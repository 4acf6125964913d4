// Stand-in for the MoPub SDK's ConsentStatus enum (MoPub is not served by any registry).
package com.mopub.common.privacy;

public enum ConsentStatus {
    EXPLICIT_YES,
    EXPLICIT_NO,
    UNKNOWN,
    POTENTIAL_WHITELIST,
    DNT
}
