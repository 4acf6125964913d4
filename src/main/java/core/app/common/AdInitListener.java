package core.app.common;

import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

/** Logs the outcome of the Audience Network initialisation that MyApplication starts. */
public class AdInitListener implements AudienceNetworkAds.InitListener {

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Log.d(AudienceNetworkAds.TAG, result.getMessage());
    }
}
