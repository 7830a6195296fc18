/*
 * Defines the mod's custom network payloads and the static code that sends and handles them on
 * each side. Client code calls the send methods, which wrap their arguments in a payload and pass
 * it to the injected client sender. Server handlers read per-player state from the injected data
 * manager and check XP thresholds or the gamemaster permission. They then change player state or
 * the config and answer with a state sync or a config broadcast. The senders, data manager and
 * config are static fields set through setters, and while one is null the methods that need it
 * return without effect. The set of players choosing a custom size is shared by the handlers and
 * is read into every state sync.
 */
package com.jaldara.network;

import com.jaldara.ConfigOptions_neoforge;
import com.jaldara.OreVeinCommon_neoforge;
import com.jaldara.OreVeinConfig;
import com.jaldara.PlayerDataManager_neoforge;
import com.jaldara.mining.VeinMiner_neoforge;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public class OreVeinPackets_neoforge {

    /**
     * Sends a payload from the server to one player; while null, both sync methods return without
     * sending anything.
     */
    private static IPacketSender_neoforge packetSender;
    /**
     * Client-side sender used by the four send helpers; while it is null they drop the payload
     * without reporting it.
     */
    private static IClientPacketSender_neoforge clientPacketSender;
    /**
     * Per-player store of XP, modes and sizes; handleToggleRequest, handleCustomSize and
     * syncStateToClient return at once while it is null.
     */
    private static PlayerDataManager_neoforge dataManager;
    /**
     * Global settings. When null, the XP thresholds fall back to 500, 2000, 5000 and 7500, tunnel
     * modes count as enabled, the custom-size cap is 9, and config edits and syncs are ignored.
     */
    private static OreVeinConfig config;

    // Packet payload records
    public record SyncStatePayload_neoforge(
        int xp, boolean itemTeleport, String tunnelMode, boolean veinMining,
        int customX, int customY, int customZ, boolean customSelecting,
        int tunnel1x2UnlockXP, int tunnel3x3UnlockXP, int tunnel5x5UnlockXP, int customSizeUnlockXP
    ) implements CustomPacketPayload {
        /**
         * Channel id under the orevein namespace; the payload is routed by this id, so both sides
         * must use the same one.
         */
        public static final Type<SyncStatePayload_neoforge> TYPE = new Type<>(Identifier.fromNamespaceAndPath("orevein", "sync_state"));
        /**
         * Hand-written codec: the reader consumes fields in exactly the order the writer emits
         * them, so adding or reordering a field means changing both lambdas together.
         */
        public static final StreamCodec<FriendlyByteBuf, SyncStatePayload_neoforge> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeInt(payload.xp());
                buf.writeBoolean(payload.itemTeleport());
                buf.writeUtf(payload.tunnelMode());
                buf.writeBoolean(payload.veinMining());
                buf.writeInt(payload.customX());
                buf.writeInt(payload.customY());
                buf.writeInt(payload.customZ());
                buf.writeBoolean(payload.customSelecting());
                buf.writeInt(payload.tunnel1x2UnlockXP());
                buf.writeInt(payload.tunnel3x3UnlockXP());
                buf.writeInt(payload.tunnel5x5UnlockXP());
                buf.writeInt(payload.customSizeUnlockXP());
            },
            buf -> new SyncStatePayload_neoforge(
                buf.readInt(), buf.readBoolean(), buf.readUtf(), buf.readBoolean(),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean(),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt()
            )
        );

        @Override
        public Type<SyncStatePayload_neoforge> type() {
            return TYPE;
        }
    }

    /**
     * Client to server: names the action the server should apply, such as vein_mining,
     * item_teleport, a tunnel mode or a custom selection step; an unrecognised name changes
     * nothing but still triggers a state sync.
     */
    public record ToggleRequestPayload_neoforge(String toggleType) implements CustomPacketPayload {
        public static final Type<ToggleRequestPayload_neoforge> TYPE = new Type<>(Identifier.fromNamespaceAndPath("orevein", "toggle_request"));
        public static final StreamCodec<FriendlyByteBuf, ToggleRequestPayload_neoforge> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ToggleRequestPayload_neoforge::toggleType,
            ToggleRequestPayload_neoforge::new
        );

        @Override
        public Type<ToggleRequestPayload_neoforge> type() {
            return TYPE;
        }
    }

    /**
     * Client to server: raw per-axis deltas of a custom selection; the server turns them into a
     * clamped size, so negative or oversized values are expected.
     */
    public record CustomSizePayload_neoforge(int dx, int dy, int dz) implements CustomPacketPayload {
        public static final Type<CustomSizePayload_neoforge> TYPE = new Type<>(Identifier.fromNamespaceAndPath("orevein", "custom_size"));
        public static final StreamCodec<FriendlyByteBuf, CustomSizePayload_neoforge> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, CustomSizePayload_neoforge::dx,
            ByteBufCodecs.INT, CustomSizePayload_neoforge::dy,
            ByteBufCodecs.INT, CustomSizePayload_neoforge::dz,
            CustomSizePayload_neoforge::new
        );

        @Override
        public Type<CustomSizePayload_neoforge> type() {
            return TYPE;
        }
    }

    /** Server → client: the whole (global) config as JSON, plus whether this player may edit it. */
    public record ConfigSyncPayload_neoforge(String configJson, boolean canEdit) implements CustomPacketPayload {
        public static final Type<ConfigSyncPayload_neoforge> TYPE = new Type<>(Identifier.fromNamespaceAndPath("orevein", "config_sync"));
        public static final StreamCodec<FriendlyByteBuf, ConfigSyncPayload_neoforge> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ConfigSyncPayload_neoforge::configJson,
            ByteBufCodecs.BOOL, ConfigSyncPayload_neoforge::canEdit,
            ConfigSyncPayload_neoforge::new
        );

        @Override
        public Type<ConfigSyncPayload_neoforge> type() {
            return TYPE;
        }
    }

    /** Client → server: set one config key to the given value. */
    public record ConfigUpdatePayload_neoforge(String key, String value) implements CustomPacketPayload {
        public static final Type<ConfigUpdatePayload_neoforge> TYPE = new Type<>(Identifier.fromNamespaceAndPath("orevein", "config_update"));
        public static final StreamCodec<FriendlyByteBuf, ConfigUpdatePayload_neoforge> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ConfigUpdatePayload_neoforge::key,
            ByteBufCodecs.STRING_UTF8, ConfigUpdatePayload_neoforge::value,
            ConfigUpdatePayload_neoforge::new
        );

        @Override
        public Type<ConfigUpdatePayload_neoforge> type() {
            return TYPE;
        }
    }

    /** Client → server: add (or remove) one entry to a named list (blockWhitelist/blockBlacklist/tag*). */
    public record ConfigListEditPayload_neoforge(String list, String entry, boolean add) implements CustomPacketPayload {
        public static final Type<ConfigListEditPayload_neoforge> TYPE = new Type<>(Identifier.fromNamespaceAndPath("orevein", "config_list_edit"));
        public static final StreamCodec<FriendlyByteBuf, ConfigListEditPayload_neoforge> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ConfigListEditPayload_neoforge::list,
            ByteBufCodecs.STRING_UTF8, ConfigListEditPayload_neoforge::entry,
            ByteBufCodecs.BOOL, ConfigListEditPayload_neoforge::add,
            ConfigListEditPayload_neoforge::new
        );

        @Override
        public Type<ConfigListEditPayload_neoforge> type() {
            return TYPE;
        }
    }

    /**
     * Server-side send hook injected through setPacketSender and used only by the two sync
     * methods.
     */
    @FunctionalInterface
    public interface IPacketSender_neoforge {
        void send(ServerPlayer player, CustomPacketPayload payload);
    }

    /**
     * Client-side send hook injected through setClientPacketSender.
     */
    @FunctionalInterface
    public interface IClientPacketSender_neoforge {
        void send(CustomPacketPayload payload);
    }

    public static void setPacketSender(IPacketSender_neoforge sender) {
        packetSender = sender;
    }

    public static void setClientPacketSender(IClientPacketSender_neoforge sender) {
        clientPacketSender = sender;
    }

    public static void setDataManager(PlayerDataManager_neoforge dm) {
        dataManager = dm;
    }

    public static void setConfig(OreVeinConfig cfg) {
        config = cfg;
    }

    /**
     * Fire-and-forget: the caller learns nothing about delivery, and the server replies with a
     * fresh state sync instead.
     */
    public static void sendToggleRequest(String toggleType) {
        if (clientPacketSender != null) {
            clientPacketSender.send(new ToggleRequestPayload_neoforge(toggleType));
        }
    }

    public static void sendCustomSize(int dx, int dy, int dz) {
        if (clientPacketSender != null) {
            clientPacketSender.send(new CustomSizePayload_neoforge(dx, dy, dz));
        }
    }

    public static void sendConfigUpdate(String key, String value) {
        if (clientPacketSender != null) {
            clientPacketSender.send(new ConfigUpdatePayload_neoforge(key, value));
        }
    }

    public static void sendConfigListEdit(String list, String entry, boolean add) {
        if (clientPacketSender != null) {
            clientPacketSender.send(new ConfigListEditPayload_neoforge(list, entry, add));
        }
    }

    // Server-side custom size selection tracking
    private static final Set<UUID> playersSelecting = ConcurrentHashMap.newKeySet();

    /**
     * Membership in this concurrent in-memory set is the only record of a selection in progress.
     */
    public static boolean isSelectingCustomSize(UUID id) {
        return playersSelecting.contains(id);
    }

    /**
     * Adding an id already present or removing one that is absent changes nothing, so repeated
     * start or cancel requests have no extra effect.
     */
    public static void setSelectingCustomSize(UUID id, boolean selecting) {
        if (selecting) playersSelecting.add(id);
        else playersSelecting.remove(id);
    }

    /**
     * Builds the client's whole view from stored state. The threshold fallbacks match those used
     * by the handlers, so the client shows the same limits the server checks.
     */
    public static void syncStateToClient(ServerPlayer player) {
        if (dataManager == null || packetSender == null) {
            return;
        }

        UUID id = player.getUUID();
        packetSender.send(
            player,
            new SyncStatePayload_neoforge(
                dataManager.getPlayerXP(id),
                dataManager.getItemTeleport(id),
                dataManager.getPlayerMode(id),
                dataManager.isVeinMiningEnabled(id),
                dataManager.getCustomSizeX(id),
                dataManager.getCustomSizeY(id),
                dataManager.getCustomSizeZ(id),
                isSelectingCustomSize(id),
                config != null ? config.tunnel1x2UnlockXP : 500,
                config != null ? config.tunnel3x3UnlockXP : 2000,
                config != null ? config.tunnel5x5UnlockXP : 5000,
                config != null ? config.customSizeUnlockXP : 7500
            )
        );
    }

    public static void handleToggleRequest(ToggleRequestPayload_neoforge payload, ServerPlayer player) {
        if (dataManager == null) {
            return;
        }

        String toggleType = payload.toggleType();
        UUID id = player.getUUID();

        switch(toggleType) {
            case "vein_mining": {
                boolean wasEnabled = dataManager.isVeinMiningEnabled(id);
                dataManager.setVeinMiningEnabled(id, !wasEnabled);
                // Both on and off toggles reset the tunnel mode to OFF, so vein mining and a
                // tunnel mode are never left active together by this branch.
                dataManager.setPlayerMode(id, "OFF");

                // If turning off, cancel active tasks
                if (wasEnabled) {
                    VeinMiner_neoforge.cancelPlayerTasks(id);
                }
                break;
            }
            case "item_teleport": {
                boolean current = dataManager.getItemTeleport(id);
                dataManager.setItemTeleport(id, !current);
                break;
            }
            // Each tunnel case passes its XP threshold and enable flag, and the flag counts as
            // enabled when there is no config; the custom case always passes true.
            case "tunnel_1x2":
                toggleTunnelMode(player, id, "MODE_1X2", "1×2 Tunnel", config != null ? config.tunnel1x2UnlockXP : 500, config == null || config.enable1x2Tunnel);
                break;
            case "tunnel_3x3":
                toggleTunnelMode(player, id, "MODE_3X3", "3×3 Tunnel", config != null ? config.tunnel3x3UnlockXP : 2000, config == null || config.enable3x3Tunnel);
                break;
            case "tunnel_5x5":
                toggleTunnelMode(player, id, "MODE_5X5", "5×5 Tunnel", config != null ? config.tunnel5x5UnlockXP : 5000, config == null || config.enable5x5Tunnel);
                break;
            case "tunnel_custom":
                toggleTunnelMode(player, id, "MODE_CUSTOM", "Custom Size", config != null ? config.customSizeUnlockXP : 7500, true);
                break;
            // Only this path sets the selecting flag, and only after the XP check. For example,
            // 7000 XP against the default 7500 shows the red message and leaves the flag unset.
            case "custom_select_start": {
                int xp = dataManager.getPlayerXP(id);
                int unlockXP = config != null ? config.customSizeUnlockXP : 7500;
                if (xp < unlockXP) {
                    player.sendOverlayMessage(Component.literal("§c[OreVein] Custom Size requires " + unlockXP + " XP (have " + xp + ")"));
                } else {
                    setSelectingCustomSize(id, true);
                    player.sendOverlayMessage(
                        Component.literal("§e[OreVein] Left-click a block to set corner A")
                    );
                }
                break;
            }
            case "custom_select_cancel":
                setSelectingCustomSize(id, false);
                player.sendOverlayMessage(Component.literal("§7[OreVein] Selection cancelled"));
                break;
            // Resets only the stored dimensions; the current mode and any selection in progress
            // are left as they are.
            case "custom_reset":
                dataManager.setCustomSize(id, 1, 1, 1);
                player.sendOverlayMessage(Component.literal("§7[OreVein] Custom size reset to 1×1×1"));
                break;
        }

        // Runs after every toggle type, including unknown ones and refused requests, so the client
        // gets current state whenever it asks.
        syncStateToClient(player);
    }

    /**
     * The XP check runs before the enable check, so a disabled mode reached with enough XP returns
     * without a message. Choosing the current mode again switches it to OFF. Choosing a different
     * mode selects it, turns vein mining off and cancels its tasks. For example, MODE_3X3 with
     * tunnel_3x3 becomes OFF, while tunnel_5x5 with 6000 XP becomes MODE_5X5.
     */
    private static void toggleTunnelMode(ServerPlayer player, UUID id, String mode, String label, int unlockXP, boolean enabled) {
        int xp = dataManager.getPlayerXP(id);
        if (xp < unlockXP) {
            player.sendOverlayMessage(Component.literal("§c[OreVein] " + label + " requires " + unlockXP + " XP (have " + xp + ")"));
            return;
        }

        if (!enabled) {
            return;
        }

        if (mode.equals(dataManager.getPlayerMode(id))) {
            dataManager.setPlayerMode(id, "OFF");
        } else {
            dataManager.setPlayerMode(id, mode);
            dataManager.setVeinMiningEnabled(id, false);
            VeinMiner_neoforge.cancelPlayerTasks(id);
        }
    }

    // ---- Permission config editing (GAMEMASTER) ---------------------------------

    public static boolean canEditConfig(ServerPlayer player) {
        // This gamemaster-level permission gates both config handlers and is also sent to each
        // client as its canEdit flag.
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /** Sends this player the full config snapshot plus whether they may edit it. */
    public static void syncConfigToClient(ServerPlayer player) {
        if (config == null || packetSender == null) {
            return;
        }
        // canEdit is computed for each recipient, so every player in a broadcast receives their
        // own flag.
        packetSender.send(player, new ConfigSyncPayload_neoforge(OreVeinConfig.toJsonSnapshot(config), canEditConfig(player)));
    }

    /** Pushes the current config to every online player (used after any edit). */
    public static void broadcastConfig(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // Sends to each online player, editors or not, so every client's copy of the config
        // matches the server after an edit.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            syncConfigToClient(p);
        }
    }

    public static void handleConfigUpdate(ConfigUpdatePayload_neoforge payload, ServerPlayer player) {
        if (config == null) return;
        if (!canEditConfig(player)) {
            player.sendOverlayMessage(Component.literal("§c[OreVein] Editing the config requires OP"));
            return;
        }
        // The config is saved only when apply returns true. The broadcast below runs either way,
        // so the editor's view is resynced even after a rejected key or value.
        if (ConfigOptions_neoforge.apply(config, payload.key(), payload.value())) {
            config.save();
        }
        broadcastConfig(player.level().getServer());
    }

    public static void handleConfigListEdit(ConfigListEditPayload_neoforge payload, ServerPlayer player) {
        if (config == null) return;
        if (!canEditConfig(player)) {
            player.sendOverlayMessage(Component.literal("§c[OreVein] Editing the config requires OP"));
            return;
        }
        // The entry is trimmed before the checks, so padded and unpadded forms count as one entry.
        // An empty entry, one over 256 characters or an unknown list name drops the request
        // without saving or broadcasting.
        String entry = payload.entry().trim();
        List<String> target = listByName(payload.list());
        if (target == null || entry.isEmpty() || entry.length() > 256) {
            return;
        }

        boolean changed;
        if (payload.add()) {
            // Keep whitelist and blacklist mutually exclusive.
            List<String> opposite = oppositeListOf(payload.list());
            if (opposite != null) opposite.remove(entry);
            // contains runs first and && short-circuits, so add runs only for an absent entry and
            // a duplicate leaves changed false.
            changed = !target.contains(entry) && target.add(entry);
        } else {
            // List.remove(Object) returns whether the entry was present, so removing an absent
            // entry saves nothing.
            changed = target.remove(entry);
        }
        if (changed) config.save();
        // Broadcasts even when nothing changed, so clients are brought back in line with the
        // server's lists.
        broadcastConfig(player.level().getServer());
    }

    /**
     * Returns the live config list, so the caller's add and remove change the config in place;
     * returns null for an unknown name or a missing config.
     */
    private static List<String> listByName(String name) {
        if (config == null) return null;
        return switch (name) {
            case "blockWhitelist" -> config.blockWhitelist;
            case "blockBlacklist" -> config.blockBlacklist;
            case "tagWhitelist" -> config.tagWhitelist;
            case "tagBlacklist" -> config.tagBlacklist;
            default -> null;
        };
    }

    /**
     * Pairs each whitelist with its blacklist. It reads config without a null check, so it relies
     * on handleConfigListEdit having already confirmed config is set.
     */
    private static List<String> oppositeListOf(String name) {
        return switch (name) {
            case "blockWhitelist" -> config.blockBlacklist;
            case "blockBlacklist" -> config.blockWhitelist;
            case "tagWhitelist" -> config.tagBlacklist;
            case "tagBlacklist" -> config.tagWhitelist;
            default -> null;
        };
    }

    public static void handleCustomSize(CustomSizePayload_neoforge payload, ServerPlayer player) {
        if (dataManager == null) {
            return;
        }

        UUID id = player.getUUID();
        // Sizes are accepted only while the player is selecting. That flag is set only by
        // custom_select_start after its XP check, so the unlock requirement is enforced there.
        // The flag is cleared once the size is saved below, so a repeated packet is ignored.
        if (!isSelectingCustomSize(id)) {
            return;
        }

        // Each size is the absolute delta plus one, capped. Widening to long first keeps
        // Math.abs(Integer.MIN_VALUE) from staying negative. Examples: dx = -4 gives 5, dx = 20
        // with the default cap 9 gives 9, and dx = Integer.MIN_VALUE gives 2147483649 before the
        // cap and then 9.
        int cap = config != null ? config.maxCustomSize : 9;
        int dx = (int) Math.min(cap, Math.abs((long) payload.dx()) + 1);
        int dy = (int) Math.min(cap, Math.abs((long) payload.dy()) + 1);
        int dz = (int) Math.min(cap, Math.abs((long) payload.dz()) + 1);

        // When this check returns false, all three sizes are forced to 1, and custom mode is still
        // activated below.
        if (!OreVeinCommon_neoforge.v()) {
            dx = 1;
            dy = 1;
            dz = 1;
        }

        // Saving a size also activates custom mode, turns vein mining off and cancels its tasks,
        // the same steps toggleTunnelMode takes when switching to a new mode.
        dataManager.setCustomSize(id, dx, dy, dz);
        dataManager.setPlayerMode(id, "MODE_CUSTOM");
        dataManager.setVeinMiningEnabled(id, false);
        VeinMiner_neoforge.cancelPlayerTasks(id);
        setSelectingCustomSize(id, false);

        player.sendOverlayMessage(Component.literal("§a[OreVein] Custom size " + dx + "×" + dy + "×" + dz + " saved and active"));
        // The sync carries the new size and mode and the cleared selecting flag back to the
        // client.
        syncStateToClient(player);
    }
}
