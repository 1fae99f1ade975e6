package base;

/** A page that reloads what it shows when another screen has changed it. */
public interface RefreshableFragment {
    /**
     * Takes no arguments, so the page works out on its own what changed.
     */
    void refreshContent();
}
