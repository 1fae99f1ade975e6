package com.ixlarel.postermaker.main;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.inhouse.android_module_billing.BillingDataSource;
import com.ixlarel.postermaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offers the premium subscriptions and the in-app products; buying one goes through billing and
 * the screen finishes with RESULT_OK if the product is bought afterwards, else RESULT_CANCELED.
 */
public class PremiumActivity extends AppCompatActivity {
    public static final int defaultCode = 1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingDataSource billing = ((PosterMakerApplication) getApplication()).billingDataSource;
        LinearLayout offers = new LinearLayout(this);
        offers.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.premium_title);
        offers.addView(title);

        // Subscriptions first, then each in-app product, one button each in this order, labelled
        // with the raw product id.
        List<String> skus = new ArrayList<>(Arrays.asList(getString(R.string.sku_premium_monthly_subs), getString(R.string.sku_premium_yearly_subs)));
        skus.addAll(Arrays.asList(getResources().getStringArray(R.array.in_app_products)));
        for (String sku : skus) {
            Button buy = new Button(this);
            buy.setText(sku);
            // Every button's callback ends the screen, bought or not; the result concerns only
            // that button's product.
            buy.setOnClickListener(v -> billing.launchBillingFlow(this, sku, () -> {
                // Checked after the flow, so a product bought earlier also gives RESULT_OK.
                setResult(billing.isPurchased(sku) ? RESULT_OK : RESULT_CANCELED);
                finish();
            }));
            offers.addView(buy);
        }

        // The reward video is an ad, and the ads stand-in has none to show.
        if (getIntent().getBooleanExtra("showRewardVideoDialog", false)) {
            Button video = new Button(this);
            video.setText(R.string.premium_reward_video);
            // Kept visible but disabled when the caller asks for it.
            video.setEnabled(false);
            offers.addView(video);
        }
        setContentView(offers);
    }
}
