package SelmeNia.reader.app.ui.callbacks;

/** The host of the lists, asked to show an interstitial ad as an entry is opened. */
public interface InterstitialListener {
    void showInterstitialAd();
}
