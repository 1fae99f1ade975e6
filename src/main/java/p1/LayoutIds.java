package p1;

import com.ixlarel.postermaker.R;

/** R values under the names the code reads them by. */
public final class LayoutIds {
    private LayoutIds() {
    }
    public static final int activityAudioTrimmer = R.layout.activity_audio_trimmer;

    public static final int stickerLayout = R.layout.sticker_fragment_activity;
}
