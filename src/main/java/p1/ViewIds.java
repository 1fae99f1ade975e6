package p1;

import com.ixlarel.postermaker.R;

/** R values under the names the code reads them by. */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int viewPagerId = R.id.select_template_pager;
    public static final int adContainerId = R.id.select_template_ad_container;
    public static final int tabHostId = R.id.select_template_tabs;
    public static final int backButtonId = R.id.select_template_back;
    public static final int stickerContainerId = R.id.sticker_picker_container;
}
