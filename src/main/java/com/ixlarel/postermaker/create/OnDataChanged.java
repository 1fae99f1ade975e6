package com.ixlarel.postermaker.create;

/** Told when the stored templates it shows have changed. */
public interface OnDataChanged {
    /**
     * Implementers read the stored templates again here, because none are passed in.
     */
    void updateAdapter();
}
