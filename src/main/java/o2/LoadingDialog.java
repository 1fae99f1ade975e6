package o2;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixlarel.postermaker.R;

/** A dialog showing a progress text; its owner sets the content view (layout renderer_loading_dialog). */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Call only after the content view holding R.id.loading_text is set. Before that, findViewById
     * finds nothing.
     */
    public void setLoadingText(String text) {
        ((TextView) findViewById(R.id.loading_text)).setText(text);
    }
}
