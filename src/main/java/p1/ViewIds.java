package p1;

import com.ixlarel.postermaker.R;

/** R values under the names the code reads them by. */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int stickerContainerId = R.id.sticker_picker_container;
}
