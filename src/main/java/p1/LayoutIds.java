package p1;

import com.ixlarel.postermaker.R;

/** R values under the names the code reads them by. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int activity_renderer = R.layout.activity_renderer;
    public static final int loading_dialog_layout = R.layout.renderer_loading_dialog;
    public static final int animation_instructions = R.layout.renderer_instructions;
    public static final int beta_feedback_dialog = R.layout.renderer_feedback_dialog;
    public static final int activityAudioTrimmer = R.layout.activity_audio_trimmer;

    public static final int selectTemplateLayout = R.layout.activity_select_template;
    public static final int stickerLayout = R.layout.sticker_fragment_activity;
}
