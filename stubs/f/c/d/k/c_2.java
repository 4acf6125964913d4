// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData class (obfuscated f.c.d.k.c_2; not served by any registry).
package f.c.d.k;

import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

public class c_2 {
    public DynamicLinkData a;

    public c_2(DynamicLinkData data) {
        a = data;
    }
}
