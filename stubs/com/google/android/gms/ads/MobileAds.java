// Stand-in for Google Mobile Ads' MobileAds class (the AdMob SDK build the app calls is not served by any registry): initialisation only remembers the app id.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static String appId;

    /** Remembers the app id; nothing else. */
    public static void initialize(Context context, String appId) {
        MobileAds.appId = appId;
    }
}
