// Stand-in for the MoPub AdMob adapter's GooglePlayServicesAdapterConfiguration class (not served by any registry): only its class name is used.
package com.mopub.mobileads;

public class GooglePlayServicesAdapterConfiguration {
}
