// Stand-in for Google Mobile Ads (play-services-ads 19.x) MobileAds: initializing does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike the SDK's initialization.
     */
    public static void initialize(Context context, String appId) {
    }
}
