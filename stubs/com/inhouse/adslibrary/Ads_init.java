// Stand-in for the in-house ads library's Ads_init (interstitial ads): never loaded, shows no ad.
package com.inhouse.adslibrary;

import android.content.Context;

public class Ads_init {
    public Ads_init(Context context, String packageName, String devName) {
    }

    public static boolean isLoaded() {
        return false;
    }

    public static void showInterstitialAd(Context context, String packageName, String devName) {
    }

    public void loadInterstitialAds() {
    }
}
