package p1;

import com.ixlarel.postermaker.R;

/** R values under the names the code reads them by. */
public final class AnimIds {
    private AnimIds() {
    }
    public static final int enterAnim = R.anim.trimmer_enter;
    public static final int exitAnim = R.anim.trimmer_exit;
}
