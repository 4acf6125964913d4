// Stand-in for the MoPub SDK's SdkConfiguration class (MoPub is not served by any registry): holds the ad unit id and the mediated network settings.
package com.mopub.common;

import java.util.HashMap;
import java.util.Map;

public class SdkConfiguration {
    private final String adUnitId;
    private final Map<String, Map<String, String>> mediatedNetworkConfigurations;

    private SdkConfiguration(String adUnitId, Map<String, Map<String, String>> mediatedNetworkConfigurations) {
        this.adUnitId = adUnitId;
        this.mediatedNetworkConfigurations = mediatedNetworkConfigurations;
    }

    public static class Builder {
        private final String adUnitId;
        private final Map<String, Map<String, String>> configs = new HashMap<String, Map<String, String>>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withMediatedNetworkConfiguration(String adapterConfigurationClassName, Map<String, String> config) {
            configs.put(adapterConfigurationClassName, config);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId, configs);
        }
    }
}
