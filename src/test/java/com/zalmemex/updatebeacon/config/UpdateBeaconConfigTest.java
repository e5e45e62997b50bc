/*
 * Runs UpdateBeaconConfig against a real updatebeacon.toml in a temporary folder. Loading parses
 * each section and the webhook tables, keeps defaults for what it cannot read and writes a default
 * file when none exists; the save methods rewrite the ignore list, [mod_pins] or [mod_policy] in
 * place or append them, leaving other sections as they were.
 */
package com.zalmemex.updatebeacon.config;

import static org.junit.jupiter.api.Assertions.*;

import com.zalmemex.updatebeacon.config.UpdateBeaconConfig.WebhookTarget;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateBeaconConfigTest {

    /**
     * JUnit gives each test a fresh empty folder, so no file carries over.
     */
    @TempDir Path dir;

    private Path file() { return dir.resolve("updatebeacon.toml"); }

    @Test
    void loadReadsEverySection() throws IOException {
        // Besides one value per key, it holds a non-numeric permission level, a webhook without
        // format and one with an empty url.
        Files.writeString(file(), """
                [general]
                enabled = false
                check_on_startup = false
                check_interval_minutes = 30
                [ignore]
                mod_ids = ["a", "b"]
                quiet_when_no_updates = false
                [console]
                enabled = false
                [chat]
                enabled = false
                ops_only = false
                permission_level = many
                [[webhooks]]
                url = "https://example.com/one"
                [[webhooks]]
                url = ""
                format = "generic_json"
                [[webhooks]]
                url = "https://example.com/two"
                format = "generic_json"
                [downloads]
                auto_download = true
                auto_apply = true
                backup = false
                allowed_mod_ids = ["c"]
                apply_countdown_seconds = 60
                [mod_policy]
                lithium = "beta"
                [mod_pins]
                iris = "1.7.0"
                """);
        UpdateBeaconConfig c = UpdateBeaconConfig.load(dir);

        assertFalse(c.enabled());
        assertFalse(c.checkOnStartup());
        assertEquals(30, c.checkIntervalMinutes());
        assertEquals(List.of("a", "b"), c.ignoredModIds());
        assertFalse(c.quietWhenNoUpdates());
        assertFalse(c.consoleEnabled());
        assertFalse(c.chatEnabled());
        assertFalse(c.chatOpsOnly());
        // many is not a number, so the default 2 stays.
        assertEquals(2, c.chatPermissionLevel());
        // The empty-url webhook is dropped and the one without format gets discord_embed.
        assertEquals(List.of(new WebhookTarget("https://example.com/one", "discord_embed"),
                new WebhookTarget("https://example.com/two", "generic_json")), c.webhooks());
        assertTrue(c.autoDownload());
        assertTrue(c.autoApply());
        assertFalse(c.downloadBackup());
        assertEquals(List.of("c"), c.downloadAllowedModIds());
        assertEquals(60, c.applyCountdownSeconds());
        assertEquals(Map.of("lithium", "beta"), c.modChannels());
        assertEquals(Map.of("iris", "1.7.0"), c.modPins());
    }

    @Test
    void unclosedHeadersAndArraysKeepDefaults() throws IOException {
        // Every header and the mod_ids array lacks a closing bracket: keys under [general are not
        // applied, [[webhooks adds nothing and mod_ids stays empty, yet the well-formed [chat]
        // after them still applies.
        Files.writeString(file(), "[general\nenabled = false\n[[webhooks\nurl = \"https://example.com/one\"\n"
                + "[ignore]\nmod_ids = [\"a\",\n[chat]\nenabled = false\n");
        UpdateBeaconConfig c = UpdateBeaconConfig.load(dir);

        assertTrue(c.enabled());
        assertEquals(List.of(), c.webhooks());
        assertEquals(List.of(), c.ignoredModIds());
        assertFalse(c.chatEnabled());
    }

    @Test
    void loadWritesDefaultsWhenMissing() throws IOException {
        // The new subfolder does not exist yet; load creates it and writes the default file there.
        UpdateBeaconConfig c = UpdateBeaconConfig.load(dir.resolve("new"));

        assertTrue(Files.readString(dir.resolve("new/updatebeacon.toml")).contains("apply_countdown_seconds = 300"));
        assertTrue(c.enabled());
        assertEquals(300, c.applyCountdownSeconds());
        assertEquals(List.of(), c.webhooks());
    }

    @Test
    void ignoreListSavesAndLoadsBack() {
        UpdateBeaconConfig c = UpdateBeaconConfig.load(dir);
        c.addIgnoredMod("alpha");
        // The second add of alpha is ignored, so it is saved once.
        c.addIgnoredMod("alpha");
        c.addIgnoredMod("beta");
        c.saveIgnoreList(dir);
        assertEquals(List.of("alpha", "beta"), UpdateBeaconConfig.load(dir).ignoredModIds());

        c.removeIgnoredMod("alpha");
        c.saveIgnoreList(dir);
        // A second save replaces the stored list rather than merging with it.
        assertEquals(List.of("beta"), UpdateBeaconConfig.load(dir).ignoredModIds());
    }

    @Test
    void ignoreListSavedWhenFileIsMissing() throws IOException {
        UpdateBeaconConfig c = UpdateBeaconConfig.load(dir);
        // Deleting the file after loading shows saveIgnoreList writes the list even when the file
        // is gone.
        Files.delete(file());
        c.addIgnoredMod("alpha");
        c.saveIgnoreList(dir);

        assertEquals(List.of("alpha"), UpdateBeaconConfig.load(dir).ignoredModIds());
    }

    @Test
    void pinsAndChannelsReplaceTheirSections() throws IOException {
        UpdateBeaconConfig c = UpdateBeaconConfig.load(dir);
        // A webhook table appended after the defaults must survive the later section rewrites.
        Files.writeString(file(), "[[webhooks]]\nurl = \"https://example.com/one\"\n", StandardOpenOption.APPEND);
        c.pinMod("iris", "1.7.0");
        c.pinMod("sodium", "0.5.8");
        // Unpinning sodium before the save leaves only iris in [mod_pins], and clearing sodium
        // below leaves lithium alone in [mod_policy].
        c.unpinMod("sodium");
        c.savePins(dir);
        c.setModChannel("lithium", "beta");
        c.setModChannel("sodium", "alpha");
        c.clearModChannel("sodium");
        c.saveModChannels(dir);

        UpdateBeaconConfig back = UpdateBeaconConfig.load(dir);
        assertEquals(Map.of("iris", "1.7.0"), back.modPins());
        assertEquals(Map.of("lithium", "beta"), back.modChannels());
        assertEquals(List.of(new WebhookTarget("https://example.com/one", "discord_embed")), back.webhooks());
        String text = Files.readString(file());
        // Rewriting [mod_policy] leaves no # lithium line behind, so the whole section body is
        // replaced.
        assertFalse(text.contains("# lithium"));
        // The sections keep their file order, [mod_policy] before [mod_pins] with a blank line
        // between, although pins were saved first.
        assertTrue(text.contains("[mod_policy]\nlithium = \"beta\"\n\n[mod_pins]\niris = \"1.7.0\"\n"));
    }

    @Test
    void missingSectionsAreAppended() throws IOException {
        // No trailing newline and no pin or policy section, so each save must append its own.
        Files.writeString(file(), "[general]\nenabled = false");
        UpdateBeaconConfig c = UpdateBeaconConfig.load(dir);
        c.pinMod("iris", "1.7.0");
        c.savePins(dir);
        c.setModChannel("lithium", "beta");
        c.saveModChannels(dir);

        UpdateBeaconConfig back = UpdateBeaconConfig.load(dir);
        assertFalse(back.enabled());
        assertEquals(Map.of("iris", "1.7.0"), back.modPins());
        assertEquals(Map.of("lithium", "beta"), back.modChannels());
        // Sections are appended in save order, each after a blank line, and the missing newline
        // after enabled = false is supplied first.
        assertEquals("[general]\nenabled = false\n\n[mod_pins]\niris = \"1.7.0\"\n\n[mod_policy]\nlithium = \"beta\"\n",
                Files.readString(file()));
    }
}
