/*
 * Robolectric tests of the coin rules in CS_Init, run on a bare activity. A package recorded with
 * saveInfo pays its reward once after it is installed, an uninstalled one pays nothing, and
 * deductCoin spends coins until none are left. Each test starts at 10 coins, as
 * packageNotInstalledPaysNothing shows.
 */
package com.galdevex.CSlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CS_InitTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void installedPackagePaysTheRewardOnce() {
        CS_Init.saveInfo(activity, "com.example.videocutter", "Video Cutter", 40);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.videocutter";
        shadowOf(activity.getPackageManager()).installPackage(info);

        // The package is installed, so its 40 coins are paid: 10 + 40 = 50. A dialog thanks the
        // user by the recorded app name.
        CS_Init.checkPackageandAddCoin(activity);
        assertEquals(50, CS_Init.getCoins(activity));
        assertEquals("Thank you for installing \"Video Cutter\"", dialogText(R.id.txt1));
        assertEquals("You now have 50 coins", dialogText(R.id.txt3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());

        // The reward is not paid twice: the balance stays 50, and the latest dialog is still the
        // one just dismissed, with no new one.
        CS_Init.checkPackageandAddCoin(activity);
        assertEquals(50, CS_Init.getCoins(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void packageNotInstalledPaysNothing() {
        CS_Init.saveInfo(activity, "com.example.fontwriter", "Font Writer", 30);
        // The package is not installed, so the balance stays at 10 and no dialog opens.
        CS_Init.checkPackageandAddCoin(activity);
        assertEquals(10, CS_Init.getCoins(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deductCoinSpendsFiveUntilNoneLeft() {
        // Each call spends 5, taking the balance from 10 to 5 to 0; both calls return true without
        // a dialog.
        assertTrue(CS_Init.deductCoin(activity));
        assertEquals(5, CS_Init.getCoins(activity));
        assertTrue(CS_Init.deductCoin(activity));
        assertNull(ShadowDialog.getLatestDialog());

        // At 0 the call returns false, the balance stays 0, and a dialog with the youdonthave text
        // opens.
        assertFalse(CS_Init.deductCoin(activity));
        assertEquals(0, CS_Init.getCoins(activity));
        assertEquals(activity.getString(R.string.youdonthave), dialogText(R.id.txt2));
    }
}
