// Stand-in for Firebase Dynamic Links' DynamicLinkData class (this Firebase Dynamic Links build is not served by any registry): holds the deep link.
package com.google.firebase.dynamiclinks.internal;

public class DynamicLinkData {
    /** The deep link. */
    public String c;

    public DynamicLinkData(String deepLink) {
        c = deepLink;
    }
}
