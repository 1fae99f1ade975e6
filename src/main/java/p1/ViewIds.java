package p1;

import com.ixlarel.postermaker.R;

/** R values under the names the code reads them by. */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int gl_texture_view = R.id.gl_texture_view;
    public static final int container_layout = R.id.container_layout;
    public static final int tab_animation_one = R.id.tab_animation_one;
    public static final int tab_animation_two = R.id.tab_animation_two;
    public static final int tab_animation_three = R.id.tab_animation_three;
    public static final int tab_settings = R.id.tab_settings;
    public static final int tab_audio = R.id.tab_audio;
    public static final int panel_layout = R.id.panel_layout;
    public static final int button_mute = R.id.button_mute;
    public static final int play_pause_button = R.id.play_pause_button;
    public static final int back = R.id.back;
    public static final int button_done = R.id.button_done;
    public static final int button_save = R.id.button_save;
    public static final int instruction_title = R.id.instruction_title;
    public static final int instruction_message = R.id.instruction_message;
    public static final int instruction_close_button = R.id.instruction_close_button;
    public static final int send_button = R.id.send_button;
    public static final int titleText = R.id.titleText;
    public static final int cancelButton = R.id.cancelButton;
    public static final int okButton = R.id.okButton;
    public static final int playButton = R.id.playButton;
    public static final int durationText = R.id.durationText;
    public static final int selectedDurationText = R.id.selectedDurationText;
    public static final int currentTimeText = R.id.currentTimeText;
    public static final int rangeSeekbar = R.id.rangeSeekbar;
    public static final int leftTimeText = R.id.leftTimeText;
    public static final int rightTimeText = R.id.rightTimeText;
    public static final int cursorView = R.id.cursorView;

    public static final int viewPagerId = R.id.select_template_pager;
    public static final int adContainerId = R.id.select_template_ad_container;
    public static final int tabHostId = R.id.select_template_tabs;
    public static final int backButtonId = R.id.select_template_back;
    public static final int stickerContainerId = R.id.sticker_picker_container;
}
