/*
 * Reuses MyBilling for one category and reports the sku itself. For example, catName "Floral"
 * gives the key "FloralisItemPurchased".
 */
package com.ixlarel.postermaker.main;

import android.app.Activity;

/** A template category's purchase: stored as "<category>isItemPurchased". */
public class NetworkCategoryBilling extends MyBilling {
    public NetworkCategoryBilling(Activity activity, String catName, String sku, BillingUpdateInterface listener) {
        super(activity, listener, sku, catName + "isItemPurchased", sku);
    }
}
