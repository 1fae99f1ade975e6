/*
 * Robolectric tests of AudioTrimmerActivity, started with a 125-second audio item and audioPos 3.
 * Touch events synthesized on the range seek bar move its two thumbs. OK must then return the
 * chosen start, end and position as a result, and Cancel must finish with no result. formatTime is
 * also checked for values beyond a day.
 */
package com.fennotro.audioeditor.audioEditing;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fennotro.audioeditor.rangeBar.widgets.BubbleThumbRangeSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.AudioInfo;
import com.ixlarel.postermaker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTrimmerActivityTest {
    private final AudioTrimmerActivity activity = Robolectric.buildActivity(AudioTrimmerActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), AudioTrimmerActivity.class)
                    .putExtra("audioInfo", new AudioInfo("/sdcard/Music/tone.ogg", "Tone", 125, 0, 125))
                    .putExtra("audioPos", 3)).setup().get();

    /**
     * Maps a value on the 0 to 125 scale to an x position. Value 0 sits at the centre of a thumb,
     * half a thumb width in, and each unit spans (width − thumb) / 125 px. With a 1125 px bar and
     * 125 px thumbs a unit is 8 px, so value 10 lands at 62.5 + 80 = 142.5.
     */
    private void drag(float fromValue, float toValue) {
        BubbleThumbRangeSeekbar bar = activity.findViewById(R.id.rangeSeekbar);
        float thumb = bar.getLeftThumbRect().width(), span = (bar.getWidth() - thumb) / 125f;
        long now = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp and y = 10 px, so the gesture reads as a single
        // drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, thumb / 2 + fromValue * span, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, thumb / 2 + toValue * span, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, thumb / 2 + toValue * span, 10, 0));
    }

    @Test
    public void okReturnsTheDraggedRangeAndPosition() {
        assertEquals(" (00:02:05)", ((TextView) activity.findViewById(R.id.durationText)).getText().toString());
        // The first drag takes the left thumb from 0 to 10, and the second takes the right thumb
        // from 125 to 70. That leaves 70 − 10 = 60 s selected, shown as 00:01:00.
        drag(0, 10);
        drag(125, 70);
        assertEquals("00:01:00", ((TextView) activity.findViewById(R.id.selectedDurationText)).getText().toString());
        activity.findViewById(R.id.okButton).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(10, result.getIntExtra("cropStartTime", -1));
        assertEquals(70, result.getIntExtra("cropEndTime", -1));
        // The position given at start comes back unchanged along with the range.
        assertEquals(3, result.getIntExtra("audioPos", -1));
    }

    @Test
    public void cancelReturnsNothing() {
        activity.findViewById(R.id.cancelButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void formatTimeGivesHoursMinutesSecondsWithoutWrappingDays() {
        // 3725 s is 1 h 2 min 5 s. 90000 s is 25 h and stays 25 rather than turning into a day and
        // an hour.
        assertEquals("01:02:05", activity.formatTime(3725));
        assertEquals("25:00:00", activity.formatTime(90000));
    }
}
