/*
 * Previews a poster template as a looping OpenGL animation with background audio, lets the user
 * pick one of three animation styles and a soundtrack, and either hands those choices back to the
 * caller or exports them as an MP4 video. onCreate checks for OpenGL ES 2.0, reads the template
 * id, watermark flag and audio source from the launching intent and builds a MediaPlayer;
 * loadTemplateView then sizes the texture view and starts the renderer, either at once or after a
 * one-time instructions dialog. Renderer callbacks keep the audio in step: a restart rewinds and
 * plays it, and a finished animation pauses it. The fields paused, muted, animationCompleted and
 * mediaPlayer are shared by those callbacks, the lifecycle methods, the audio-picker result and
 * the export task. Saving needs media permission first, then VideoExportTask writes the file into
 * the public Movies folder and opens the share screen.
 */
package com.ixlarel.postermaker.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.ixlarel.postermaker.texture.GLTextureView;

import g3.PermissionHelper;

import java.io.File;
import java.util.Map;

import l2.BaseActivity;
import l2.GlResourceCleaner;
import l2.PermissionDialogs;

import m2.VideoExporter;

import o2.LoadingDialog;

import com.ixlarel.postermaker.R;

import com.ixlarel.postermaker.create.DatabaseHandler;
import com.ixlarel.postermaker.create.TemplateInfo;

import r2.DisplayUtils;
import r2.ErrorLogger;

/**
 * Hosts the GL preview and handles every tab and button click itself through onClick.
 */
public class RendererActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private GLTextureView textureView;
    private RelativeLayout containerLayout, animationOneLayout, animationTwoLayout, animationThreeLayout;
    private RelativeLayout tabSettingsLayout, tabAudioLayout, panelLayout;
    private Button muteButton;
    private ImageButton playPauseButton;

    /**
     * screenWidth and screenHeight hold the preview area, which is the display size less 105 dp of
     * height kept for the controls.
     */
    private float screenWidth, screenHeight;
    /**
     * Render size in pixels, fitted to the preview area and rounded down to even numbers; the same
     * size is used for the exported video.
     */
    private float frameWidth, frameHeight;

    /**
     * True between onPause and onResume, and cleared again when new audio is chosen; the restart
     * callback reads it to keep the audio silent and to pause the view again.
     */
    private boolean paused;
    private int templateId;

    /**
     * Style 1, 2 or 3, sent to the renderer, returned to the caller and read by the export task.
     */
    private int animationType = 2;
    /**
     * Name of a raw audio resource; used only while audioPath is null, and replaced from the
     * intent in onCreate when the intent says the audio is a raw file.
     */
    private String audioResourceName = "dooblydoo";
    /**
     * URI string of an audio file picked by the user; null means the raw resource named above is
     * the source.
     */
    private String audioPath = null;
    /**
     * Passed inverted to the renderer and the exporter, so true here means the watermark is drawn.
     */
    private boolean showWatermark = true;

    SharedPreferences preferences;

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; the three style tabs share one pattern of setting the style,
        // highlighting one tab and clearing the other two.
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.tab_animation_one) {
            animationType = 1;
            textureView.setAnimationType(1);
            animationOneLayout.setBackgroundResource(R.drawable.renderer_tab_select);
            animationTwoLayout.setBackgroundResource(0);
            animationThreeLayout.setBackgroundResource(0);

            // A restart happens only when the surface is ready and the preview is paused; while it
            // is still playing, the new style is only stored in the view.
            if (textureView != null && textureView.getSurfaceReady() && textureView.getPaused())
                textureView.restartAnimation();

        } else if (id == R.id.tab_animation_two) {
            animationType = 2;
            textureView.setAnimationType(2);
            animationOneLayout.setBackgroundResource(0);
            animationTwoLayout.setBackgroundResource(R.drawable.renderer_tab_select);
            animationThreeLayout.setBackgroundResource(0);
            if (textureView != null && textureView.getSurfaceReady() && textureView.getPaused())
                textureView.restartAnimation();

        } else if (id == R.id.tab_animation_three) {
            animationType = 3;
            textureView.setAnimationType(3);
            animationOneLayout.setBackgroundResource(0);
            animationTwoLayout.setBackgroundResource(0);
            animationThreeLayout.setBackgroundResource(R.drawable.renderer_tab_select);
            if (textureView != null && textureView.getSurfaceReady() && textureView.getPaused())
                textureView.restartAnimation();

        } else if (id == R.id.button_done) {
            // In the result, audioResId holds either the raw resource name or the file URI, and
            // isRawFile tells the caller which of the two it is.
            boolean isRawFile = audioPath == null;
            Intent intent = new Intent();
            // The template id received at launch is echoed back so the caller can tell which
            // template these settings belong to.
            intent.putExtra("oldTemplateId", templateId);
            intent.putExtra("isRawFile", isRawFile);
            intent.putExtra("audioResId", isRawFile ? audioResourceName : audioPath);
            intent.putExtra("mAnimationType", animationType);
            setResult(Activity.RESULT_OK, intent);
            finish();

        } else if (id == R.id.tab_settings) {
            // Shows the settings panel and swaps the tab backgrounds so the settings tab looks
            // current.
            panelLayout.setVisibility(View.VISIBLE);
            tabAudioLayout.setBackgroundResource(R.drawable.renderer_bottom_tab);
            tabSettingsLayout.setBackgroundResource(R.drawable.renderer_tab_current);

        } else if (id == R.id.tab_audio) {
            // The audio picker opens only once the renderer is ready; request code 598 is matched
            // in onActivityResult.
            if (textureView.isRendererReady()) {
                Intent openAudioOptions = new Intent(this, AudioListActivity.class);
                startActivityForResult(openAudioOptions, 598);
            }

        } else if (id == R.id.button_save) {
            // Save has three paths: with permission it exports at once; if a rationale should be
            // shown it explains first through a dialog that holds the launcher; otherwise it asks
            // the system directly, and onPermissionsResult takes over from there.
            if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.MEDIA)) {
                // The raw resource id is looked up from the last raw name, while the task reads
                // audioPath separately. Render size and preview size are both the frame size.
                new VideoExportTask(context, GlResourceCleaner.getResourceId(this, "raw", audioResourceName), templateId, (int) frameWidth, (int) frameHeight, (int) frameWidth, (int) frameHeight).execute();
            } else if (PermissionHelper.shouldShowRationale(this, PermissionHelper.PermissionType.MEDIA)) {
                PermissionDialogs.showPermissionDialog(getResources().getString(R.string.renderer_media_permission_message), this, PermissionHelper.PermissionType.MEDIA, permissionLauncher);
                pendingExport = true;
            } else {
                PermissionHelper.requestPermission(permissionLauncher, PermissionHelper.PermissionType.MEDIA);
            }
        } else if (id == R.id.play_pause_button) {
            // The play button replays the animation from the start, and the restart callback then
            // rewinds the audio.
            textureView.restartAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen removes the status bar, so the display metrics read below match the area that
        // is really usable.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_renderer);
        getSupportActionBar().hide();
        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        // At density 3, 105 dp is 315 px, so a 1920 px tall display leaves 1605 px for the
        // preview.
        screenHeight = metrics.heightPixels - DisplayUtils.dpToPx(this, 105);

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0.
        boolean isGLSupported = (info.reqGlEsVersion >= 0x20000);

        // The loading dialog is built before the GL check because loadTemplateView and the
        // renderer callbacks all show or update it.
        progressDialog = new LoadingDialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(true);
        progressDialog.setContentView(R.layout.renderer_loading_dialog);

        if (isGLSupported) {
            textureView = (GLTextureView) findViewById(R.id.gl_texture_view);
            containerLayout = (RelativeLayout) findViewById(R.id.container_layout);

            animationOneLayout = (RelativeLayout) findViewById(R.id.tab_animation_one);
            animationTwoLayout = (RelativeLayout) findViewById(R.id.tab_animation_two);
            animationThreeLayout = (RelativeLayout) findViewById(R.id.tab_animation_three);

            tabSettingsLayout = (RelativeLayout) findViewById(R.id.tab_settings);
            tabAudioLayout = (RelativeLayout) findViewById(R.id.tab_audio);
            panelLayout = (RelativeLayout) findViewById(R.id.panel_layout);

            muteButton = (Button) findViewById(R.id.button_mute);
            playPauseButton = (ImageButton) findViewById(R.id.play_pause_button);

            templateId = getIntent().getIntExtra("templateId", 0);
            showWatermark = getIntent().getBooleanExtra("showWatermark", true);

            // isRawFile defaults to true; the same audioResId extra carries either a raw resource
            // name or a URI string.
            if (getIntent().getBooleanExtra("isRawFile", true)) {
                audioResourceName = getIntent().getStringExtra("audioResId");
                // MediaPlayer.create returns null when the audio can't be prepared, which is why
                // every later use of mediaPlayer is checked for null.
                mediaPlayer = MediaPlayer.create(context, GlResourceCleaner.getResourceId(this, "raw", audioResourceName));
            } else {
                audioPath = getIntent().getStringExtra("audioResId");
                mediaPlayer = MediaPlayer.create(context, Uri.parse(audioPath));
            }

            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
            }

            // The close button of the instructions dialog sets this preference; until then the
            // dialog is shown each time and loadTemplateView runs from its dismiss listener.
            if (preferences.getBoolean("betaInstruction", false)) {
                loadTemplateView();
            } else {
                showInstructionsDialog();
            }

            // performClick runs onClick, so the tab highlight and the view's style both match the
            // field; with its initial value of 2, tab two is chosen.
            if (animationType == 1) {
                findViewById(R.id.tab_animation_one).performClick();
            } else if (animationType == 2) {
                findViewById(R.id.tab_animation_two).performClick();
            } else if (animationType == 3) {
                findViewById(R.id.tab_animation_three).performClick();
            }

        } else {
            // Devices without OpenGL ES 2.0 can't render the preview, so the activity closes with
            // a message.
            Toast.makeText(this, getResources().getString(R.string.renderer_open_gl_not_supported), Toast.LENGTH_SHORT).show();
            finish();
        }

        // The launcher is registered in onCreate because activity result launchers must be
        // registered before the activity starts; this runs on both branches.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> this.onPermissionsResult(result)
        );
    }

    /**
     * Works out the render and view sizes from the template, attaches the renderer callbacks and
     * starts rendering behind the loading dialog.
     */
    private void loadTemplateView() {
        showProgressDialog();

        DatabaseHandler mDatabase = DatabaseHandler.getInstance(context);
        TemplateInfo template = mDatabase.getTemplate(templateId);
        // The template row is read in full before the database is closed, and only the
        // TemplateInfo object is used after that.
        mDatabase.close();

        int tempW = (int) screenWidth;
        int tempH = (int) screenHeight;
        // A non-empty size is read as "width:height"; an empty size with type Temp_Path takes the
        // image's own size; any other template falls back to the screen size.
        String size = template.getSize();

        if (!"".equals(size)) {
            String tSize[] = size.split(":");
            tempW = Integer.parseInt(tSize[0]);
            tempH = Integer.parseInt(tSize[1]);
        } else if (template.getType().equals("Temp_Path")) {
            File file = new File(template.getPath());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without loading pixels, so even a
            // large image costs almost no memory.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            tempW = bounds.outWidth;
            tempH = bounds.outHeight;
        }

        // Two fits are made: sizeList against the whole preview area for the render frame, and
        // containerSize against an area 50 dp shorter for the view's layout.
        int[] sizeList = DisplayUtils.getFitSize(tempW, tempH, (int) (screenWidth), (int) (screenHeight));
        int[] containerSize = DisplayUtils.getFitSize(tempW, tempH, (int) (screenWidth), (int) (screenHeight) - (int) DisplayUtils.dpToPx(this, 50));

        // Precautionary steps for Even widths/heights
        if (sizeList[0] % 2 != 0) sizeList[0] = sizeList[0] - 1;
        // The frame size is also the export size, and 4:2:0 video encoders need even sizes; 1081
        // becomes 1080, for example.
        if (sizeList[1] % 2 != 0) sizeList[1] = sizeList[1] - 1;

        frameWidth = sizeList[0];
        frameHeight = sizeList[1];

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(containerSize[0], containerSize[1]);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // The view is laid out at the container size, while the renderer draws at the frame size
        // set below.
        textureView.setLayoutParams(params);

        // These callbacks link the renderer's life cycle to the audio player, the play button and
        // the loading dialog.
        textureView.setTextureAnimListener(new GLTextureView.TextureAnimListener() {
            @Override
            public void onAnimationFinished() {
                // When the animation ends, the audio is paused and the play button is shown so the
                // user can replay.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.pause();
                    playPauseButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRestart() {
                if (mediaPlayer != null) {
                    // The audio is rewound and started only if the activity isn't paused; the UI
                    // steps are posted with runOnUiThread so dialogs and views change on the main
                    // thread.
                    if (!paused) {
                        mediaPlayer.seekTo(0);
                        mediaPlayer.start();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        playPauseButton.setVisibility(View.GONE);
                        // If the activity went to the background, the view is paused again at once
                        // and the play button is shown, so nothing runs unseen.
                        if (paused) {
                            textureView.setPaused(true);
                            playPauseButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onSurfaceDestroyed() {
                // onActivityResult reads this flag to skip a restart after the surface has gone.
                animationCompleted = true;
                progressDialog.dismiss();
            }

            @Override
            public void onSurfaceReset() {
                // A reset surface gets a fresh renderer at 30 fps with the current style, frame
                // size and watermark choice, behind the loading dialog.
                showProgressDialog();
                textureView.setFps(30);
                textureView.initRenderer(templateId, animationType, frameWidth, frameHeight, !showWatermark);
                animationCompleted = false;
            }

            @Override
            public void onProgress(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is given as a percentage placed before the wait message, for
                        // example "(40%) ".
                        progressDialog.setLoadingText("(" + progress + "%) " + getResources().getString(R.string.renderer_save_please_wait));
                    }
                });
            }
        });

        // The string handed to onLoaded becomes the message of the feedback dialog and is appended
        // to the email body.
        textureView.setListener(new GLTextureView.TemplateLoadListener() {
            @Override
            public void onLoaded(String imagePath) {
                showErrorDialog(imagePath);
            }
        });

        // The first render start; onSurfaceReset repeats this same call when the surface is reset.
        textureView.initRenderer(templateId, animationType, frameWidth, frameHeight, !showWatermark);
        // A non-opaque view lets the layout behind it show through transparent parts of the frame.
        textureView.setOpaque(false);
        textureView.setVisibility(View.VISIBLE);

        // Toggles volume between 0 and 1 and swaps the icon; muted is applied again to any new
        // player and passed on to the share screen.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (muted) {
                        mediaPlayer.setVolume(1f, 1f);
                        muteButton.setBackgroundResource(R.drawable.renderer_sound_on);
                        muted = false;
                    } else {
                        mediaPlayer.setVolume(0f, 0f);
                        muteButton.setBackgroundResource(R.drawable.renderer_sound_off);
                        muted = true;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 478 is the request code of the feedback email, so coming back from the mail client
        // always closes this activity, whatever its result.
        if (requestCode == 478) {
            finish();
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 598) {
                // Picking audio counts as a return to the foreground, so the next restart plays
                // the new track.
                paused = false;

                boolean isRawFile = data.getBooleanExtra("isRawFile", true);
                String resourcePath = data.getStringExtra("resourcePath");

                // The old player is stopped and released before being replaced, so two players
                // never hold audio at once.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }

                if (isRawFile) {
                    audioPath = null;
                    mediaPlayer = MediaPlayer.create(context, GlResourceCleaner.getResourceId(this, "raw", resourcePath));
                    audioResourceName = resourcePath;
                } else {
                    audioPath = resourcePath;
                    mediaPlayer = MediaPlayer.create(context, Uri.parse(resourcePath));
                }

                if (mediaPlayer != null) {
                    mediaPlayer.setLooping(true);
                    // The new player has its own volume, so the current mute state and icon are
                    // applied to it again.
                    if (!muted) {
                        mediaPlayer.setVolume(1f, 1f);
                        muteButton.setBackgroundResource(R.drawable.renderer_sound_on);
                    } else {
                        mediaPlayer.setVolume(0f, 0f);
                        muteButton.setBackgroundResource(R.drawable.renderer_sound_off);
                    }
                }

                // If the surface is ready and the animation had completed, only the flag is
                // cleared; otherwise the animation restarts so the new track begins with it.
                if (textureView.getSurfaceReady()) {
                    if (animationCompleted) {
                        animationCompleted = false;
                    } else {
                        textureView.restartAnimation();
                    }
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        // Releasing here frees the native player; clearing the field keeps later callbacks from
        // using it.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // paused is set even when nothing is playing; the view is frozen only when audio was
        // playing on a ready surface.
        paused = true;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (textureView != null && textureView.getSurfaceReady()) {
                textureView.setPaused(true);
                playPauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming only clears the flag; the preview stays paused until the user taps the play
        // button.
        paused = false;
    }

    /**
     * Built in onCreate and shared by loadTemplateView, the renderer callbacks and
     * showProgressDialog.
     */
    LoadingDialog progressDialog = null;

    /**
     * Null when no player could be created and after onDestroy; replaced whenever new audio is
     * picked.
     */
    MediaPlayer mediaPlayer;

    private boolean muted = false;
    /**
     * Set when the surface is destroyed, cleared on surface reset and by onActivityResult.
     */
    private boolean animationCompleted = false;

    /**
     * Shows the title and two instruction lines, and starts loading the template once the dialog
     * goes away.
     */
    private void showInstructionsDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.renderer_instructions);

        TextView title = (TextView) dialog.findViewById(R.id.instruction_title);
        title.setText(getString(R.string.renderer_instructions_title));

        TextView body = (TextView) dialog.findViewById(R.id.instruction_message);
        body.setText(getString(R.string.renderer_instruction_one) + "\n" + getString(R.string.renderer_instruction_two));

        ImageView closeButton = (ImageView) dialog.findViewById(R.id.instruction_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes at once, so the dialog won't come back even if the app stops right
                // after.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("betaInstruction", true);
                editor.commit();
                dialog.dismiss();
            }
        });

        dialog.show();
        // The dialog can be cancelled, so a back press also reaches this listener and loads the
        // template, but only the close button saves the preference.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadTemplateView();
            }
        });
    }

    /**
     * Shows a dialog that can't be cancelled; its only button closes it and opens the feedback
     * email with the given message. Any failure while building it is logged.
     */
    private void showErrorDialog(final String message) {
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.renderer_feedback_dialog);

            TextView button = (TextView) dialog.findViewById(R.id.send_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    sendFeedbackEmail(message);
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger().logException(e, "Showing Dialog Exception.");
        }
    }

    /**
     * Builds a mailto URI whose subject and body are URI-encoded and appends the given message to
     * the body.
     */
    private void sendFeedbackEmail(String message) {
        String version = "5.6 57";

        String uriText = "mailto:feedback@mail.example" +
                "?cc=" + "" +
                "&subject=" + Uri.encode(getResources().getString(R.string.renderer_contact_email_header) + " V" + version) +
                "&body=" + Uri.encode(getResources().getString(R.string.renderer_about_us_description)) + "\n\n" + Uri.encode(message);

        Uri uri = Uri.parse(uriText);

        // SENDTO with a mailto URI lists only email apps; if none exists the start throws, and the
        // activity shows a toast and closes.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(uri);
        try {
            // Request code 478 makes onActivityResult close this activity once the mail client
            // returns.
            startActivityForResult(sendIntent, 478);
        } catch (Exception e) {
            new ErrorLogger().logException(e, "ActivityNotFoundException : No email client found");
            Toast.makeText(this, getResources().getString(R.string.renderer_frame_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Resets the text that onProgress may have changed and blocks cancelling while rendering is
     * busy.
     */
    private void showProgressDialog() {
        progressDialog.setLoadingText(getResources().getString(R.string.renderer_animation_busy_message));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Result of the multiple-permission request, handled by onPermissionsResult; registered in
     * onCreate.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;

    /**
     * The result map is ignored and the permission is checked again; if granted the export starts,
     * otherwise the explanation dialog is shown again.
     */
    private void onPermissionsResult(Map<String, Boolean> results) {
        if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.MEDIA)) {
            new VideoExportTask(context, GlResourceCleaner.getResourceId(this, "raw", audioResourceName), templateId, (int) frameWidth, (int) frameHeight, (int) frameWidth, (int) frameHeight).execute();
        } else {
            PermissionDialogs.showPermissionDialog(getResources().getString(R.string.renderer_media_permission_message), this, PermissionHelper.PermissionType.MEDIA, permissionLauncher);
        }
        pendingExport = true;
    }

    private boolean pendingExport = false;

    /**
     * An inner class, so it reads the activity's player, view, audioPath, animationType,
     * showWatermark and muted at the time each step runs.
     */
    public class VideoExportTask extends AsyncTask<String, String, Boolean> {

        private final Context context;
        private final int audioResId;
        private final int templateId;
        private final int width, height;
        private final int previewWidth, previewHeight;

        private String outputPath;
        private ProgressDialog progressDialog;

        public VideoExportTask(Context context, int audioResId, int templateId, int width, int height, int previewWidth, int previewHeight) {
            this.context = context;
            this.audioResId = audioResId;
            this.templateId = templateId;
            this.width = width;
            this.height = height;
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the work starts: a dialog that can't be cancelled
            // blocks input, and a playing preview is paused.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.renderer_video_save_message));
            progressDialog.setCancelable(false);
            progressDialog.show();

            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    if (textureView != null && textureView.getSurfaceReady()) {
                        textureView.setPaused(true);
                        playPauseButton.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorLogger().logException(e, "Exception");
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a worker thread, so the whole export is kept off the main thread.
            return exportVideo(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread with the result of exportVideo.
            onExportFinished(success);
        }

        protected Boolean exportVideo(String... params) {
            boolean success;
            VideoExporter videoExporter = new VideoExporter();

            try {
                // Output goes to a subfolder of the public Movies folder, named by
                // GlResourceCleaner.folderName.
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                File exportsDir = new File(dir, "/" + GlResourceCleaner.folderName);

                if (!exportsDir.exists()) {
                    boolean exportsDirCreated = exportsDir.mkdirs();
                    // A failed mkdirs is only logged; file creation below then fails or throws,
                    // which ends the export.
                    if (!exportsDirCreated) {
                        Log.d("", "Can't create directory to save image.");
                    }
                }
                // The current time in milliseconds makes each file name unique for each export.
                String name = "Video_" + System.currentTimeMillis() + ".mp4";
                outputPath = exportsDir.getPath() + File.separator + name;

                File file = new File(outputPath);
                // A new file that can't be created returns false, which sends onExportFinished
                // down the failure path.
                if (!file.exists()) {
                    boolean fileCreated = file.createNewFile();
                    if (!fileCreated) {
                        return false;
                    }
                }
                // The exporter gets the file URI and the raw resource id both, together with the
                // render size, preview size, style and inverted watermark flag.
                videoExporter.export(audioPath, audioResId, context,
                        width,
                        height,
                        previewWidth,
                        previewHeight,
                        templateId,
                        outputPath, animationType, !showWatermark);
                success = true;
            } catch (Throwable t) {
                new ErrorLogger().logException(t, "Unexpected Exception");
                t.printStackTrace();
                success = false;
            }
            return success;
        }

        protected void onExportFinished(Boolean success) {
            // The dismiss comes first, so the dialog closes on both success and failure.
            progressDialog.dismiss();
            if (success) {
                // The media scanner broadcast makes the new video show up in gallery apps before
                // the share screen opens.
                RendererActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
                Intent intent = new Intent(RendererActivity.this, ShareImageActivity.class);
                intent.putExtra("uri", outputPath);
                intent.putExtra("fromEditor", true);
                intent.putExtra("forImages", false);
                intent.putExtra("isMediaPlayerMuted", muted);
                RendererActivity.this.startActivity(intent);
            } else {
                // Delete the video if export failed
                File file = new File(outputPath);
                // A partial file left by a failed export is removed before the error toast is
                // shown.
                if (file.exists())
                    file.delete();
                Toast.makeText(context, RendererActivity.this.getResources().getString(R.string.renderer_generic_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
