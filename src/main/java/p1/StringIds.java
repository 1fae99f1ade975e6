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
    public static final int loadingMessage = R.string.select_template_loading;
    public static final int media_permission_message_2 = R.string.renderer_media_permission_message;
    public static final int open_gl_not_supported = R.string.renderer_open_gl_not_supported;
    public static final int save_please_wait = R.string.renderer_save_please_wait;
    public static final int instructions_title = R.string.renderer_instructions_title;
    public static final int instruction_one = R.string.renderer_instruction_one;
    public static final int instruction_two = R.string.renderer_instruction_two;
    public static final int contact_email_header = R.string.renderer_contact_email_header;
    public static final int about_us_description = R.string.renderer_about_us_description;
    public static final int frame_error = R.string.renderer_frame_error;
    public static final int animation_busy_message = R.string.renderer_animation_busy_message;
    public static final int video_save_message = R.string.renderer_video_save_message;
    public static final int generic_error = R.string.renderer_generic_error;
}
