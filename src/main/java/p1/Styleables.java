package p1;

import com.ixlarel.postermaker.R;

/** The app's styleable ids, named as the views read them. */
public final class Styleables {
    public static final int[] MaxHeightLayout = R.styleable.MaxHeightLayout;
    public static final int MaxHeightLayout_heightRatio = R.styleable.MaxHeightLayout_heightRatio;
    public static final int MaxHeightLayout_maxHeight = R.styleable.MaxHeightLayout_maxHeight;

    private Styleables() {
    }

    public static final int[] CustomSizeThumbView = R.styleable.CustomSizeThumbView;
    public static final int CustomSizeThumbView_fileName = R.styleable.CustomSizeThumbView_fileName;
}
