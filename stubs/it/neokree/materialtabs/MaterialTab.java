// Stands in for the MaterialTabs library's MaterialTab (it.neokree:MaterialTabs, JCenter only): a
// text tab that reports taps to its listener; the selected tab is drawn opaque, the others faded.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MaterialTab {
    private final TextView text;
    private MaterialTabListener listener;
    private int position;
    private boolean active;

    /**
     * hasIcon is ignored, so this is always a text tab, where the library makes an icon tab when
     * it is true.
     */
    public MaterialTab(Context context, boolean hasIcon) {
        text = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        text.setPadding(padding, 0, padding, 0);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setOnClickListener(v -> {
            if (listener == null) return;
            if (active) listener.onTabReselected(this);
            else listener.onTabSelected(this);
        });
    }

    public MaterialTab setText(CharSequence title) {
        text.setText(title);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View getView() {
        return text;
    }

    public void activateTab() {
        active = true;
        text.setAlpha(1f);
    }

    public void disableTab() {
        active = false;
        text.setAlpha(0.6f);
    }
}
