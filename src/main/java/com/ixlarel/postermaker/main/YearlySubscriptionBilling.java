package com.ixlarel.postermaker.main;

import android.app.Activity;

import com.ixlarel.postermaker.R;

/** The yearly premium subscription: stored as "isYSPurchased", reported as "YearlySub". */
public class YearlySubscriptionBilling extends MyBilling {
    public YearlySubscriptionBilling(Activity activity, BillingUpdateInterface listener) {
        // The product id comes from string resources; the preference key and reported name are
        // fixed strings.
        super(activity, listener, activity.getString(R.string.sku_premium_yearly_subs), "isYSPurchased", "YearlySub");
    }
}
