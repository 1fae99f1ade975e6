package listener;

import stickermodel.StickerItem;

/** What the sticker picker reports to its host. */
public interface StickerCallback {
    void onStickerSelected(StickerItem sticker);

    /**
     * isImageEncrypted says whether the sticker pictures are stored encrypted.
     */
    void onColorChosen(String colorType, boolean isImageEncrypted);

    void onDismissed(boolean shouldBuy);
}
