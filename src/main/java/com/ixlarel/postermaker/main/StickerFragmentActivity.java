/*
 * Hosts a full-screen sticker picker and returns the chosen sticker to the caller as an activity
 * result. onCreate configures the shared StickerPickerConfig with colours, fonts and a font
 * directory taken from the sticker directory. It then initialises the picker in its container with
 * the app's premium status and registers this activity as its callback. A selected sticker is
 * either returned at once or sends the user to PremiumActivity, whose result is passed back to the
 * picker together with the remembered sticker.
 */
package com.ixlarel.postermaker.main;

import stickermodel.StickerItem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;

import l2.BaseActivity;
import l2.GlResourceCleaner;

import com.ixlarel.postermaker.R;

import data.TemplateLoader;

import r2.ErrorLogger;

import stickerpicker.StickerPickerConfig;

import listener.StickerCallback;

public class StickerFragmentActivity extends BaseActivity implements StickerCallback {

    private PosterMakerApplication application = null;
    StickerItem selectedSticker;
    StickerPickerConfig stickerPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File stickerDir = GlResourceCleaner.getStickerDirectory(this, GlResourceCleaner.STICKER_DIR);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sticker_fragment_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getApplication() instanceof PosterMakerApplication) {
            application = (PosterMakerApplication) getApplication();
        }

        stickerPicker = StickerPickerConfig.getInstance();
        stickerPicker.setPrimaryColor(R.color.sticker_color_primary);
        stickerPicker.setTitleColor(R.color.sticker_color_title);
        stickerPicker.setSecondaryColor(R.color.sticker_color_accent);
        stickerPicker.setTextColor(R.color.sticker_color_text);
        stickerPicker.setAccentColor(R.color.sticker_color_accent);
        stickerPicker.setBackgroundColor(R.color.sticker_color_icon);

        stickerPicker.setRegularFont("impact.ttf");
        stickerPicker.setBoldFont("opensens_semi_bold.TTF");
        stickerPicker.setLightFont("opensans_regular.TTF");
        // Fonts are looked up under the sticker directory resolved at the start of onCreate.
        stickerPicker.setFontDirectory(stickerDir.getAbsolutePath());

        try {
            // If init fails for a missing file, the error is only logged and the callback is still
            // registered.
            stickerPicker.init(this, R.id.sticker_picker_container, application != null && application.isPremium());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new ErrorLogger().log(e,"Exception");
        }
        stickerPicker.setCallback(this);
    }

    /**
     * The caller reads each extra through these keys; the activity finishes right after setting
     * RESULT_OK.
     */
    private void returnSticker(String colorType, String drawableName, String stickerPath, boolean isImageEncrypted) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("colorType", colorType);
        returnIntent.putExtra("mDrawableName", drawableName);
        returnIntent.putExtra("stickerPath", stickerPath);
        returnIntent.putExtra("isImageEncrypted", isImageEncrypted);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onColorChosen(String colorType, boolean isImageEncrypted) {
        TemplateLoader.getInstance().applyStickerColor(StickerFragmentActivity.this, colorType, isImageEncrypted);
    }

    @Override
    public void onStickerSelected(StickerItem sticker) {
        // Kept so onActivityResult can hand the same sticker back to the picker after the premium
        // screen.
        selectedSticker = sticker;
        // A sticker flagged "Y", or any sticker when the app reports premium, is returned as
        // "colored" with isImageEncrypted true; every other case opens PremiumActivity without the
        // reward-video dialog.
        if (sticker.getPremiumFlag().equals("Y")) {
            returnSticker("colored", sticker.getDrawableName(), sticker.getStickerPath(), true);
        } else {
            if (application != null && application.isPremium()) {
                returnSticker("colored", sticker.getDrawableName(), sticker.getStickerPath(), true);
            } else {
                Intent intent = new Intent(this, PremiumActivity.class);
                intent.putExtra("showRewardVideoDialog", false);
                startActivityForResult(intent, PremiumActivity.defaultCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the premium request is forwarded, with the premium status read
        // again at that moment.
        if (resultCode == RESULT_OK) {
            if (requestCode == PremiumActivity.defaultCode) {
                stickerPicker.onPremiumResult(selectedSticker, application != null && application.isPremium());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only when the picker allows it; otherwise the press is
        // consumed.
        if (stickerPicker.canClose()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDismissed(boolean shouldBuy) {
        finish();
    }
}
