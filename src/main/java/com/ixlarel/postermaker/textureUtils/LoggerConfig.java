package com.ixlarel.postermaker.textureUtils;

public class LoggerConfig {


    /**
     * Compile-time constant; false turns off logging wherever code checks it.
     */
    public static final boolean ON = false;

}
