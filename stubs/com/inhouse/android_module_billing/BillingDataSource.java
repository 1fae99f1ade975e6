// Stand-in for the in-house billing module (a Play Billing wrapper): there is no store here, so
// every product answers "not bought" and no purchase flow goes through. Only a test's own call to
// purchaseForTest may mark a product bought.
package com.inhouse.android_module_billing;

import android.app.Activity;
import android.app.Application;

import java.util.HashSet;
import java.util.Set;

public class BillingDataSource {
    private static BillingDataSource instance;
    private final Application application;
    private final Set<String> purchased = new HashSet<>();

    private BillingDataSource(Application application) {
        this.application = application;
    }

    // One per Application; the product lists and public key are for the store, which is absent.
    public static synchronized BillingDataSource getInstance(Application application, String[] inAppSkus, String[] subscriptionSkus, String[] autoConsumeSkus, String base64PublicKey) {
        if (instance == null || instance.application != application) {
            instance = new BillingDataSource(application);
        }
        return instance;
    }

    public boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }

    // Asks the store for the user's purchases again: there is none, so nothing changes.
    public void refreshPurchasesAsync() {
    }

    // Starts buying sku; with no store the flow ends at once without a purchase.
    public void launchBillingFlow(Activity activity, String sku, Runnable onFlowFinished) {
        onFlowFinished.run();
    }

    /** Test-only: marks sku bought, as a completed store purchase would. */
    public void purchaseForTest(String sku) {
        purchased.add(sku);
    }
}
