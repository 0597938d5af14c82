package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: the events an ad reports, all empty by default. */
public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
