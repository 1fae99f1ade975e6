package com.ixlarel.postermaker.create;

/** Whether the server's category list has been read into DynamicBillingCheck. */
public class NetworkQueryHelper {
    /**
     * Starts false in every process. Nothing in this class sets it.
     */
    public static boolean isResultLoaded;
}
