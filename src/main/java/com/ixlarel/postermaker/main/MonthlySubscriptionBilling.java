package com.ixlarel.postermaker.main;

import android.app.Activity;

import com.ixlarel.postermaker.R;

/** The monthly premium subscription: stored as "isMSPurchased", reported as "MonthlySub". */
public class MonthlySubscriptionBilling extends MyBilling {
    public MonthlySubscriptionBilling(Activity activity, BillingUpdateInterface listener) {
        // The product id comes from string resources; the preference key and reported name are
        // fixed strings.
        super(activity, listener, activity.getString(R.string.sku_premium_monthly_subs), "isMSPurchased", "MonthlySub");
    }
}
