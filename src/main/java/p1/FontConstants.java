package p1;

import com.ixlarel.postermaker.R;

/** The sticker picker's colours (colour resources) under the names the code reads them by. */
public final class FontConstants {
    private FontConstants() {
    }

    public static final int COLOR_PRIMARY = R.color.sticker_color_primary;
    public static final int COLOR_TITLE = R.color.sticker_color_title;
    public static final int COLOR_ACCENT = R.color.sticker_color_accent;
    public static final int COLOR_TEXT = R.color.sticker_color_text;
    public static final int COLOR_ICON = R.color.sticker_color_icon;
}
