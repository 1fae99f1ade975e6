package p1;

import com.ixlarel.postermaker.R;

/** R values under the names the code reads them by. */
public final class DrawableIds {
    private DrawableIds() {
    }
    public static final int icPlay = R.drawable.trimmer_play;
    public static final int icPause = R.drawable.trimmer_pause;

    public static final int wheel1 = R.drawable.wheel1;
    public static final int wheel2 = R.drawable.wheel2;
    public static final int wheel3 = R.drawable.wheel3;
    public static final int wheel4 = R.drawable.wheel4;
    public static final int wheel5 = R.drawable.wheel5;
    public static final int wheel6 = R.drawable.wheel6;
    public static final int wheel7 = R.drawable.wheel7;
    public static final int wheel8 = R.drawable.wheel8;

    public static final int placeholderImage = R.drawable.template_placeholder;
    public static final int tab_select = R.drawable.renderer_tab_select;
    public static final int bottom_tab_all_rounded = R.drawable.renderer_bottom_tab;
    public static final int tab_current_bge = R.drawable.renderer_tab_current;
    public static final int play_button = R.drawable.renderer_sound_on;
    public static final int mute_button = R.drawable.renderer_sound_off;
}
