/*
 * Checks that init stores the version in the static VERSION and loads CONFIG from the given
 * folder, writing updatebeacon.toml there first when absent; the asserted values are the defaults.
 */
package com.zalmemex.updatebeacon;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateBeaconTest {

    @Test
    void initSetsVersionAndLoadsDefaultConfig(@TempDir Path dir) {
        UpdateBeacon.init(dir, "2.3.4");

        assertEquals("2.3.4", UpdateBeacon.VERSION);
        assertTrue(Files.exists(dir.resolve("updatebeacon.toml")));
        assertTrue(UpdateBeacon.CONFIG.enabled());
        assertEquals(2, UpdateBeacon.CONFIG.chatPermissionLevel());
        assertEquals(List.of(), UpdateBeacon.CONFIG.ignoredModIds());
    }
}
