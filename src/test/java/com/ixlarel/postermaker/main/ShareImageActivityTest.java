/*
 * Starts the share screen with a video content URI and presses its Share button. The share helper
 * unwraps the chooser and returns the inner ACTION_SEND intent, and the test then checks that
 * intent's type and stream extra.
 */
package com.ixlarel.postermaker.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixlarel.postermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {
    /** Presses Share: the chooser's ACTION_SEND intent. PosterActivityTest shares a saved poster's file. */
    static Intent share(ShareImageActivity activity) {
        activity.findViewById(R.id.share_button).performClick();
        // The click starts a chooser rather than the send itself, so the real intent sits in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void playsAndSharesAVideoUri() {
        Uri uri = Uri.parse("content://media/external/video/media/7");
        // forImages set to false selects video mode, and the URI travels as a Uri parcelable.
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShareImageActivity.class).putExtra("uri", uri).putExtra("forImages", false)).setup().get();
        Intent send = share(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_video).getVisibility());
        assertEquals("video/*", send.getType());
        // The stream must be the same content URI that was passed in, unchanged.
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
