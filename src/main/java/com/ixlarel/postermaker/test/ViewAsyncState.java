package com.ixlarel.postermaker.test;

/**
 * Lifecycle states for an asynchronous view task; DETACHEDFROMWINDOW is separate from CANCELLED.
 */
public enum ViewAsyncState {
    INITIALIZED,
    ISRUNNING,
    CANCELLED,
    COMPLETE,
    DETACHEDFROMWINDOW
}
