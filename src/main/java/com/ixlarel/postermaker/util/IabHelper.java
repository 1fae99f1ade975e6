package com.ixlarel.postermaker.util;

/** The in-app billing helper's error types that the screens catch. */
public class IabHelper {
    /** Thrown when a billing call is made while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
    }
}
