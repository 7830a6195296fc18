package com.jaldara;

import com.jaldara.network.OreVeinPackets_fabric;

import net.minecraft.core.BlockPos;

/**
 * Client-side copy of this player's OreVein state and of the server config, filled by the sync
 * payloads. The screens and the client helper read it; toggles go to the server, which answers
 * with a fresh sync.
 */
public final class OreVeinClientState_fabric {

    private static final OreVeinClientState_fabric INSTANCE = new OreVeinClientState_fabric();

    // The twelve values of the last SyncStatePayload. Before the first sync the thresholds hold
    // the same fallbacks the server uses without a config.
    private int xp = 0;
    private boolean itemTeleport = false;
    private String tunnelMode = "OFF";
    private boolean veinMining = false;
    private int customX = 1;
    private int customY = 1;
    private int customZ = 1;
    private boolean customSelecting = false;
    private int tunnel1x2UnlockXP = 500;
    private int tunnel3x3UnlockXP = 2000;
    private int tunnel5x5UnlockXP = 5000;
    private int customSizeUnlockXP = 7500;

    /** Null until the first ConfigSyncPayload arrives. */
    private OreVeinConfig serverConfig = null;
    private boolean canEditConfig = false;

    /** First corner of a custom-size selection; only ever known to the client. */
    private BlockPos cornerA = null;

    private OreVeinClientState_fabric() {}

    public static OreVeinClientState_fabric getInstance() {
        return INSTANCE;
    }

    // ── Sync from the server ────────────────────────────────────────────

    public void syncFromServer(OreVeinPackets_fabric.SyncStatePayload_fabric payload) {
        xp = payload.xp();
        itemTeleport = payload.itemTeleport();
        tunnelMode = payload.tunnelMode();
        veinMining = payload.veinMining();
        customX = payload.customX();
        customY = payload.customY();
        customZ = payload.customZ();
        customSelecting = payload.customSelecting();
        tunnel1x2UnlockXP = payload.tunnel1x2UnlockXP();
        tunnel3x3UnlockXP = payload.tunnel3x3UnlockXP();
        tunnel5x5UnlockXP = payload.tunnel5x5UnlockXP();
        customSizeUnlockXP = payload.customSizeUnlockXP();
    }

    public void syncConfigFromServer(OreVeinPackets_fabric.ConfigSyncPayload_fabric payload) {
        // A fresh object each time, so local optimistic edits of the config screen are replaced
        // by the server's values.
        serverConfig = OreVeinConfig.fromJsonSnapshot(payload.configJson());
        canEditConfig = payload.canEdit();
    }

    public OreVeinConfig getServerConfig() {
        return serverConfig;
    }

    public boolean canEditConfig() {
        return canEditConfig;
    }

    // ── Personal toggles ────────────────────────────────────────────────

    public boolean isVeinMiningEnabled() {
        return veinMining;
    }

    public boolean isItemTeleportEnabled() {
        return itemTeleport;
    }

    /** The shown value changes only when the server's sync comes back. */
    public void toggleVeinMining() {
        OreVeinPackets_fabric.sendToggleRequest("vein_mining");
    }

    public void toggleItemTeleport() {
        OreVeinPackets_fabric.sendToggleRequest("item_teleport");
    }

    // ── Values shown by the menu ────────────────────────────────────────

    public int getXP() {
        return xp;
    }

    /** "OFF", "MODE_1X2", "MODE_3X3", "MODE_5X5" or "MODE_CUSTOM". */
    public String getTunnelMode() {
        return tunnelMode;
    }

    public int getCustomX() {
        return customX;
    }

    public int getCustomY() {
        return customY;
    }

    public int getCustomZ() {
        return customZ;
    }

    public int getTunnel1x2UnlockXP() {
        return tunnel1x2UnlockXP;
    }

    public int getTunnel3x3UnlockXP() {
        return tunnel3x3UnlockXP;
    }

    public int getTunnel5x5UnlockXP() {
        return tunnel5x5UnlockXP;
    }

    public int getCustomSizeUnlockXP() {
        return customSizeUnlockXP;
    }

    // ── Custom-size selection ───────────────────────────────────────────

    public boolean isCustomSelecting() {
        return customSelecting;
    }

    public void setCornerA(BlockPos pos) {
        cornerA = pos;
    }

    public BlockPos getCornerA() {
        return cornerA;
    }

    public void clearCornerA() {
        cornerA = null;
    }
}
