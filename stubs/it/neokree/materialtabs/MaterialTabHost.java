// Stands in for the MaterialTabs library's tab strip (it.neokree:MaterialTabs, published on JCenter
// only): a scrollable row of the added tabs, the selected one marked, with the members the app calls.
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends HorizontalScrollView {
    private final LinearLayout strip;
    private final List<MaterialTab> tabs = new ArrayList<>();

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setHorizontalScrollBarEnabled(false);
    }

    public void addTab(MaterialTab tab) {
        tab.setPosition(tabs.size());
        tabs.add(tab);
    }

    /** Lays out the added tabs, the first one selected. */
    public void notifyDataSetChanged() {
        strip.removeAllViews();
        for (MaterialTab tab : tabs) {
            strip.addView(tab.getView(), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        if (!tabs.isEmpty()) {
            setSelectedNavigationItem(0);
        }
    }

    public void setSelectedNavigationItem(int position) {
        for (MaterialTab tab : tabs) {
            if (tab.getPosition() == position) tab.activateTab();
            else tab.disableTab();
        }
        scrollTo(tabs.get(position).getView().getLeft(), 0);
    }
}
