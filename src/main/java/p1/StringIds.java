package p1;

import com.ixlarel.postermaker.R;

/** R values under the names the code reads them by. */
public final class StringIds {
    private StringIds() {
    }

    public static final int rateUrl = R.string.rate_url;
    public static final int shareTitle = R.string.share_title;
    public static final int shareMessage = R.string.share_message;
    public static final int shareChooserTitle = R.string.share_chooser_title;
    public static final int feedbackEmail = R.string.feedback_email;
    public static final int appName = R.string.app_name;
    public static final int feedbackBody = R.string.feedback_body;
    public static final int developerId = R.string.developer_id;
}
