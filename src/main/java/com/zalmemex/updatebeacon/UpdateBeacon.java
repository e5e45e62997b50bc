package com.zalmemex.updatebeacon;

import com.zalmemex.updatebeacon.config.UpdateBeaconConfig;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateBeacon {
    public static final String MOD_ID = "updatebeacon";
    /**
     * Not final, so it can be assigned at runtime; it reads "unknown" until then.
     */
    public static String VERSION = "unknown";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static UpdateBeaconConfig CONFIG;

    /** Called by the loader's entrypoint with the game's config folder and the mod's version. */
    public static void init(Path configDir, String version) {
        VERSION = version;
        CONFIG = UpdateBeaconConfig.load(configDir);
        LOGGER.info("UpdateBeacon {} loaded", VERSION);
    }
}
