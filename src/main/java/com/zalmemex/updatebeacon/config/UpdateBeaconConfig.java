/*
 * Holds the update-checker settings read from updatebeacon.toml in the given config folder, using
 * a small line-based reader that understands [section] headers, [[webhooks]] blocks, key = value
 * pairs and one-line string arrays. load writes the default file when none exists; otherwise it
 * parses the file into fields that start at the same defaults, so any key not found keeps its
 * default. The ignore list, pins and per-mod channels can change at runtime. Each mutator swaps in
 * a fresh copy of its collection, and a matching save method then rewrites only that part of the
 * file, leaving the rest of the text as it was.
 */
package com.zalmemex.updatebeacon.config;

import com.zalmemex.updatebeacon.UpdateBeacon;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class UpdateBeaconConfig {

    /**
     * One notification target; format is the raw string from the file, or "discord_embed" when the
     * block gives none.
     */
    public record WebhookTarget(String url, String format) {}

    private boolean enabled = true;
    private boolean checkOnStartup = true;
    private int checkIntervalMinutes = 0;
    private List<String> ignoredModIds = new ArrayList<>();
    private boolean quietWhenNoUpdates = true;
    private boolean consoleEnabled = true;
    private boolean chatEnabled = true;
    private boolean chatOpsOnly = true;
    /**
     * The default of 2 is also the fallback when permission_level is not an integer.
     */
    private int chatPermissionLevel = 2;
    private List<WebhookTarget> webhooks = new ArrayList<>();

    private boolean autoDownload = false;
    private boolean autoApply = false;
    private boolean downloadBackup = true;
    private List<String> downloadAllowedModIds = new ArrayList<>();
    private int applyCountdownSeconds = 300;
    /**
     * Linked maps keep insertion order, so saving writes entries back in the order they were read
     * or added.
     */
    private Map<String, String> modChannels = new LinkedHashMap<>();
    private Map<String, String> modPins = new LinkedHashMap<>();

    /**
     * A missing file is created from the default text, and the built-in defaults are returned
     * without parsing it. A read failure is only logged, which also leaves every default in place.
     */
    public static UpdateBeaconConfig load(Path configDir) {
        Path file = configDir.resolve("updatebeacon.toml");
        UpdateBeaconConfig cfg = new UpdateBeaconConfig();

        if (!Files.exists(file)) {
            cfg.writeDefault(file);
            return cfg;
        }

        try {
            String content = Files.readString(file);
            cfg.parse(content);
        } catch (IOException e) {
            UpdateBeacon.LOGGER.warn("Could not read updatebeacon.toml, using defaults: {}", e.getMessage());
        }

        return cfg;
    }

    private void parse(String toml) {
        // section holds the current header name. Keys seen before any header fall under "", which
        // matches no case below, so they are ignored.
        String section = "";
        boolean inWebhookArray = false;
        // wUrl and wFormat buffer the current [[webhooks]] block. The block is added only when the
        // next header or the end of input closes it, and only if its url is non-blank.
        String wUrl = null, wFormat = "discord_embed";

        for (String raw : toml.split("\n")) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;

            // This check must come before the single-bracket case, since "[[" also starts with
            // "["; the new header flushes the previous webhook block.
            if (line.startsWith("[[")) {
                if (inWebhookArray && wUrl != null && !wUrl.isBlank())
                    webhooks.add(new WebhookTarget(wUrl, wFormat));
                // A header without "]]" opens an unknown section, so its keys keep their defaults.
                int end = line.indexOf("]]");
                String arrSection = end < 0 ? "" : line.substring(2, end).trim();
                // Only "webhooks" turns on block mode. Any other [[name]] becomes an ordinary
                // section name, and its keys are matched below as if under [name].
                inWebhookArray = arrSection.equals("webhooks");
                wUrl = null; wFormat = "discord_embed";
                section = arrSection;
                continue;
            }
            if (line.startsWith("[")) {
                if (inWebhookArray && wUrl != null && !wUrl.isBlank()) {
                    webhooks.add(new WebhookTarget(wUrl, wFormat));
                    wUrl = null;
                }
                inWebhookArray = false;
                int end = line.indexOf(']');
                section = end < 0 ? "" : line.substring(1, end).trim();
                continue;
            }

            // The key is everything before the first "=", so a value may itself contain "=". Text
            // after a value, such as a trailing "# note", is not removed and stays part of the
            // value.
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String key = line.substring(0, eq).strip();
            String val = line.substring(eq + 1).strip();

            if (inWebhookArray) {
                switch (key) {
                    case "url"    -> wUrl    = stripQuotes(val);
                    case "format" -> wFormat = stripQuotes(val);
                }
                continue;
            }

            // In these two sections every key is taken as a mod id, whatever its name; a repeated
            // key keeps its last value.
            if (section.equals("mod_policy")) {
                modChannels.put(key, stripQuotes(val));
                continue;
            }
            if (section.equals("mod_pins")) {
                modPins.put(key, stripQuotes(val));
                continue;
            }

            // Lookup uses "section.key", e.g. "chat.permission_level"; combinations not listed
            // fall through the switch and change nothing.
            switch (section + "." + key) {
                case "general.enabled"                    -> enabled              = parseBool(val);
                case "general.check_on_startup"           -> checkOnStartup       = parseBool(val);
                case "general.check_interval_minutes"     -> checkIntervalMinutes = parseInt(val, 0);
                case "ignore.mod_ids"                     -> ignoredModIds        = parseStringList(val);
                case "ignore.quiet_when_no_updates"       -> quietWhenNoUpdates   = parseBool(val);
                case "console.enabled"                    -> consoleEnabled       = parseBool(val);
                case "chat.enabled"                       -> chatEnabled          = parseBool(val);
                case "chat.ops_only"                      -> chatOpsOnly          = parseBool(val);
                case "chat.permission_level"              -> chatPermissionLevel  = parseInt(val, 2);
                case "downloads.auto_download"            -> autoDownload         = parseBool(val);
                case "downloads.auto_apply"               -> autoApply            = parseBool(val);
                case "downloads.backup"                   -> downloadBackup       = parseBool(val);
                case "downloads.allowed_mod_ids"          -> downloadAllowedModIds = parseStringList(val);
                case "downloads.apply_countdown_seconds"  -> applyCountdownSeconds = parseInt(val, 300);
            }
        }

        // Flushes a [[webhooks]] block that runs to the end of the file, because no later header
        // closed it.
        if (inWebhookArray && wUrl != null && !wUrl.isBlank())
            webhooks.add(new WebhookTarget(wUrl, wFormat));
    }

    private void writeDefault(Path file) {
        // [mod_pins] is the last section in this text, so saving pins on a default file replaces
        // everything from its header to the end of the file.
        String content = """
                [general]
                enabled = true
                check_on_startup = true
                check_interval_minutes = 0

                [ignore]
                mod_ids = []
                quiet_when_no_updates = true

                [console]
                enabled = true

                [chat]
                enabled = true
                ops_only = true
                permission_level = 2

                # Add one [[webhooks]] block per target. Supported formats: discord_embed, generic_json
                # [[webhooks]]
                # url = ""
                # format = "discord_embed"

                [downloads]
                auto_download = false
                auto_apply = false
                backup = true
                allowed_mod_ids = []
                apply_countdown_seconds = 300

                # Per-mod update channel: "release", "beta", or "alpha"
                [mod_policy]
                # lithium = "beta"

                # Pin a mod to prevent update notifications. Use /updatebeacon pin <modid>
                [mod_pins]
                """;
        // A failure here is only logged and leaves no file, so the next load writes the defaults
        // again.
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        } catch (IOException e) {
            UpdateBeacon.LOGGER.warn("Could not write default updatebeacon.toml: {}", e.getMessage());
        }
    }

    /**
     * Does nothing for an id already present. Otherwise the list is copied before adding, so a
     * list obtained earlier from ignoredModIds() keeps its old contents.
     */
    public void addIgnoredMod(String modId) {
        if (!ignoredModIds.contains(modId)) {
            ignoredModIds = new ArrayList<>(ignoredModIds);
            ignoredModIds.add(modId);
        }
    }

    /**
     * The list is copied even when the id is absent; List.remove(Object) drops only the first
     * match.
     */
    public void removeIgnoredMod(String modId) {
        ignoredModIds = new ArrayList<>(ignoredModIds);
        ignoredModIds.remove(modId);
    }

    public void saveIgnoreList(Path configDir) {
        Path file = configDir.resolve("updatebeacon.toml");
        try {
            if (!Files.exists(file)) writeDefault(file);
            String content = Files.readString(file);
            String newValue = "[" +
                    ignoredModIds.stream().map(v -> "\"" + v + "\"").collect(Collectors.joining(", ")) +
                    "]";
            // Replaces only the first uncommented line whose whole key equals mod_ids, in any
            // section, so allowed_mod_ids does not match. With ids a and b the line becomes
            // mod_ids = ["a", "b"]. If no such line exists, the file is written back unchanged.
            content = replaceKeyLine(content, "mod_ids", "mod_ids = " + newValue);
            Files.writeString(file, content);
        } catch (IOException e) {
            UpdateBeacon.LOGGER.warn("Could not persist ignore list: {}", e.getMessage());
        }
    }

    public void pinMod(String modId, String version) {
        modPins = new LinkedHashMap<>(modPins);
        modPins.put(modId, version);
    }

    public void unpinMod(String modId) {
        modPins = new LinkedHashMap<>(modPins);
        modPins.remove(modId);
    }

    public void savePins(Path configDir) {
        saveMapSection(configDir, "mod_pins", modPins);
    }

    public void setModChannel(String modId, String channel) {
        modChannels = new LinkedHashMap<>(modChannels);
        modChannels.put(modId, channel);
    }

    public void clearModChannel(String modId) {
        modChannels = new LinkedHashMap<>(modChannels);
        modChannels.remove(modId);
    }

    public void saveModChannels(Path configDir) {
        saveMapSection(configDir, "mod_policy", modChannels);
    }

    /**
     * Creates the default file first if it is missing. On an I/O error the failure is only logged,
     * and the in-memory values keep the change.
     */
    private void saveMapSection(Path configDir, String sectionName, Map<String, String> entries) {
        Path file = configDir.resolve("updatebeacon.toml");
        try {
            if (!Files.exists(file)) writeDefault(file);
            String content = Files.readString(file);
            content = replaceOrAddMapSection(content, sectionName, entries);
            Files.writeString(file, content);
        } catch (IOException e) {
            UpdateBeacon.LOGGER.warn("Could not persist [{}]: {}", sectionName, e.getMessage());
        }
    }

    /**
     * Replace a named map-style section, or append it if missing.
     *
     * Line-based: the section runs from its header up to the next header, or to the end of the
     * file if it is the last one.
     */
    private String replaceOrAddMapSection(String content, String sectionName, Map<String, String> entries) {
        String header = "[" + sectionName + "]";
        // Every value is written in double quotes, which stripQuotes removes on the next parse;
        // for example, a pin becomes sodium = "0.5.8". An empty map writes just the header.
        StringBuilder newBlock = new StringBuilder(header).append("\n");
        for (Map.Entry<String, String> e : entries.entrySet()) {
            newBlock.append(e.getKey()).append(" = \"").append(e.getValue()).append("\"\n");
        }

        // The limit of -1 keeps trailing empty strings, so a final newline survives the rebuild
        // below.
        String[] lines = content.split("\n", -1);
        int secLine = -1;
        int nextSecLine = lines.length;
        // The section ends at the next header, "[[" array headers included.
        for (int i = 0; i < lines.length; i++) {
            String s = lines[i].strip();
            // Lines are compared after stripping, so an indented header still matches. nextSecLine
            // stays at lines.length when the section is the last one.
            if (s.equals(header)) {
                secLine = i;
            } else if (secLine >= 0 && s.startsWith("[")) {
                nextSecLine = i;
                break;
            }
        }

        if (secLine < 0) {
            // Section missing entirely — append a fresh one. Blank-line ensures a clean boundary.
            return content + (content.endsWith("\n") ? "\n" : "\n\n") + newBlock;
        }

        // The replaced range runs from the header up to, but not including, the next header, so
        // comment and blank lines in between are dropped too. On the default file, saving
        // mod_policy removes the commented example and the comment line above [mod_pins].
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < secLine; i++) result.append(lines[i]).append('\n');
        result.append(newBlock);
        // The new block already ends in a newline; adding one more leaves a blank line before the
        // next header. When the section was last, nothing follows the new block.
        if (nextSecLine < lines.length) {
            result.append('\n');
            for (int i = nextSecLine; i < lines.length; i++) {
                result.append(lines[i]);
                if (i < lines.length - 1) result.append('\n');
            }
        }
        return result.toString();
    }

    private String replaceKeyLine(String content, String key, String replacement) {
        // The limit of -1 keeps the trailing empty line, so the join below preserves a final
        // newline.
        String[] lines = content.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String stripped = lines[i].strip();
            if (stripped.startsWith("#")) continue;
            int eq = stripped.indexOf('=');
            if (eq < 0) continue;
            if (stripped.substring(0, eq).strip().equals(key)) {
                lines[i] = replacement;
                break;
            }
        }
        return String.join("\n", lines);
    }

    /**
     * Only "true" in any letter case gives true; "yes", "1" or a typo all read as false.
     */
    private boolean parseBool(String val) { return "true".equalsIgnoreCase(val.strip()); }

    /**
     * Returns def for anything Integer.parseInt rejects, e.g. "5m" or a number outside the int
     * range.
     */
    private int parseInt(String val, int def) {
        try { return Integer.parseInt(val.strip()); } catch (NumberFormatException e) { return def; }
    }

    /**
     * Removes one pair of surrounding double quotes only; single-quoted or unquoted text comes
     * back stripped but otherwise unchanged.
     */
    private String stripQuotes(String val) {
        String v = val.strip();
        if (v.startsWith("\"") && v.endsWith("\"")) return v.substring(1, v.length() - 1);
        return v;
    }

    /**
     * Arrays must sit on one line, and a value not starting with "[" or with no "]" gives an empty
     * list. Items are split at every comma and empty items are dropped, so "[]" gives an empty list.
     */
    private List<String> parseStringList(String val) {
        List<String> list = new ArrayList<>();
        String v = val.strip();
        if (!v.startsWith("[") || v.lastIndexOf(']') < 0) return list;
        v = v.substring(1, v.lastIndexOf(']'));
        // For example, ["a", "b", ] gives a and b, and the empty trailing item is dropped.
        for (String part : v.split(",")) {
            String s = stripQuotes(part.strip());
            if (!s.isEmpty()) list.add(s);
        }
        return list;
    }

    public boolean enabled()              { return enabled; }
    public boolean checkOnStartup()       { return checkOnStartup; }
    public int     checkIntervalMinutes() { return checkIntervalMinutes; }
    /**
     * Getters hand out the live collections. The mutators replace them rather than edit them, so a
     * caller holding an older reference still sees the state from before the change.
     */
    public List<String> ignoredModIds()   { return ignoredModIds; }
    public boolean quietWhenNoUpdates()   { return quietWhenNoUpdates; }
    public boolean consoleEnabled()       { return consoleEnabled; }
    public boolean chatEnabled()          { return chatEnabled; }
    public boolean chatOpsOnly()          { return chatOpsOnly; }
    public int     chatPermissionLevel()  { return chatPermissionLevel; }
    public List<WebhookTarget> webhooks() { return webhooks; }
    public boolean autoDownload()         { return autoDownload; }
    public boolean autoApply()            { return autoApply; }
    public boolean downloadBackup()       { return downloadBackup; }
    public List<String> downloadAllowedModIds() { return downloadAllowedModIds; }
    public int applyCountdownSeconds()    { return applyCountdownSeconds; }
    public Map<String, String> modChannels() { return modChannels; }
    public Map<String, String> modPins()  { return modPins; }
}
