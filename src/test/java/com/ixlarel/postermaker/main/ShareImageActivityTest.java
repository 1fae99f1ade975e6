package com.ixlarel.postermaker.main;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.ixlarel.postermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShareImageActivity activity;

    private Intent share(Intent start) {
        activity = Robolectric.buildActivity(ShareImageActivity.class, start).setup().get();
        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void sharesTheFileOfAStringPath() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/poster.png");
        file.getParentFile().mkdirs();
        file.createNewFile();
        Intent send = share(new Intent(app, ShareImageActivity.class).putExtra("uri", file.getPath()).putExtra("forImages", true));
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("content://com.ixlarel.postermaker.fileprovider/external/Pictures/poster.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void playsAndSharesAVideoUri() {
        Uri uri = Uri.parse("content://media/external/video/media/7");
        Intent send = share(new Intent(app, ShareImageActivity.class).putExtra("uri", uri).putExtra("forImages", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_video).getVisibility());
        assertEquals("video/*", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
