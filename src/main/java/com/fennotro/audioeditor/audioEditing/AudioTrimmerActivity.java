/*
 * Lets the user choose a start and end time, in seconds, for an audio item passed in the launching
 * intent, preview that selection, and send the range back. onCreate reads AudioInfo and audioPos,
 * creates a MediaPlayer and configures the range seekbar, whose listeners keep the time labels,
 * the cursor view and cropStart/cropEnd in step with the thumbs. The play button toggles playback
 * from cropStart, while a Handler runnable polls every 100 ms to advance the cursor and pauses at
 * the selected maximum. OK returns cropStartTime, cropEndTime and audioPos with RESULT_OK, and
 * onDestroy releases the player and the handler.
 */
package com.fennotro.audioeditor.audioEditing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennotro.audioeditor.rangeBar.widgets.BubbleThumbRangeSeekbar;

import common.AudioInfo;
import com.ixlarel.postermaker.R;
import r2.ErrorLogger;
import listeners.OnRangeSeekbarChangeListener;
import listeners.OnRangeSeekbarFinalValueListener;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AudioTrimmerActivity extends Activity implements View.OnClickListener {

    /**
     * Parcelable read from the "audioInfo" extra; it supplies the path, title, duration and
     * initial start and end, all handled as seconds.
     */
    private AudioInfo audioInfo;
    private MediaPlayer mediaPlayer;

    private TextView titleView, cancelButton, okButton, playButton, durationView, remainingTimeView, currentTimeView, leftTimeView, rightTimeView;
    private BubbleThumbRangeSeekbar rangeSeekbar;
    View cursorView;

    private String filePath;
    private File audioFile;
    /**
     * Copied unchanged from the intent into the result so the caller can tell which item was
     * trimmed.
     */
    private int audioPos = 0;

    /**
     * Changed only when a thumb is released (finalValue); playback always starts from cropStart.
     */
    private int cropStart, cropEnd;
    /**
     * Toggle flag: startPlayback pauses instead of playing when it is set, so one button both
     * starts and stops.
     */
    private boolean isPlaying = false;

    /**
     * Created in onCreate on the UI thread; the runnable reposts itself here every 100 ms until
     * the selection end is reached.
     */
    private Handler playbackHandler;
    private Runnable playbackRunnable;

    /**
     * The play icon and isPlaying are reset in every case, but the pause, the removal of ticks and
     * the cursor snap back to the left thumb happen only while the player is actually playing.
     */
    private synchronized void pausePlayback(){
        playButton.setBackgroundResource(R.drawable.trimmer_play);
        if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentTimeView.setVisibility(View.INVISIBLE);
            playbackHandler.removeCallbacks(playbackRunnable);
            positionCursor(cursorView,rangeSeekbar.getLeftThumbRect().left);
        }
        isPlaying = false;
    }

    private synchronized void startPlayback(final int startSeconds){
        Log.i("startPosition" , "" + startSeconds);

        if (isPlaying) {
            pausePlayback();
            return;
        }

        if (mediaPlayer == null) return;

        try{
            isPlaying = true;

            currentTimeView.setVisibility(View.VISIBLE);
            currentTimeView.setText(formatTime(startSeconds));

            // seekTo takes milliseconds, so 12 seconds becomes 12000.
            mediaPlayer.seekTo(startSeconds*1000);
            mediaPlayer.start();

            // Removing the earlier runnable keeps two loops from moving the cursor twice per tick.
            playbackHandler.removeCallbacks(playbackRunnable);
            playbackRunnable = new Runnable() {
                @Override
                public void run() {
                    // toSeconds truncates, so 12,900 ms counts as second 12.
                    final long positionSeconds = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition());
                    final int currentSeconds = (int) positionSeconds;

                    // Outside the selected range the label and cursor are left as they are.
                    if (currentSeconds<startSeconds || currentSeconds>rangeSeekbar.getSelectedMaxValue().intValue()){}
                    else {
                        currentTimeView.setText(formatTime(currentSeconds));

                        // advance the cursor by one 100 ms tick's share of the bar width
                        float cursorStep = ((rangeSeekbar.getWidth() - cursorView.getWidth()/2f) / audioInfo.getDuration())/10f;
                        Log.i("viewPosition", ""+cursorStep);

                        cursorView.setX(cursorView.getX()+cursorStep);
                    }

                    Log.i("currentPosition", ""+positionSeconds);
                    Log.i("currentPosition1", ""+mediaPlayer.getCurrentPosition());
                    Log.i("currentPosition2", ""+rangeSeekbar.getSelectedMaxValue().intValue()*1000);
                    Log.i("currentPosition3", ""+Math.round((float) mediaPlayer.getCurrentPosition() /1000));

                    // This check rounds instead of truncating: with a maximum of 30, 29,500 ms
                    // rounds to 30 and pauses, while 29,400 ms keeps ticking.
                    if (Math.round((float) mediaPlayer.getCurrentPosition() /1000)>=rangeSeekbar.getSelectedMaxValue().intValue()){
                        if (isPlaying)
                            pausePlayback();
                    } else {
                        playbackHandler.postDelayed(this, 100);
                    }
                }
            };
            playbackHandler.postDelayed(playbackRunnable, 100);
        } catch (Exception ex){
            ex.printStackTrace();
            ErrorLogger.log(ex,"Exception");
        }
    }

    /**
     * x is a thumb's left edge; adding half the thumb width gives its centre, and subtracting half
     * the view width centres the view on it.
     */
    private void positionCursor(View view, float x){
        view.setX(x + rangeSeekbar.getLeftThumbRect().width() / 2f - view.getWidth()/2);
    }

    /**
     * Drops the audio references, releases the player and clears the handler; Errors are caught as
     * well as Exceptions, so a failure here is logged instead of thrown out of onDestroy.
     */
    public void releaseResources() {
        try {
            audioFile = null;
            audioInfo = null;

            mediaPlayer.release();
            mediaPlayer = null;

            playbackHandler.removeCallbacks(playbackRunnable);
            // Passing null removes every pending callback and message on this handler, not just
            // the playback runnable.
            playbackHandler.removeCallbacksAndMessages(null);
            playbackHandler = null;

            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception | Error e) {
            e.printStackTrace();
            ErrorLogger.log(e,"Exception | Error");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.trimmer_enter, R.anim.trimmer_exit);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton){
            if (isPlaying) pausePlayback();

            finish();
            overridePendingTransition(R.anim.trimmer_enter, R.anim.trimmer_exit);
        } else if (v == playButton){
            // The icon is set before startPlayback, which calls pausePlayback when already playing
            // and so restores the play icon itself.
            if (!isPlaying) playButton.setBackgroundResource(R.drawable.trimmer_pause);
            else  playButton.setBackgroundResource(R.drawable.trimmer_play);

            startPlayback(cropStart);
        } else if (v == okButton){
            if (isPlaying) pausePlayback();

            // The result is read straight from the thumbs, so it reflects their current positions
            // even if finalValue has not fired.
            int mAudioStartTime = rangeSeekbar.getSelectedMinValue().intValue();
            int mAudioEndTime = rangeSeekbar.getSelectedMaxValue().intValue();

            Intent intent = new Intent();
            intent.putExtra("cropStartTime", mAudioStartTime);
            intent.putExtra("cropEndTime", mAudioEndTime);
            intent.putExtra("audioPos", audioPos);
            setResult(RESULT_OK, intent);

            finish();
            overridePendingTransition(R.anim.trimmer_enter, R.anim.trimmer_exit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_audio_trimmer);

        titleView = (TextView) findViewById(R.id.titleText);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        okButton = (TextView) findViewById(R.id.okButton);
        playButton = (TextView) findViewById(R.id.playButton);
        durationView = (TextView) findViewById(R.id.durationText);
        remainingTimeView = (TextView) findViewById(R.id.selectedDurationText);
        currentTimeView = (TextView) findViewById(R.id.currentTimeText);
        rangeSeekbar = (BubbleThumbRangeSeekbar) findViewById(R.id.rangeSeekbar);
        leftTimeView = (TextView) findViewById(R.id.leftTimeText);
        rightTimeView = (TextView) findViewById(R.id.rightTimeText);
        cursorView = findViewById(R.id.cursorView);

        playbackHandler = new Handler();

        Intent intent = getIntent();
        audioInfo = (AudioInfo) intent.getParcelableExtra("audioInfo");
        filePath = audioInfo.getPath();
        audioPos = intent.getIntExtra("audioPos",0);

        // MediaPlayer.create returns a prepared player, or null on failure, which the null check
        // in startPlayback guards.
        mediaPlayer = MediaPlayer.create(AudioTrimmerActivity.this, Uri.parse(audioInfo.getPath()));

        cropStart = audioInfo.getStartTime();
        cropEnd = audioInfo.getEndTime();

        titleView.setText(audioInfo.getTitle());

        String durationText = " ("+formatTime(audioInfo.getDuration())+")";
        durationView.setText(durationText);

        // Values are whole seconds, with the maximum at the duration and the thumbs starting at
        // the item's stored start and end; apply is called last, after every setter.
        rangeSeekbar.setMaxValue(audioInfo.getDuration());
        rangeSeekbar.setSteps(1);
        rangeSeekbar.setGap(1);
        rangeSeekbar.setBarHighlightColor(Color.CYAN);
        rangeSeekbar.setBarColor(Color.DKGRAY);
        rangeSeekbar.setMinStartValue(audioInfo.getStartTime());
        rangeSeekbar.setMaxStartValue(audioInfo.getEndTime());
        rangeSeekbar.setTotalDuration(audioInfo.getDuration());
        rangeSeekbar.setCornerRadius(1);
        rangeSeekbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        rangeSeekbar.apply();

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // Fires while a thumb is dragged and only updates the views; cropStart and cropEnd are
        // left alone until release.
        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue, float leftPosX, float rightPosX) {

                int start = minValue.intValue();
                int end = maxValue.intValue();

                String leftTime = formatTime(start);
                String rightTime = formatTime(end);
                // Example: start 65 and end 190 give a selected length of 125, shown as 00:02:05.
                String remainingTime = formatTime(end-start);

                leftTimeView.setText(leftTime);
                rightTimeView.setText(rightTime);
                remainingTimeView.setText(remainingTime);

                leftTimeView.setX(leftPosX);
                rightTimeView.setX(rightPosX);
                positionCursor(cursorView,leftPosX);
            }

            @Override
            public void positionChanged(float leftPosX, float rightPosX) {
                leftTimeView.setX(leftPosX);
                rightTimeView.setX(rightPosX);
                positionCursor(cursorView,leftPosX);
            }
        });

        // Commits the range on release and stops playback, because a running loop still holds the
        // old start it was given.
        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {

                int start = minValue.intValue();
                int end = maxValue.intValue();

                String leftTime = formatTime(start);
                String rightTime = formatTime(end);

                leftTimeView.setText(leftTime);
                rightTimeView.setText(rightTime);

                cropStart = start;
                cropEnd = end;

                if (isPlaying) pausePlayback();

                // This also clears a runnable that is still queued when isPlaying is already
                // false.
                if (playbackHandler!=null && playbackRunnable!=null)
                    playbackHandler.removeCallbacks(playbackRunnable);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the player is freed once the activity is torn down.
        releaseResources();
    }

    /**
     * Example: 3725 seconds gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, which
     * prints as "01:02:05".
     */
    public String formatTime(int seconds) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.SECONDS.toHours(seconds),
                TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.SECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1));
    }
}
