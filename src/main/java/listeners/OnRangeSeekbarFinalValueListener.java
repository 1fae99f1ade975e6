package listeners;

/** Told the selected range when a thumb drag ends. */
public interface OnRangeSeekbarFinalValueListener {
    /**
     * Unlike valueChanged, only the values are given, with no thumb positions.
     */
    void finalValue(Number minValue, Number maxValue);
}
