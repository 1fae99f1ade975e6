/*
 * Checks the sticker picker that is built inside sticker_picker_container. picker() takes the
 * container's first child and indexes into it for the header, the colour choices or the sticker
 * grid. assertReturned verifies that the screen is finishing with RESULT_OK and the extras for the
 * chosen drawable. The tests click views by index, then read the finish state, the result intent
 * and the stored preferences.
 */
package com.ixlarel.postermaker.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ixlarel.postermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import l2.GlResourceCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerFragmentActivityTest {
    /**
     * Initialised per test instance, so each test gets a new activity that has already been
     * through setup.
     */
    private final StickerFragmentActivity activity = Robolectric.buildActivity(StickerFragmentActivity.class).setup().get();

    /** The picker's header, colour choices or sticker grid. */
    private ViewGroup picker(int part) {
        ViewGroup container = activity.findViewById(R.id.sticker_picker_container);
        // Expects the container to hold a root; when it has no children, getChildAt(0) returns
        // null and the cast chain fails.
        return (ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(part);
    }

    private void assertReturned(String drawableName) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("colored", result.getStringExtra("colorType"));
        assertEquals(drawableName, result.getStringExtra("mDrawableName"));
        assertEquals("android.resource://" + activity.getPackageName() + "/drawable/" + drawableName, result.getStringExtra("stickerPath"));
        // The default of false makes this pass only when the flag is explicitly true.
        assertTrue(result.getBooleanExtra("isImageEncrypted", false));
    }

    @Test
    public void freeStickerIsReturnedAtOnce() {
        // Grid item 0 is free, so one click finishes the screen with it.
        picker(2).getChildAt(0).performClick();
        assertReturned("sticker_picker_red_oval");
    }

    @Test
    public void premiumStickerIsReturnedOnlyAfterPurchase() {
        // Grid item 3 is premium: the screen stays open and starts the premium screen for a
        // result.
        picker(2).getChildAt(3).performClick();
        assertFalse(activity.isFinishing());
        ShadowActivity.IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals(PremiumActivity.defaultCode, premium.requestCode);

        PosterMakerApplication app = (PosterMakerApplication) activity.getApplication();
        // The purchase is recorded before the result is delivered, so the result handling sees an
        // active subscription.
        app.billingDataSource.purchaseForTest(app.getString(R.string.sku_premium_yearly_subs));
        // Robolectric matches this intent to the pending request and delivers RESULT_OK to the
        // activity.
        shadowOf(activity).receiveResult(premium.intent, Activity.RESULT_OK, null);
        assertReturned("sticker_picker_orange_oval");
    }

    @Test
    public void backFirstClosesTheColourChoicesThenTheScreen() {
        picker(0).getChildAt(1).performClick();
        // The first back only hides the colour choices that header child 1 opened.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, picker(1).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenColourIsKept() {
        picker(0).getChildAt(1).performClick();
        // Choice 1 stores "white" under colorType in MY_PREFS_NAME and closes the choices.
        picker(1).getChildAt(1).performClick();
        assertEquals("white", activity.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).getString("colorType", null));
        assertEquals(View.GONE, picker(1).getVisibility());
    }

    @Test
    public void missingFontFailsInitButTheScreenStays() {
        String dir = GlResourceCleaner.STICKER_DIR;
        // STICKER_DIR is a mutable static, so the finally block restores it for later tests in the
        // same JVM.
        GlResourceCleaner.STICKER_DIR = "nofonts";
        try {
            StickerFragmentActivity started = Robolectric.buildActivity(StickerFragmentActivity.class).setup().get();
            assertFalse(started.isFinishing());
            // When init fails no root is added, yet the activity stays open until back is pressed.
            assertEquals(0, ((ViewGroup) started.findViewById(R.id.sticker_picker_container)).getChildCount());
            started.onBackPressed();
            assertTrue(started.isFinishing());
        } finally {
            GlResourceCleaner.STICKER_DIR = dir;
        }
    }
}
