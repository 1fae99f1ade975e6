/*
 * Exercises RendererActivity, the animated preview, under Robolectric. Every media source is
 * reported as a 5000 ms track, and AsyncTask work runs inline. start commits the instruction flag,
 * stores a template row from the given JSON columns and launches the preview on it, then idles the
 * main looper. The preview plays the raw track dooblydoo unless an audio path is given. The tests
 * cover the instruction dialog, the frame size from ratio, image or screen, the result of Done,
 * replacing and muting the track, saving a video and a failed export. After each test the static
 * AppDatabase instance is closed and cleared.
 */
package com.ixlarel.postermaker.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.create.DatabaseHandler;
import com.ixlarel.postermaker.create.TemplateInfo;
import com.ixlarel.postermaker.kotlincompose.data.AppDatabase;
import com.ixlarel.postermaker.start.HostDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RendererActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        HostDevice.setUp();
        // MediaInfo(5000, 0) means a 5000 ms duration with no preparation delay, so players
        // prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The background part of each AsyncTask runs on the calling thread as soon as the task is
        // executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void closeDatabase() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        ((AppDatabase) instance.get(null)).close();
        // Clearing the field means no later test is handed the closed database.
        instance.set(null, null);
    }

    /** Stores a template with these columns and starts the preview of it (instructions already seen unless shown). */
    private RendererActivity start(String columns, boolean instructionsSeen, String... audio) throws Exception {
        // commit writes synchronously, so the flag is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("betaInstruction", instructionsSeen).commit();
        long id = DatabaseHandler.getInstance(app).insertTemplateRow(new TemplateInfo(new JSONObject(columns)));
        // isRawFile is true only for the default raw track; a given audio path is passed as a file
        // instead.
        Intent intent = new Intent(app, RendererActivity.class).putExtra("templateId", (int) id).putExtra("showWatermark", true)
                .putExtra("isRawFile", audio.length == 0).putExtra("audioResId", audio.length == 0 ? "dooblydoo" : audio[0]);
        RendererActivity activity = Robolectric.buildActivity(RendererActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads a private float field of the activity, such as frameWidth, by reflection.
     */
    private static float field(Activity activity, String name) {
        return ReflectionHelpers.<Float>getField(activity, name);
    }

    @Test
    public void instructionsShowUntilTheCloseButtonStoresTheFlagThenTheFrameLoads() throws Exception {
        RendererActivity activity = start("{RATIO: '9:16', PROFILE_TYPE: Color}", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is open the frame is not sized yet, so frameWidth is still 0.
        assertEquals(0f, field(activity, "frameWidth"), 0);

        dialog.findViewById(R.id.instruction_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("betaInstruction", false));
        assertTrue(activity.findViewById(R.id.gl_texture_view).isShown());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog, gone once the animation runs
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void theFrameFitsTheSizeOrTheImageOrTheScreenWithEvenSides() throws Exception {
        // The screen is 320x470 px; 105 dp are taken off its height: the box is 320x365.
        RendererActivity activity = start("{RATIO: '9:16:1080:1920', PROFILE_TYPE: Color}", true);
        // Each side is then rounded down to an even number: 365 x 9 / 16 = 205.3 gives 204, and
        // 365 gives 364.
        assertEquals(204f, field(activity, "frameWidth"), 0); // 205.3 x 365
        assertEquals(364f, field(activity, "frameHeight"), 0);

        File image = new File(app.getCacheDir(), "user.png");
        // A 2:1 image of 300 x 150 is written with the JVM's ImageIO. With no ratio its shape
        // decides the frame: 320 wide and 160 high.
        ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "png", image);
        activity = start("{RATIO: '', PROFILE_TYPE: Temp_Path, TEMP_PATH: '" + image + "'}", true);
        assertEquals(320f, field(activity, "frameWidth"), 0);
        assertEquals(160f, field(activity, "frameHeight"), 0);

        // With neither a ratio nor an image, the frame takes the whole 320 x 365 box, with the
        // height evened to 364.
        activity = start("{RATIO: '', PROFILE_TYPE: Color}", true);
        assertEquals(320f, field(activity, "frameWidth"), 0);
        assertEquals(364f, field(activity, "frameHeight"), 0);
    }

    @Test
    public void tabThreeAndDoneReturnTheAnimationAndTheAudio() throws Exception {
        RendererActivity activity = start("{RATIO: '1:1', PROFILE_TYPE: Color}", true);
        activity.findViewById(R.id.tab_animation_three).performClick();
        activity.findViewById(R.id.button_done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Tab three gives animation type 3, and oldTemplateId echoes the template id the activity
        // was started with.
        assertEquals(3, result.getIntExtra("mAnimationType", 0));
        assertEquals(activity.getIntent().getIntExtra("templateId", -1), result.getIntExtra("oldTemplateId", 0));
        assertTrue(result.getBooleanExtra("isRawFile", false));
        assertEquals("dooblydoo", result.getStringExtra("audioResId"));
    }

    @Test
    public void aTrackPickedInTheListReplacesThePlayer() throws Exception {
        RendererActivity activity = start("{RATIO: '1:1', PROFILE_TYPE: Color}", true);
        android.media.MediaPlayer old = activity.mediaPlayer;
        activity.findViewById(R.id.tab_audio).performClick();
        // The audio tab starts AudioListActivity for a result, and that intent is used to build
        // the picker directly.
        ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AudioListActivity.class.getName(), list.intent.getComponent().getClassName());

        AudioListActivity tracks = Robolectric.buildActivity(AudioListActivity.class, list.intent).setup().get();
        ((RecyclerView) tracks.findViewById(R.id.audio_list)).getChildAt(2).findViewById(R.id.txt_item).performClick();
        // The third row is tapped in the picker, and its result is fed back by hand because
        // Robolectric does not deliver it on its own; lullaby is the name expected from that row.
        shadowOf(activity).receiveResult(list.intent, shadowOf(tracks).getResultCode(), shadowOf(tracks).getResultIntent());
        assertNotSame(old, activity.mediaPlayer);
        // The new player loops and is already playing.
        assertTrue(activity.mediaPlayer.isLooping());
        assertTrue(activity.mediaPlayer.isPlaying());
        activity.findViewById(R.id.button_done).performClick();
        assertEquals("lullaby", shadowOf(activity).getResultIntent().getStringExtra("audioResId"));
    }

    @Test
    public void muteSilencesThePlayerAndUnmuteRestoresIt() throws Exception {
        RendererActivity activity = start("{RATIO: '1:1', PROFILE_TYPE: Color}", true);
        ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
        activity.findViewById(R.id.button_mute).performClick();
        // Mute sets the player's left volume to 0 and swaps the button background to
        // renderer_sound_off; a second click brings the volume back to 1.
        assertEquals(0f, player.getLeftVolume(), 0);
        assertEquals(R.drawable.renderer_sound_off, shadowOf(activity.findViewById(R.id.button_mute).getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.button_mute).performClick();
        assertEquals(1f, player.getLeftVolume(), 0);
    }

    @Test
    public void saveAsksForMediaAccessThenOpensTheVideoFromMovies() throws Exception {
        RendererActivity activity = start("{RATIO: '1:1', PROFILE_TYPE: Color}", true);
        activity.findViewById(R.id.button_save).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent()); // the system's permission screen
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request is granted on the shadow application and its result is delivered by hand. A
        // new int array is all zeros, which is PERMISSION_GRANTED for each entry.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        File video = new File(share.getStringExtra("uri"));
        // Videos land in Movies/Poster Maker, named Video_ plus digits with .mp4.
        assertTrue(video.getPath().matches(".*/Movies/Poster Maker/Video_\\d+\\.mp4"));
        assertTrue(video.exists());
        // forImages is false for a video, and isMediaPlayerMuted is false because mute was never
        // pressed.
        assertFalse(share.getBooleanExtra("forImages", true));
        assertFalse(share.getBooleanExtra("isMediaPlayerMuted", true));
    }

    @Test
    public void aFailedExportDeletesTheFileAndSaysSo() throws Exception {
        // This file is never created, so the export, which reads it as a non-raw track, fails.
        File missing = new File(app.getCacheDir(), "gone.m4a");
        RendererActivity activity = start("{RATIO: '1:1', PROFILE_TYPE: Color}", true, missing.getPath());
        // Granting the media permissions beforehand lets the save click go straight to the export.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        activity.findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // On failure no share screen starts, the generic error toast is shown and the output
        // folder is left empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.renderer_generic_error), ShadowToast.getTextOfLatestToast());
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES), "Poster Maker");
        assertEquals(0, folder.list().length);
    }
}
