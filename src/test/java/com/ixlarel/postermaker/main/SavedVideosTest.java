/*
 * Tests the saved-media gallery screen under Robolectric, using real files on the emulated shared
 * storage. The @Before step first prepares the device through HostDevice. It then writes two empty
 * images into the Pictures subfolder and one empty video into the Movies subfolder, and tags the
 * video's path with video metadata. Each test builds a fresh activity with start() and checks the
 * grid adapter's count, the dialog views and the next started intent.
 */
package com.ixlarel.postermaker.main;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.start.HostDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import l2.GlResourceCleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {
    /**
     * Used only to reach the default shared preferences in the ads test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File pictures, video;

    @Before
    public void twoImagesAndOneVideo() throws Exception {
        // Must run before the folders are computed: it points the public directories at the
        // external storage root, so the paths below resolve under that one root.
        HostDevice.setUp();
        pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), GlResourceCleaner.POSTER_MAKER_DIR);
        File movies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), GlResourceCleaner.POSTER_MAKER_DIR);
        pictures.mkdirs();
        movies.mkdirs();
        // The files are empty, since only their names and extensions are listed; these two images
        // give the count of 2 in the first test.
        new File(pictures, "Poster_1.png").createNewFile();
        new File(pictures, "Poster_2.jpg").createNewFile();
        video = new File(movies, "Video_1.mp4");
        video.createNewFile();
        // Registers the has-video key for this exact path, so a retriever shadow opened on the
        // file reports it as containing video.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
    }

    private SavedVideos start() {
        // setup() drives create, start and resume, so the views are inflated and the grid filled
        // before the activity is returned.
        return Robolectric.buildActivity(SavedVideos.class).setup().get();
    }

    @Test
    public void showsPhotosThenVideosAndATapOpensTheVideo() {
        SavedVideos activity = start();
        GridView grid = activity.findViewById(R.id.gallery_grid);
        // The photo list shows first: Poster_1.png and Poster_2.jpg make 2.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        activity.findViewById(R.id.txt_saved_video).performClick();
        // The same grid now shows only Video_1.mp4.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(video.getPath(), open.getStringExtra("uri"));
        // The default of true makes this pass only when the extra is explicitly false.
        assertFalse(open.getBooleanExtra("forImages", true));
    }

    @Test
    public void optionsDialogOpensAndDeletesAfterConfirmation() {
        SavedVideos activity = start();
        GridView grid = activity.findViewById(R.id.gallery_grid);
        // Calls the listener directly instead of simulating a press, with position 0 of the photo
        // list.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.open).performClick();
        // The test does not fix which image sits at position 0, so it recovers the file from the
        // "uri" extra and only checks its folder.
        File first = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
        assertEquals(pictures, first.getParentFile());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // Delete opens a second, confirmation dialog, so btn_yes is looked up on the newest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(first.exists());
        // Two images minus the deleted one leave 1 on disk and 1 in the adapter.
        assertEquals(1, pictures.list().length);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void adsDisabledPreferenceHidesTheBanner() {
        // commit() writes synchronously, so the flag is stored before start() builds the activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isAdsDisabled", true).commit();
        assertEquals(View.GONE, start().findViewById(R.id.adView).getVisibility());
    }
}
