/*
 * Builds the chat lines that report available mod updates, pinned mods, missing dependencies and
 * changelog excerpts, without touching game state. updateSummary assembles a header line, then one
 * updateRow per update, then a pinned section made of pinnedRow lines, and each header starts with
 * the gold prefix. depWarnings and changelogLines are separate builders that return an empty list
 * when there is nothing to show, so callers can append their results without checking first.
 */
package com.zalmemex.updatebeacon;

import com.zalmemex.updatebeacon.core.InstalledMod;
import com.zalmemex.updatebeacon.core.UpdateInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Pure builder for all UpdateBeacon chat components.
 *
 * No game state, no side effects — just constructs {@link Component} trees.
 *
 * Visual format:
 * <pre>
 * [UpdateBeacon] 2 updates available:
 *   ▸ [MR] Sodium    0.5.8 -> 0.6.0  [^]
 *   ▸ [MR] Iris      1.7.0 -> 1.7.2  [^]
 * [UpdateBeacon] 1 mod pinned:
 *   ▸ [PIN] Lithium  pinned at 0.11.2
 * </pre>
 */
public final class UpdateBeaconComponents {

    private UpdateBeaconComponents() {}

    public static MutableComponent prefix() {
        return Component.literal("[UpdateBeacon]").withStyle(ChatFormatting.GOLD);
    }

    /**
     * Each piece is its own literal so it keeps its own colour, and the trailing "[^]" opens the
     * project page on click. URI.create throws IllegalArgumentException when projectUrl is not a
     * valid URI, so a bad URL aborts the whole row.
     */
    public static MutableComponent updateRow(UpdateInfo u) {
        MutableComponent row = Component.empty()
                .append(Component.literal("  ▸ ").withStyle(ChatFormatting.DARK_AQUA))
                .append(Component.literal("[MR] ").withStyle(ChatFormatting.GREEN))
                .append(Component.literal(u.displayName()).withStyle(ChatFormatting.WHITE))
                .append(Component.literal("  " + u.currentVersion()).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(u.latestVersion() + "  ").withStyle(ChatFormatting.GREEN))
                .append(Component.literal("[^]").withStyle(
                        s -> s.withColor(ChatFormatting.AQUA)
                                .withUnderlined(true)
                                .withClickEvent(new ClickEvent.OpenUrl(URI.create(u.projectUrl())))));

        // The red "[!]" only flags that dependencies are unsatisfied; depWarnings lists their
        // names.
        if (!u.unsatisfiedDeps().isEmpty()) {
            row = row.append(Component.literal("  [!]").withStyle(ChatFormatting.RED));
        }
        return row;
    }

    public static MutableComponent pinnedRow(InstalledMod mod, String pinnedVersion) {
        return Component.empty()
                .append(Component.literal("  ▸ ").withStyle(ChatFormatting.DARK_AQUA))
                .append(Component.literal("[PIN] ").withStyle(ChatFormatting.AQUA))
                .append(Component.literal(mod.displayName()).withStyle(ChatFormatting.WHITE))
                .append(Component.literal("  pinned at ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(pinnedVersion).withStyle(ChatFormatting.GRAY));
    }

    /** Simple summary — no pins section. */
    public static List<Component> updateSummary(List<UpdateInfo> updates) {
        // Passing an empty installed list and empty pins means the pinned section below is never
        // added.
        return updateSummary(updates, List.of(), Map.of());
    }

    /**
     * Full summary including update rows and pinned mod rows.
     */
    public static List<Component> updateSummary(
            List<UpdateInfo> updates,
            List<InstalledMod> installed,
            Map<String, String> pins) {

        List<Component> lines = new ArrayList<>();

        // With no updates the line reads "All mods are up to date." whether or not pins exist, so
        // the first and last branches give the same text; only a non-empty update list gets the
        // counted header and rows.
        if (updates.isEmpty() && pins.isEmpty()) {
            lines.add(prefix().append(Component.literal(" All mods are up to date.").withStyle(ChatFormatting.GREEN)));
        } else if (!updates.isEmpty()) {
            // The plural "s" is dropped only for exactly one: 1 gives "1 update available:", 3
            // gives "3 updates available:".
            int n = updates.size();
            lines.add(prefix().append(Component.literal(" " + n + " update" + (n == 1 ? "" : "s") + " available:")
                    .withStyle(ChatFormatting.YELLOW)));
            for (UpdateInfo u : updates) {
                lines.add(updateRow(u));
            }
        } else {
            lines.add(prefix().append(Component.literal(" All mods are up to date.").withStyle(ChatFormatting.GREEN)));
        }

        // The header counts every pin entry, but rows are written only for installed mods whose
        // modId has a pin, in installed-list order. For example, 2 pins with one installed match
        // give "2 mods pinned:" and a single row.
        if (!pins.isEmpty() && !installed.isEmpty()) {
            lines.add(prefix().append(Component.literal(" " + pins.size() + " mod" + (pins.size() == 1 ? "" : "s") + " pinned:")
                    .withStyle(ChatFormatting.AQUA)));
            for (InstalledMod mod : installed) {
                String pv = pins.get(mod.modId());
                if (pv != null) lines.add(pinnedRow(mod, pv));
            }
        }

        return lines;
    }

    public static List<Component> depWarnings(UpdateInfo u) {
        if (u.unsatisfiedDeps().isEmpty()) return List.of();
        List<Component> lines = new ArrayList<>();
        lines.add(Component.empty()
                .append(Component.literal("  [!] Missing deps: ").withStyle(ChatFormatting.RED))
                .append(Component.literal(String.join(", ", u.unsatisfiedDeps()))
                        .withStyle(ChatFormatting.YELLOW)));
        return lines;
    }

    public static List<Component> changelogLines(String changelog) {
        if (changelog == null || changelog.isBlank()) return List.of();
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal("  Changelog:").withStyle(ChatFormatting.DARK_GRAY));
        int shown = 0;
        for (String raw : changelog.split("\n")) {
            String line = raw.strip();
            // Skipped lines are blank lines, "##" headings, "===" underlines and lines that start
            // with "<" and contain ">".
            if (line.isEmpty() || line.startsWith("##") || line.startsWith("===")
                    || (line.startsWith("<") && line.contains(">"))) continue;
            // A line longer than 80 characters is cut to 77 plus "...", so a 100-character line
            // shows as exactly 80 characters.
            String display = line.length() > 80 ? line.substring(0, 77) + "..." : line;
            lines.add(Component.literal("    " + display).withStyle(ChatFormatting.GRAY));
            // After the fifth shown line a dimmed "..." is added and the loop stops, even if no
            // further lines would have been shown.
            if (++shown >= 5) {
                lines.add(Component.literal("    ...").withStyle(ChatFormatting.DARK_GRAY));
                break;
            }
        }
        return lines;
    }
}
