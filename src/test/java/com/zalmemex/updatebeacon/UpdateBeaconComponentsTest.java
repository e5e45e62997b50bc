/*
 * Checks the chat lines UpdateBeaconComponents builds for update summaries, dependency warnings
 * and changelogs by their visible text, plus one link's click event.
 */
package com.zalmemex.updatebeacon;

import static org.junit.jupiter.api.Assertions.*;

import com.zalmemex.updatebeacon.core.InstalledMod;
import com.zalmemex.updatebeacon.core.UpdateInfo;

import java.net.URI;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class UpdateBeaconComponentsTest {

    /**
     * Two missing dependencies put the [!] marker on Rock Sorter's row and both names in its
     * warning.
     */
    private static final UpdateInfo ROCKS = new UpdateInfo("Rock Sorter", "1.2.0", "1.3.0",
            "https://example.com/rocks", List.of("pebble-lib", "stone-api"));
    private static final UpdateInfo LAMPS = new UpdateInfo("Lamp Post", "0.4.1", "0.5.0",
            "https://example.com/lamps", List.of());

    private static List<String> text(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void summaryListsUpdatesThenPinsInInstalledOrder() {
        List<InstalledMod> installed = List.of(new InstalledMod("zeta", "Zeta"), new InstalledMod("alpha", "Alpha"),
                new InstalledMod("lamps", "Lamp Post"));
        // gone is pinned but not installed: the heading counts all three pins, yet only installed
        // mods get a row, in installed order, so Zeta precedes Alpha.
        List<Component> lines = UpdateBeaconComponents.updateSummary(List.of(ROCKS, LAMPS), installed,
                Map.of("alpha", "2.0", "zeta", "1.0", "gone", "3.0"));

        assertEquals(List.of(
                "[UpdateBeacon] 2 updates available:",
                "  ▸ [MR] Rock Sorter  1.2.0 -> 1.3.0  [^]  [!]",
                "  ▸ [MR] Lamp Post  0.4.1 -> 0.5.0  [^]",
                "[UpdateBeacon] 3 mods pinned:",
                "  ▸ [PIN] Zeta  pinned at 1.0",
                "  ▸ [PIN] Alpha  pinned at 2.0"), text(lines));
        // The Lamp Post row's seventh sibling is the [^] marker that opens the project page.
        Component link = lines.get(2).getSiblings().get(6);
        assertEquals("[^]", link.getString());
        assertEquals(new ClickEvent.OpenUrl(URI.create("https://example.com/lamps")), link.getStyle().getClickEvent());
    }

    @Test
    void summaryHeadingForOneOrNone() {
        assertEquals("[UpdateBeacon] 1 update available:", UpdateBeaconComponents.updateSummary(List.of(LAMPS)).get(0).getString());
        // An empty list gives one line and no rows.
        assertEquals(List.of("[UpdateBeacon] All mods are up to date."), text(UpdateBeaconComponents.updateSummary(List.of())));
    }

    @Test
    void depWarningsNameMissingDependencies() {
        assertEquals(List.of("  [!] Missing deps: pebble-lib, stone-api"), text(UpdateBeaconComponents.depWarnings(ROCKS)));
        assertEquals(List.of(), UpdateBeaconComponents.depWarnings(LAMPS));
    }

    @Test
    void changelogIsCleanedAndCapped() {
        // The heading, blank line, === and <div> lines are dropped; 100 x's become 77 plus ..., 80
        // characters; after five kept lines, a lone ... replaces the rest.
        String log = "## 1.3.0\n\n===\n<div>\n" + "x".repeat(100) + "\none\ntwo\nthree\nfour\nfive\n";
        assertEquals(List.of("  Changelog:", "    " + "x".repeat(77) + "...", "    one", "    two", "    three",
                "    four", "    ..."), text(UpdateBeaconComponents.changelogLines(log)));
        // Whitespace-only text yields no lines, not even the heading.
        assertEquals(List.of(), UpdateBeaconComponents.changelogLines("  \n"));
    }
}
