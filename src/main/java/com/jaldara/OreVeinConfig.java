package com.jaldara;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server settings, kept as JSON in {@code orevein.json} of the config folder. Field names are the
 * option keys of ConfigOptions_*; a key missing from the file keeps its default.
 */
public class OreVeinConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("orevein");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "orevein.json";

    /** The factory defaults; never changed. */
    public static final OreVeinConfig DEFAULTS = new OreVeinConfig();

    public boolean enforceToolTiers = true;
    public boolean defaultItemTeleport = false;
    public int maxVeinSizeOres = 64;
    public int maxVeinSizeLogs = 128;
    public int maxVeinSizeLeaves = 128;
    public int maxVeinSizeStone = 64;
    public int maxVeinSizeCrops = 64;
    public boolean vanillaMiningSpeed = true;
    public int minDelayMs = 50;
    public int maxDelayMs = 500;
    public int stopAtDurability = 10;
    public boolean allowToolBreak = false;
    public boolean enableTorchPlacement = true;

    public boolean enable1x2Tunnel = true;
    public boolean enable3x3Tunnel = true;
    public boolean enable5x5Tunnel = true;
    public int tunnel1x2UnlockXP = 500;
    public int tunnel3x3UnlockXP = 2000;
    public int tunnel5x5UnlockXP = 5000;
    public int customSizeUnlockXP = 7500;
    public int maxCustomSize = 9;
    public boolean enableMassTill = true;
    public boolean enableVeinHarvest = true;

    public boolean hardModeEnabled = false;
    public int hardModeHealthPercent = 150;
    public int hardModeDamagePercent = 150;
    public boolean hardModeBatBite = true;
    public int hardModeBatPoisonChance = 25;
    public boolean hardModeCreeperRadius = true;
    public int hardModeBabyZombieChance = 10;
    public int hardModeXpBonusChance = 10;

    public List<String> blockWhitelist = new ArrayList<>();
    public List<String> blockBlacklist = new ArrayList<>();
    public List<String> tagWhitelist = new ArrayList<>();
    public List<String> tagBlacklist = new ArrayList<>();

    /** The file this instance was read from and is saved to; not part of the JSON. */
    private transient Path file;

    /** Reads orevein.json in configDir, or writes it with the defaults when it is missing. */
    public static OreVeinConfig load(Path configDir) {
        Path path = configDir.resolve(FILE_NAME);
        OreVeinConfig cfg = null;
        if (Files.exists(path)) {
            try {
                cfg = fromJsonSnapshot(Files.readString(path, StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Could not read {}, using defaults", path, e);
            }
        }
        boolean write = cfg == null && !Files.exists(path);
        if (cfg == null) cfg = new OreVeinConfig();
        cfg.file = path;
        if (write) cfg.save();
        return cfg;
    }

    public static OreVeinConfig reload(Path configDir) {
        return load(configDir);
    }

    /** Writes this instance back to the file it came from. */
    public void save() {
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Could not save {}", file, e);
        }
    }

    /** The JSON that clients receive. */
    public static String toJsonSnapshot(OreVeinConfig cfg) {
        return GSON.toJson(cfg);
    }

    /** Turns a snapshot back into a config; keys it lacks keep their defaults. */
    public static OreVeinConfig fromJsonSnapshot(String json) {
        OreVeinConfig cfg = GSON.fromJson(json, OreVeinConfig.class);
        if (cfg == null) return new OreVeinConfig();
        if (cfg.blockWhitelist == null) cfg.blockWhitelist = new ArrayList<>();
        if (cfg.blockBlacklist == null) cfg.blockBlacklist = new ArrayList<>();
        if (cfg.tagWhitelist == null) cfg.tagWhitelist = new ArrayList<>();
        if (cfg.tagBlacklist == null) cfg.tagBlacklist = new ArrayList<>();
        return cfg;
    }
}
