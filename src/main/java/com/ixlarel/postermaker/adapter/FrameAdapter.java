/*
 * Shows one picker type's drawables in a grid. It counts them once at construction by probing the
 * names type_1, type_2 and so on until a lookup fails, and it dims the items that stored
 * preferences mark as locked.
 */
package com.ixlarel.postermaker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import l2.GlResourceCleaner;
import r2.DisplayUtils;

/**
 * The grid of one picker type: the drawables named after it, "background_1", "background_2", ...
 * Items locked by FragmentBackgrounds (9-14 until rated, 15 on until bought) are dimmed; the
 * fragment makes a new adapter when that changes.
 */
public class FrameAdapter extends BaseAdapter {
    private final Context context;
    private final String type;
    private final int count;

    public FrameAdapter(Context context, String type) {
        this.context = context;
        // type must be set before the loop, because getItem builds each name from it.
        this.type = type;
        // Stops at the first missing name: for "Background" with background_1 to background_20
        // present, count is 20, and a gap at background_5 hides every later drawable.
        int n = 0;
        while (GlResourceCleaner.getResourceId(context, "drawable", getItem(n)) != 0) n++;
        count = n;
    }

    @Override
    public int getCount() {
        return count;
    }

    /** The drawable name of the item. */
    @Override
    public String getItem(int position) {
        return drawableName(type, position);
    }

    public static String drawableName(String type, int position) {
        // Positions are 0-based and names 1-based, so position 0 is "background_1".
        return type.toLowerCase() + "_" + (position + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView != null ? (ImageView) convertView : new ImageView(context);
        int size = Math.round(DisplayUtils.dpToPx(context, 56));
        image.setLayoutParams(new AbsListView.LayoutParams(size, size));
        image.setImageResource(GlResourceCleaner.getResourceId(context, "drawable", getItem(position)));
        SharedPreferences prefs = context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        // Positions 9 to 14 (drawables _10 to _15) stay locked until rating123 is stored;
        // positions 15 on (_16 on) stay locked until purchase is stored.
        boolean locked = (position > 8 && position < 15 && prefs.getString("rating123", null) == null)
                || (position > 14 && prefs.getString("purchase", null) == null);
        // Alpha is set both ways because a recycled view keeps the previous item's alpha.
        image.setAlpha(locked ? 0.4f : 1f);
        return image;
    }
}
