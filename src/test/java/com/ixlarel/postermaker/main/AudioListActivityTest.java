/*
 * Opens the audio picker, taps its second row, shown as Hummingbird, and checks that the activity
 * returns RESULT_OK with an intent that flags a raw file named hummingbird.
 */
package com.ixlarel.postermaker.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.postermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {
    @Test
    public void pickingATrackReturnsItsRawName() {
        AudioListActivity activity = Robolectric.setupActivity(AudioListActivity.class);
        // getChildAt(1) is the second laid-out row, so the list must already be laid out once
        // setupActivity returns.
        TextView item = ((RecyclerView) activity.findViewById(R.id.audio_list)).getChildAt(1).findViewById(R.id.txt_item);
        assertEquals("Hummingbird", item.getText().toString());
        item.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("isRawFile", false));
        // The row title is capitalised, while the returned resource path is the lower-case raw
        // name.
        assertEquals("hummingbird", result.getStringExtra("resourcePath"));
    }
}
