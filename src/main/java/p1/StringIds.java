package p1;

import com.ixlarel.postermaker.R;

/** R values under the names the code reads them by. */
public final class StringIds {
    private StringIds() {
    }

    public static final int loadingMessage = R.string.select_template_loading;
}
