/*
 * Stand-in for the ads SDK's InterstitialAd, which no registry here serves. There is no ad network
 * here: loadAd only marks the ad loaded, and show() shows nothing and marks it not loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
        // Loaded at once here; the ads SDK loads over the network and reports loaded only later.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
