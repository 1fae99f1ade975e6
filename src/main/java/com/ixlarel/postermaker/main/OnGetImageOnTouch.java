package com.ixlarel.postermaker.main;

/** The host of a picker fragment: told the chosen item's position, its type ("Background") and an extra. */
public interface OnGetImageOnTouch {
    /**
     * PosterActivity turns type and position into a drawable and ignores extra.
     */
    void ongetPosition(int position, String type, String extra);
}
