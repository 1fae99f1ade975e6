package com.ixlarel.postermaker.main;

/** Told when a purchase went through, with the name of what was bought. */
public interface BillingUpdateInterface {
    /**
     * sku is the billing's update name, such as "MonthlySub" or "remove_ads", not always a store
     * id.
     */
    void onUpdateBilling(String sku);

    void updateInstLay(boolean b);
}
