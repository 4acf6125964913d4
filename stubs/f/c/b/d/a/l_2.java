// Stand-in for Google Mobile Ads' InterstitialAd class (obfuscated f.c.b.d.a.l_2; not served by any registry): an ad never loads.
package f.c.b.d.a;

import android.content.Context;

public class l_2 {
    private String adUnitId;

    public l_2(Context context) {
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    /** Never loads anything. */
    public void loadAd() {
    }

    /** isLoaded: always false. */
    public boolean a() {
        return false;
    }

    /** show: does nothing, since nothing is ever loaded. */
    public void f() {
    }
}
