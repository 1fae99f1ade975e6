package com.ixlarel.postermaker.main;

/** The categories the server lists and those in the database, for marking them all bought. */
public class DynamicBillingCheck {
    /**
     * Shared static arrays, empty until filled; every reader sees the same instance.
     */
    public static CategoryInfo[] serverCatArr = new CategoryInfo[0];
    public static CategoryInfo[] dbCatArr = new CategoryInfo[0];
}
