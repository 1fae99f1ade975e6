package listeners;

/** Told while a thumb of the range seekbar moves; positions are the thumbs' left edges in the bar's pixels. */
public interface OnRangeSeekbarChangeListener {
    /**
     * The numbers are the selected values. The positions are pixels, not values.
     */
    void valueChanged(Number minValue, Number maxValue, float leftPosX, float rightPosX);

    void positionChanged(float leftPosX, float rightPosX);
}
