package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's listener: callbacks with empty defaults.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
