package com.jaldara.command;

import com.jaldara.OreVeinCommon_neoforge;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Backs {@code /orevein verify}: tells the player whether the config is loaded, whether the player
 * data manager is running and how the integrity check came out. It only reads; nothing is changed.
 */
public class OreVeinVerifier_neoforge {

    public static void runAndReport(ServerPlayer player) {
        boolean configLoaded = OreVeinCommon_neoforge.getConfig() != null;
        // The manager exists only between server start and stop.
        boolean dataManagerRunning = OreVeinCommon_neoforge.getDataManager() != null;
        boolean integrity = OreVeinCommon_neoforge.v();

        player.sendSystemMessage(Component.literal("§6=== OreVein Verify ==="));
        report(player, "Config loaded", configLoaded, "YES", "NO");
        report(player, "Player data manager running", dataManagerRunning, "YES", "NO");
        report(player, "Integrity check", integrity, "PASS", "FAIL");
    }

    /** One line per check: green when it holds, red when it doesn't. */
    private static void report(ServerPlayer player, String label, boolean ok, String yes, String no) {
        player.sendSystemMessage(Component.literal("§7" + label + ": " + (ok ? "§a" + yes : "§c" + no)));
    }
}
