// Stands in for the game and its mod loader, which no registry here serves: starts the mod as a
// loader's entrypoint would and prints, a line each, what the chat window would show.
package com.zalmemex.updatebeacon;

import com.zalmemex.updatebeacon.core.InstalledMod;
import com.zalmemex.updatebeacon.core.UpdateInfo;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class ExampleHost {

    public static void main(String[] args) {
        UpdateBeacon.init(Path.of(args[0]), "1.0.0");

        UpdateInfo rocks = new UpdateInfo("Rock Sorter", "1.2.0", "1.3.0", "https://example.com/rock-sorter",
                List.of("pebble-lib"));
        UpdateInfo lamps = new UpdateInfo("Lamp Post", "0.4.1", "0.5.0", "https://example.com/lamp-post", List.of());
        List<InstalledMod> installed = List.of(new InstalledMod("rocksorter", "Rock Sorter"),
                new InstalledMod("lamppost", "Lamp Post"));

        show(UpdateBeaconComponents.updateSummary(List.of(rocks, lamps), installed, UpdateBeacon.CONFIG.modPins()));
        show(UpdateBeaconComponents.depWarnings(rocks));
        show(UpdateBeaconComponents.changelogLines("## 1.3.0\nSorts gravel too.\nFaster sorting."));
    }

    private static void show(List<Component> lines) {
        for (Component line : lines) System.out.println(line.getString());
    }
}
