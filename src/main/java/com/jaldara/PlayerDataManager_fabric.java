package com.jaldara;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-player OreVein state: mining XP, tunnel mode, the vein-mining and auto-collect toggles and
 * the custom tunnel size. Kept as JSON in {@code orevein_playerdata.json} of the world save
 * folder, keyed by UUID; read when the server starts, written whenever a value changes and on
 * shutdown.
 */
public class PlayerDataManager_fabric {
    private static final Logger LOGGER = LoggerFactory.getLogger("orevein");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "orevein_playerdata.json";
    private static final Type MAP_TYPE = new TypeToken<Map<String, PlayerData_fabric>>() {}.getType();

    /** The values of a player who has no entry yet; never changed. */
    private static final PlayerData_fabric NEW_PLAYER = new PlayerData_fabric();

    /**
     * One player's stored values. Field initialisers are the defaults, so a key missing from the
     * file keeps its default.
     */
    private static class PlayerData_fabric {
        int xp = 0;
        String mode = "OFF";
        boolean veinMining = true;
        // Null until the player toggles auto-collect; until then the config's
        // defaultItemTeleport applies.
        Boolean itemTeleport = null;
        int customSizeX = 1;
        int customSizeY = 1;
        int customSizeZ = 1;
    }

    private final Path file;
    private final Map<String, PlayerData_fabric> players = new ConcurrentHashMap<>();

    public PlayerDataManager_fabric(MinecraftServer server) {
        file = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        load();
    }

    private void load() {
        if (!Files.exists(file)) return;
        try {
            Map<String, PlayerData_fabric> read = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), MAP_TYPE);
            players.putAll(read);
            LOGGER.info("Loaded OreVein data of {} players from {}", players.size(), file);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not read {}, starting with no player data", file, e);
        }
    }

    private synchronized void save() {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(players, MAP_TYPE), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Could not save {}", file, e);
        }
    }

    /** Writes the file one last time; called when the server stops. */
    public void shutdown() {
        save();
    }

    /** The player's values for reading; a player without an entry gets the defaults. */
    private PlayerData_fabric peek(UUID id) {
        return players.getOrDefault(id.toString(), NEW_PLAYER);
    }

    /** The player's values for changing; the entry is created on first change. */
    private PlayerData_fabric edit(UUID id) {
        return players.computeIfAbsent(id.toString(), k -> new PlayerData_fabric());
    }

    public int getPlayerXP(UUID id) {
        return peek(id).xp;
    }

    public void setPlayerXP(UUID id, int xp) {
        if (peek(id).xp == xp) return;
        edit(id).xp = xp;
        save();
    }

    public String getPlayerMode(UUID id) {
        return peek(id).mode;
    }

    public void setPlayerMode(UUID id, String mode) {
        if (peek(id).mode.equals(mode)) return;
        edit(id).mode = mode;
        save();
    }

    public boolean isVeinMiningEnabled(UUID id) {
        return peek(id).veinMining;
    }

    public void setVeinMiningEnabled(UUID id, boolean enabled) {
        if (peek(id).veinMining == enabled) return;
        edit(id).veinMining = enabled;
        save();
    }

    public boolean getItemTeleport(UUID id) {
        Boolean stored = peek(id).itemTeleport;
        if (stored != null) return stored;
        OreVeinConfig cfg = OreVeinCommon_fabric.getConfig();
        return (cfg != null ? cfg : OreVeinConfig.DEFAULTS).defaultItemTeleport;
    }

    /** Stores the player's own choice, which from then on overrides the config default. */
    public void setItemTeleport(UUID id, boolean enabled) {
        if (Boolean.valueOf(enabled).equals(peek(id).itemTeleport)) return;
        edit(id).itemTeleport = enabled;
        save();
    }

    public int getCustomSizeX(UUID id) {
        return peek(id).customSizeX;
    }

    public int getCustomSizeY(UUID id) {
        return peek(id).customSizeY;
    }

    public int getCustomSizeZ(UUID id) {
        return peek(id).customSizeZ;
    }

    public void setCustomSize(UUID id, int x, int y, int z) {
        PlayerData_fabric current = peek(id);
        if (current.customSizeX == x && current.customSizeY == y && current.customSizeZ == z) return;
        PlayerData_fabric data = edit(id);
        data.customSizeX = x;
        data.customSizeY = y;
        data.customSizeZ = z;
        save();
    }

    /** Sets the XP back to 0 and the tunnel mode back to "OFF" (death penalty). */
    public void resetPlayerProgress(UUID id) {
        PlayerData_fabric current = peek(id);
        if (current.xp == 0 && current.mode.equals("OFF")) return;
        PlayerData_fabric data = edit(id);
        data.xp = 0;
        data.mode = "OFF";
        save();
    }
}
