package stickermodel;

/** A sticker the picker offers: its premium flag ("Y" free for everyone, "N" premium), drawable and picture path. */
public class StickerItem {
    /**
     * Compared only with "Y". Any other value, not just "N", gets the pro label in the picker.
     */
    private final String premiumFlag;
    private final String drawableName;
    private final String stickerPath;

    public StickerItem(String premiumFlag, String drawableName, String stickerPath) {
        this.premiumFlag = premiumFlag;
        this.drawableName = drawableName;
        this.stickerPath = stickerPath;
    }

    public String getPremiumFlag() {
        return premiumFlag;
    }

    public String getDrawableName() {
        return drawableName;
    }

    public String getStickerPath() {
        return stickerPath;
    }
}
