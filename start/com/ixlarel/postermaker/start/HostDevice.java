package com.ixlarel.postermaker.start;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a device, which Robolectric leaves out: OpenGL ES 2.0, one shared-storage root
 * that the public folders (DCIM, Pictures, Movies) lie under, and the media provider (the stand-in
 * in stubs/) answering from it. The start and the tests call it before they start an activity.
 */
public final class HostDevice {
    private HostDevice() {
    }

    public static void setUp() {
        ConfigurationInfo gles = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits, so 0x20000 is OpenGL ES
        // 2.0.
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        // Makes the public folders resolve under the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }
}
