/*
 * Holds one product's sku, the preference key that records it as bought, and the name passed to
 * the listener. Subclasses change only these three, through the package-private constructor.
 * onCreate must run before purchaseRemoveAds, because it fetches the data source the purchase
 * uses; onDestroy drops that source again.
 */
package com.ixlarel.postermaker.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.inhouse.android_module_billing.BillingDataSource;
import com.ixlarel.postermaker.util.IabHelper;

/**
 * The remove-ads purchase, over the app's billing data source. A product found bought is stored in
 * the default preferences under purchasedKey and the listener is told with updateName.
 */
public class MyBilling {
    static final String SKU_REMOVE_ADS = "remove_ads";

    protected final Activity activity;
    private final BillingUpdateInterface listener;
    private final String sku;
    private final String purchasedKey;
    private final String updateName;
    /**
     * Null until onCreate, and null again after onDestroy.
     */
    private BillingDataSource billingDataSource;

    public MyBilling(Activity activity) {
        this(activity, null);
    }

    public MyBilling(Activity activity, BillingUpdateInterface listener) {
        this(activity, listener, SKU_REMOVE_ADS, "isAdsDisabled", SKU_REMOVE_ADS);
    }

    MyBilling(Activity activity, BillingUpdateInterface listener, String sku, String purchasedKey, String updateName) {
        this.activity = activity;
        this.listener = listener;
        this.sku = sku;
        this.purchasedKey = purchasedKey;
        this.updateName = updateName;
    }

    /** Asks for the purchase as the store's setup does: after the caller's own set-up, on the main thread. */
    public void onCreate() {
        billingDataSource = ((PosterMakerApplication) activity.getApplication()).billingDataSource;
        // Posting defers the check to a later turn of the main loop, so it runs after the caller's
        // current work. The null check covers onDestroy having run in between.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (billingDataSource != null && billingDataSource.isPurchased(sku)) {
                onPurchased();
            }
        });
    }

    public void purchaseRemoveAds() {
        // The callback asks the store again, so a cancelled or failed flow changes nothing.
        billingDataSource.launchBillingFlow(activity, sku, () -> {
            if (billingDataSource.isPurchased(sku)) {
                onPurchased();
            }
        });
    }

    /**
     * Returns false because no request code is handled here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onDestroy() throws IabHelper.IabAsyncInProgressException {
        billingDataSource = null;
    }

    protected void onPurchased() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit writes synchronously, so the flag is stored before the listener is called.
        preferences.edit().putBoolean(purchasedKey, true).commit();
        // Only the remove-ads product sends the package-limited Remove_Watermark broadcast;
        // subscriptions and categories skip it.
        if (SKU_REMOVE_ADS.equals(sku)) {
            activity.sendBroadcast(new Intent("Remove_Watermark").setPackage(activity.getPackageName()));
        }
        if (listener != null) {
            listener.onUpdateBilling(updateName);
        }
    }
}
