/*
 * Checks premium status as bought through the test hook on the application's billing source.
 * buyInPremiumActivity opens PremiumActivity and clicks each button directly under the content
 * root whose label equals the given product id. It then asserts that the activity finishes and
 * returns its result code. Without a purchase the result is RESULT_CANCELED and the status stays
 * false. A yearly subscription gives RESULT_OK and reaches the ads manager, and the monthly one or
 * the second in-app product alone also counts.
 */
package com.ixlarel.postermaker.main;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixlarel.postermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private final PosterMakerApplication app = (PosterMakerApplication) RuntimeEnvironment.getApplication();

    private int buyInPremiumActivity(String sku) {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        ViewGroup offers = activity.findViewById(android.R.id.content);
        // The offer buttons are looked for only among the direct children of the layout root, the
        // first child of android.R.id.content.
        offers = (ViewGroup) offers.getChildAt(0);
        for (int i = 0; i < offers.getChildCount(); i++) {
            if (offers.getChildAt(i) instanceof Button && sku.equals(((Button) offers.getChildAt(i)).getText().toString())) {
                offers.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultCode();
    }

    @Test
    public void nothingBoughtIsNotPremiumAndBuyIsCancelled() {
        assertFalse(app.isPremium());
        assertEquals(Activity.RESULT_CANCELED, buyInPremiumActivity(app.getString(R.string.sku_premium_yearly_subs)));
        assertFalse(app.isPremium());
    }

    @Test
    public void yearlyBoughtIsPremiumAndReachesAdsAndPremiumResult() {
        String yearly = app.getString(R.string.sku_premium_yearly_subs);
        app.billingDataSource.purchaseForTest(yearly);
        assertTrue(app.isPremium());
        // isPremium already answers true here; the ads manager is queried only after
        // refreshPremium.
        app.refreshPremium();
        assertTrue(app.adsManager.isUserPremium());
        assertEquals(Activity.RESULT_OK, buyInPremiumActivity(yearly));
    }

    @Test
    public void oneInAppProductBoughtIsPremium() {
        app.billingDataSource.purchaseForTest(app.getResources().getStringArray(R.array.in_app_products)[1]);
        assertTrue(app.isPremium());
    }

    @Test
    public void monthlyAloneIsPremium() {
        app.billingDataSource.purchaseForTest(app.getString(R.string.sku_premium_monthly_subs));
        assertTrue(app.isPremium());
    }
}
