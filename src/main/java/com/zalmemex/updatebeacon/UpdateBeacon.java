package com.zalmemex.updatebeacon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateBeacon {
    public static final String MOD_ID = "updatebeacon";
    /**
     * Not final, so it can be assigned at runtime; it reads "unknown" until then.
     */
    public static String VERSION = "unknown";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
}
