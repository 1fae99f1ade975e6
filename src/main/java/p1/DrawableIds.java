package p1;

import com.ixlarel.postermaker.R;

/** R values under the names the code reads them by. */
public final class DrawableIds {
    private DrawableIds() {
    }
    public static final int icPlay = R.drawable.trimmer_play;
    public static final int icPause = R.drawable.trimmer_pause;
}
