/*
 * Builds the sticker picker's views in code inside a host container and sends taps to the
 * StickerCallback that was set. The setters store colour resource ids, font file names and the
 * font directory on the shared instance. init must run after them, since it resolves those ids and
 * reads the fonts. init also keeps the colour options view, which canClose hides on back, and
 * onPremiumResult replays a chosen sticker once the user is premium.
 */
package stickerpicker;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixlarel.postermaker.R;

import java.io.File;
import java.io.FileNotFoundException;

import l2.GlResourceCleaner;
import listener.StickerCallback;
import stickermodel.StickerItem;

/**
 * The app's sticker picker: shows the stickers of R.array.sticker_picker_items in a container, in
 * the colours (colour resources) and fonts (file names in the font directory) set, and reports the
 * user's choices to its StickerCallback.
 */
public class StickerPickerConfig {
    private static StickerPickerConfig instance;
    /**
     * These are colour resource ids, not colour values, because each one goes through
     * ContextCompat.getColor. An id left at 0 makes that lookup throw Resources.NotFoundException.
     */
    private int primaryColor, titleColor, secondaryColor, textColor, accentColor, backgroundColor;
    /**
     * These are file names resolved against fontDirectory when init runs.
     */
    private String regularFont, boldFont, lightFont, fontDirectory;
    private StickerCallback callback;
    private View colorOptions;

    public static StickerPickerConfig getInstance() {
        if (instance == null) {
            instance = new StickerPickerConfig();
        }
        return instance;
    }

    public void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setSecondaryColor(int color) {
        secondaryColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setRegularFont(String name) {
        regularFont = name;
    }

    public void setBoldFont(String name) {
        boldFont = name;
    }

    public void setLightFont(String name) {
        lightFont = name;
    }

    public void setFontDirectory(String path) {
        fontDirectory = path;
    }

    public void setCallback(StickerCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the picker in the container: a header (title, colour choices, close) and the stickers,
     * premium ones marked for a user who is not premium. The fonts are read first; a missing one
     * throws and nothing is shown.
     */
    public void init(Activity activity, int containerId, boolean isPremium) throws FileNotFoundException {
        // Clearing the field first means that if a font read throws, canClose sees no options and
        // lets the host close.
        colorOptions = null;
        // All fonts are read before any view is built, so a missing file throws before the
        // container is touched.
        Typeface regular = font(regularFont), bold = font(boldFont), light = font(lightFont);
        LinearLayout picker = new LinearLayout(activity);
        picker.setOrientation(LinearLayout.VERTICAL);
        picker.setBackgroundColor(ContextCompat.getColor(activity, backgroundColor));

        LinearLayout header = new LinearLayout(activity);
        header.setBackgroundColor(ContextCompat.getColor(activity, primaryColor));
        // A zero width with weight 1 lets the title take the spare width, which pushes the colour
        // and close labels to the right.
        header.addView(label(activity, activity.getString(R.string.sticker_picker_title), bold, titleColor), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        header.addView(label(activity, activity.getString(R.string.sticker_picker_colour), regular, accentColor));
        // Child indexes 1 and 2 are the colour and close labels in the order they were added.
        // Reordering the addView calls means changing these indexes.
        header.getChildAt(1).setOnClickListener(v -> colorOptions.setVisibility(View.VISIBLE));
        header.addView(label(activity, activity.getString(R.string.sticker_picker_close), regular, titleColor));
        // The callback field is read at tap time, so setCallback must have been called before any
        // tap.
        header.getChildAt(2).setOnClickListener(v -> callback.onDismissed(false));
        picker.addView(header);

        LinearLayout options = new LinearLayout(activity);
        options.setBackgroundColor(ContextCompat.getColor(activity, secondaryColor));
        // The options stay hidden until the colour label is tapped.
        options.setVisibility(View.GONE);
        for (String colorType : activity.getResources().getStringArray(R.array.sticker_picker_color_types)) {
            TextView option = label(activity, colorType, regular, textColor);
            // The stickers are drawables, which the app ships encrypted.
            option.setOnClickListener(v -> {
                options.setVisibility(View.GONE);
                // Picking a colour hides the options and reports it with encryption always true.
                callback.onColorChosen(colorType, true);
            });
            options.addView(option);
        }
        picker.addView(options);

        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(3);
        for (String item : activity.getResources().getStringArray(R.array.sticker_picker_items)) {
            String[] flagAndName = item.split(":");
            StickerItem sticker = new StickerItem(flagAndName[0], flagAndName[1],
                    "android.resource://" + activity.getPackageName() + "/drawable/" + flagAndName[1]);
            // The pro text shows only when the flag is not "Y" and the user is not premium, so
            // "N:star" is marked for a free user and blank for a premium one. A tap still reports
            // the sticker either way.
            TextView cell = label(activity, "Y".equals(flagAndName[0]) || isPremium ? "" : activity.getString(R.string.sticker_picker_pro), light, textColor);
            cell.setGravity(Gravity.CENTER);
            // The drawable sits above the text. An unknown name gives id 0, which draws nothing
            // there.
            cell.setCompoundDrawablesWithIntrinsicBounds(0, GlResourceCleaner.getResourceId(activity, "drawable", flagAndName[1]), 0, 0);
            cell.setOnClickListener(v -> callback.onStickerSelected(sticker));
            // A zero width with column weight 1 splits the grid's width equally across its 3
            // columns.
            GridLayout.LayoutParams cellSize = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            cellSize.width = 0;
            grid.addView(cell, cellSize);
        }
        picker.addView(grid);

        ViewGroup container = activity.findViewById(containerId);
        // Any earlier picker in the container is removed, so init can be called again to rebuild
        // it.
        container.removeAllViews();
        container.addView(picker);
        // This is assigned only after the views are attached, so a failed init leaves it null.
        colorOptions = options;
    }

    /** After the premium screen: a user who is premium now gets the sticker they chose. */
    public void onPremiumResult(StickerItem sticker, boolean isPremium) {
        // Nothing is reported when the user is still not premium or no sticker was held.
        if (isPremium && sticker != null) {
            callback.onStickerSelected(sticker);
        }
    }

    /** Back closes the colour choices first when they are open; only then may the host close. */
    public boolean canClose() {
        // When init has not run or failed, the field is null and the host may close.
        if (colorOptions == null || colorOptions.getVisibility() != View.VISIBLE) {
            return true;
        }
        colorOptions.setVisibility(View.GONE);
        return false;
    }

    private Typeface font(String name) throws FileNotFoundException {
        File file = new File(fontDirectory, name);
        // A missing path or a directory both fail this check and throw with the full path.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return Typeface.createFromFile(file);
    }

    private static TextView label(Activity activity, String text, Typeface typeface, int color) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTypeface(typeface);
        label.setTextColor(ContextCompat.getColor(activity, color));
        // The padding is in raw pixels, not dp, so it looks smaller on denser screens.
        label.setPadding(24, 24, 24, 24);
        return label;
    }
}
