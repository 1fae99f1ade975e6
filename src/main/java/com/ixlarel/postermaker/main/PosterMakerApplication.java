package com.ixlarel.postermaker.main;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import ads.AdManager;

import com.ixlarel.postermaker.R;
import com.inhouse.android_module_billing.BillingDataSource;

/**
 * Holds the billing and ad singletons for the whole process; onCreate builds billingDataSource
 * before adsManager because the ad setup asks isPremium, which dereferences
 * billingDataSource.
 */
public class PosterMakerApplication extends Application {
    public AdManager adsManager;
    public BillingDataSource billingDataSource;

    // True if either premium subscription or any in-app product has been purchased.
    public boolean isPremium() {
        String[] inAppProducts = getResources().getStringArray(R.array.in_app_products);
        boolean hasMonthly = this.billingDataSource.isPurchased(getResources().getString(R.string.sku_premium_monthly_subs));
        // The yearly subscription is checked only when monthly is absent; any single purchase
        // among both subscriptions and in_app_products grants access, and an empty product array
        // falls through to false.
        if (!hasMonthly && !this.billingDataSource.isPurchased(getResources().getString(R.string.sku_premium_yearly_subs))) {
            for (String product : inAppProducts) {
                if (this.billingDataSource.isPurchased(product)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files
        // load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.billingDataSource = BillingDataSource.getInstance(this, getResources().getStringArray(R.array.in_app_products), new String[]{getResources().getString(R.string.sku_premium_monthly_subs), getResources().getString(R.string.sku_premium_yearly_subs)}, null, getResources().getString(R.string.base64EncodedPublicKey));
        // Premium status is read once at startup, so a purchase completed later is not passed to
        // the ad manager here.
        this.adsManager = AdManager.create(this, isPremium(), getPackageName()).setBannerAdUnitId(getString(R.string.banner_ad_unit_id)).setInterstitialAdUnitId(getString(R.string.interstitial_ad_unit_id)).setNativeAdUnitId(getString(R.string.native_ad_unit_id)).setVideoAdUnitId(getString(R.string.video_ad_unit_id)).build();
    }

    // Asks billing for the purchases again and hands the premium status to the ads manager.
    public void refreshPremium() {
        this.billingDataSource.refreshPurchasesAsync();
        this.adsManager.updatePremiumStatus(isPremium());
    }
}
