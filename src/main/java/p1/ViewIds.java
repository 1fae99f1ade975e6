package p1;

import com.ixlarel.postermaker.R;

/** R values under the names the code reads them by. */
public final class ViewIds {
    private ViewIds() {
    }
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

    public static final int stickerContainerId = R.id.sticker_picker_container;
}
