/*
 * Tests the config file handling and the option setter. When orevein.json is missing, load writes
 * it from the defaults snapshot. Keys the file lacks keep their default values, and save followed
 * by reload round-trips edited values. Both loader twins must expose a static apply(config, key,
 * value) with the same accept rules, and the checks run against each twin in turn.
 */
package com.jaldara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config file rules, and the option rules of both ConfigOptions twins. */
class OreVeinConfigTest {
    @Test
    void missingFileIsWrittenWithTheDefaults(@TempDir Path dir) throws Exception {
        // The written file is compared as exact text with toJsonSnapshot(DEFAULTS), so any change
        // to the snapshot format shows up here.
        OreVeinConfig cfg = OreVeinConfig.load(dir);
        assertEquals(OreVeinConfig.toJsonSnapshot(OreVeinConfig.DEFAULTS), Files.readString(dir.resolve("orevein.json")));
        assertEquals(64, cfg.maxVeinSizeOres);
        assertFalse(cfg.hardModeEnabled);
    }

    @Test
    void missingKeysKeepTheirDefaultsAndSaveWritesBack(@TempDir Path dir) throws Exception {
        // The file sets only two keys, so every other field, such as tunnel1x2UnlockXP and
        // tagWhitelist, must fall back to its default.
        Files.writeString(dir.resolve("orevein.json"), "{\"maxVeinSizeOres\": 7, \"blockWhitelist\": [\"minecraft:stone\"]}");
        OreVeinConfig cfg = OreVeinConfig.load(dir);
        assertEquals(7, cfg.maxVeinSizeOres);
        assertEquals(500, cfg.tunnel1x2UnlockXP);
        assertTrue(cfg.tagWhitelist.isEmpty());
        cfg.tagWhitelist.add("minecraft:logs");
        cfg.save();
        OreVeinConfig again = OreVeinConfig.reload(dir);
        assertEquals(7, again.maxVeinSizeOres);
        assertEquals("minecraft:logs", again.tagWhitelist.get(0));
        // Loading 7 into one instance must not have changed the shared DEFAULTS object.
        assertEquals(64, OreVeinConfig.DEFAULTS.maxVeinSizeOres);
    }

    @Test
    void optionValuesAreCheckedAndClamped() throws Exception {
        // Each twin is found by class name and invoked statically with a null receiver, so apply
        // must be public and static in both.
        for (String twin : new String[] { "fabric", "neoforge" }) {
            var apply = Class.forName("com.jaldara.ConfigOptions_" + twin)
                    .getMethod("apply", OreVeinConfig.class, String.class, String.class);
            OreVeinConfig cfg = new OreVeinConfig();
            // A misspelled boolean is rejected rather than being read as false.
            assertEquals(false, apply.invoke(null, cfg, "enforceToolTiers", "falsee"));
            assertEquals(true, apply.invoke(null, cfg, "enforceToolTiers", "false"));
            // The value is trimmed, and 150 is accepted but clamped to 100. Sending "100" again
            // then returns false, so the return value is not simply whether the text parsed.
            assertEquals(true, apply.invoke(null, cfg, "hardModeBatPoisonChance", " 150 "));
            assertEquals(100, cfg.hardModeBatPoisonChance);
            assertEquals(false, apply.invoke(null, cfg, "hardModeBatPoisonChance", "100"));
            // A number too large for an int is rejected rather than clamped, and an unknown key is
            // rejected too.
            assertEquals(false, apply.invoke(null, cfg, "maxVeinSizeOres", "99999999999"));
            assertEquals(false, apply.invoke(null, cfg, "noSuchKey", "1"));
        }
    }
}
