// Stand-in for Google Mobile Ads' MobileAds class (obfuscated f.b.d0.a.g_2; the AdMob SDK build the app calls is not served by any registry): initialisation only remembers the app id.
package f.b.d0.a;

import android.content.Context;

public class g_2 {
    public static String appId;

    /** initialize: remembers the app id; nothing else. */
    public static void r(Context context, String appId) {
        g_2.appId = appId;
    }
}
