/*
 * Defines the network messages passed between the OreVein client and server, along with the
 * server-side handlers that act on them. Clients send toggle, custom-size and config-edit payloads
 * through the injected client sender. The server then changes per-player state in the data manager
 * or edits the shared config in place, and pushes a fresh state or config snapshot back through
 * the injected server sender. All wiring is static and installed through the setters. Each handler
 * and sync method returns early while a dependency it needs is null, and the toggle and size
 * handlers fall back to built-in numbers when the config is missing. Custom-size selection
 * progress is kept in an in-memory concurrent set rather than in the data manager.
 */
package com.jaldara.network;

import com.jaldara.ConfigOptions_fabric;
import com.jaldara.OreVeinConfig;
import com.jaldara.PlayerDataManager_fabric;
import com.jaldara.mining.VeinMiner_fabric;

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

public class OreVeinPackets_fabric {

    /**
     * Server-to-player sender; syncStateToClient and syncConfigToClient send nothing until it is
     * set.
     */
    private static IPacketSender_fabric packetSender;
    /**
     * Client-to-server sender; every send helper silently drops its message while this is null.
     */
    private static IClientPacketSender_fabric clientPacketSender;
    /**
     * Per-player XP, mode and toggle store; handleToggleRequest and handleCustomSize return early
     * while it is null.
     */
    private static PlayerDataManager_fabric dataManager;
    /**
     * Shared config, edited in place by the config handlers and saved only after a real change.
     * When it is null, the toggle and size code uses literal defaults (500, 2000, 5000 and 7500
     * XP, size cap 9) and config edits are ignored.
     */
    private static OreVeinConfig config;

    /**
     * Server-to-player send call installed through setPacketSender; the server side reaches the
     * network only through it.
     */
    @FunctionalInterface
    public interface IPacketSender_fabric {
        void send(ServerPlayer player, CustomPacketPayload payload);
    }

    /**
     * Client-to-server counterpart, installed through setClientPacketSender and used only by the
     * send helpers.
     */
    @FunctionalInterface
    public interface IClientPacketSender_fabric {
        void send(CustomPacketPayload payload);
    }

    public static void setPacketSender(IPacketSender_fabric sender) {
        packetSender = sender;
    }

    public static void setClientPacketSender(IClientPacketSender_fabric sender) {
        clientPacketSender = sender;
    }

    public static void setDataManager(PlayerDataManager_fabric dm) {
        dataManager = dm;
    }

    public static void setConfig(OreVeinConfig cfg) {
        config = cfg;
    }

    // ─── Payload Records (CustomPacketPayload style) ───


    public record SyncStatePayload_fabric(
            int xp,
            boolean itemTeleport,
            String tunnelMode,
            boolean veinMining,
            int customX,
            int customY,
            int customZ,
            boolean customSelecting,
            int tunnel1x2UnlockXP,
            int tunnel3x3UnlockXP,
            int tunnel5x5UnlockXP,
            int customSizeUnlockXP
    ) implements CustomPacketPayload {
        /**
         * Identifies this payload on the wire; the shared orevein namespace plus a distinct path
         * keeps the payload types apart.
         */
        public static final Type<SyncStatePayload_fabric> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("orevein", "sync_state"));

        /**
         * The reader must consume fields in exactly the order the writer emits them, and that
         * order must match the record's components. Adding or reordering a field therefore means
         * editing all three together, or every later field is misread.
         */
        public static final StreamCodec<FriendlyByteBuf, SyncStatePayload_fabric> STREAM_CODEC =
                StreamCodec.of(
                        (buf, p) -> {
                            buf.writeInt(p.xp());
                            buf.writeBoolean(p.itemTeleport());
                            // writeUtf and readUtf carry a length prefix, so this variable-length
                            // string can sit between fixed-size ints and booleans.
                            buf.writeUtf(p.tunnelMode());
                            buf.writeBoolean(p.veinMining());
                            buf.writeInt(p.customX());
                            buf.writeInt(p.customY());
                            buf.writeInt(p.customZ());
                            buf.writeBoolean(p.customSelecting());
                            buf.writeInt(p.tunnel1x2UnlockXP());
                            buf.writeInt(p.tunnel3x3UnlockXP());
                            buf.writeInt(p.tunnel5x5UnlockXP());
                            buf.writeInt(p.customSizeUnlockXP());
                        },
                        buf -> new SyncStatePayload_fabric(
                                buf.readInt(),
                                buf.readBoolean(),
                                buf.readUtf(),
                                buf.readBoolean(),
                                buf.readInt(),
                                buf.readInt(),
                                buf.readInt(),
                                buf.readBoolean(),
                                buf.readInt(),
                                buf.readInt(),
                                buf.readInt(),
                                buf.readInt()
                        )
                );

        @Override
        public Type<SyncStatePayload_fabric> type() { return TYPE; }
    }

    /**
     * Carries only a command name, which handleToggleRequest interprets. An unknown name changes
     * nothing but still triggers a state resync.
     */
    public record ToggleRequestPayload_fabric(
            String toggleType
    ) implements CustomPacketPayload {
        public static final Type<ToggleRequestPayload_fabric> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("orevein", "toggle_request"));

        public static final StreamCodec<FriendlyByteBuf, ToggleRequestPayload_fabric> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.STRING_UTF8, ToggleRequestPayload_fabric::toggleType, ToggleRequestPayload_fabric::new);

        @Override
        public Type<ToggleRequestPayload_fabric> type() { return TYPE; }
    }

    /**
     * Raw extents from the client; any int is accepted on the wire because handleCustomSize
     * converts and clamps them.
     */
    public record CustomSizePayload_fabric(
            int dx, int dy, int dz
    ) implements CustomPacketPayload {
        public static final Type<CustomSizePayload_fabric> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("orevein", "custom_size"));

        public static final StreamCodec<FriendlyByteBuf, CustomSizePayload_fabric> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.INT, CustomSizePayload_fabric::dx,
                        ByteBufCodecs.INT, CustomSizePayload_fabric::dy,
                        ByteBufCodecs.INT, CustomSizePayload_fabric::dz,
                        CustomSizePayload_fabric::new
                );

        @Override
        public Type<CustomSizePayload_fabric> type() { return TYPE; }
    }

    // Config sync payload — the server's whole config travels as one JSON blob. canEdit
    // tells the client whether this player may edit the options.
    public record ConfigSyncPayload_fabric(
            String configJson, boolean canEdit
    ) implements CustomPacketPayload {
        public static final Type<ConfigSyncPayload_fabric> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("orevein", "config_sync"));

        public static final StreamCodec<FriendlyByteBuf, ConfigSyncPayload_fabric> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, ConfigSyncPayload_fabric::configJson,
                        ByteBufCodecs.BOOL, ConfigSyncPayload_fabric::canEdit,
                        ConfigSyncPayload_fabric::new
                );

        @Override
        public Type<ConfigSyncPayload_fabric> type() { return TYPE; }
    }

    // Config update payload — a single option editor's new value. Key + string-encoded value
    // works for every field (numbers, booleans, enum names) and keeps validation in one place
    // (ConfigOptions_fabric). Never trust the payload's value: the server re-validates and
    // only persists an accepted change.
    public record ConfigUpdatePayload_fabric(
            String key, String value
    ) implements CustomPacketPayload {
        public static final Type<ConfigUpdatePayload_fabric> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("orevein", "config_update"));

        public static final StreamCodec<FriendlyByteBuf, ConfigUpdatePayload_fabric> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, ConfigUpdatePayload_fabric::key,
                        ByteBufCodecs.STRING_UTF8, ConfigUpdatePayload_fabric::value,
                        ConfigUpdatePayload_fabric::new
                );

        @Override
        public Type<ConfigUpdatePayload_fabric> type() { return TYPE; }
    }

    // Config list edit payload — adds/removes ONE entry of one of the four block/tag
    // whitelist/blacklist fields, addressed by the list's name.
    public record ConfigListEditPayload_fabric(
            String list, String entry, boolean add
    ) implements CustomPacketPayload {
        public static final Type<ConfigListEditPayload_fabric> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("orevein", "config_list_edit"));

        public static final StreamCodec<FriendlyByteBuf, ConfigListEditPayload_fabric> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, ConfigListEditPayload_fabric::list,
                        ByteBufCodecs.STRING_UTF8, ConfigListEditPayload_fabric::entry,
                        ByteBufCodecs.BOOL, ConfigListEditPayload_fabric::add,
                        ConfigListEditPayload_fabric::new
                );

        @Override
        public Type<ConfigListEditPayload_fabric> type() { return TYPE; }
    }

    // ─── Send helpers (called from client) ───

    public static void sendToggleRequest(String toggleType) {
        // Drops the request without error when no client sender is installed; every send helper
        // below uses the same guard.
        if (clientPacketSender != null) {
            clientPacketSender.send(new ToggleRequestPayload_fabric(toggleType));
        }
    }

    public static void sendCustomSize(int dx, int dy, int dz) {
        if (clientPacketSender != null) {
            clientPacketSender.send(new CustomSizePayload_fabric(dx, dy, dz));
        }
    }

    public static void sendConfigUpdate(String key, String value) {
        if (clientPacketSender != null) {
            clientPacketSender.send(new ConfigUpdatePayload_fabric(key, value));
        }
    }

    public static void sendConfigListEdit(String list, String entry, boolean add) {
        if (clientPacketSender != null) {
            clientPacketSender.send(new ConfigListEditPayload_fabric(list, entry, add));
        }
    }

    /**
     * Players currently in the two-click custom-size selection. Within this class it is changed
     * only by the toggle handler and handleCustomSize, and it is never written to the data
     * manager.
     */
    private static final Set<UUID> playersSelecting = ConcurrentHashMap.newKeySet();

    public static boolean isSelectingCustomSize(UUID id) {
        return playersSelecting.contains(id);
    }

    /**
     * Adding an id that is already present, or removing one that is absent, is a no-op, so
     * repeated start or cancel requests are harmless.
     */
    public static void setSelectingCustomSize(UUID id, boolean selecting) {
        if (selecting) playersSelecting.add(id);
        else playersSelecting.remove(id);
    }

    // ─── Server-side state sync ───

    public static void syncStateToClient(ServerPlayer player) {
        // Sends nothing unless both the data manager and the server sender are installed.
        if (dataManager == null || packetSender == null) return;

        UUID id = player.getUUID();

        // Arguments must follow the record's component order. The four unlock thresholds use the
        // same fallbacks as handleToggleRequest, so without a config the client shows the same
        // requirements the server enforces.
        SyncStatePayload_fabric payload = new SyncStatePayload_fabric(
                dataManager.getPlayerXP(id),
                dataManager.getItemTeleport(id),
                dataManager.getPlayerMode(id),
                dataManager.isVeinMiningEnabled(id),
                dataManager.getCustomSizeX(id),
                dataManager.getCustomSizeY(id),
                dataManager.getCustomSizeZ(id),
                isSelectingCustomSize(id),
                // Send server config thresholds to client
                config != null ? config.tunnel1x2UnlockXP : 500,
                config != null ? config.tunnel3x3UnlockXP : 2000,
                config != null ? config.tunnel5x5UnlockXP : 5000,
                config != null ? config.customSizeUnlockXP : 7500
        );

        packetSender.send(player, payload);
    }

    // ─── Server-side toggle handling ───

    public static void handleToggleRequest(ToggleRequestPayload_fabric payload, ServerPlayer player) {
        if (dataManager == null) return;

        String toggleType = payload.toggleType();
        UUID id = player.getUUID();

        switch (toggleType) {
            case "vein_mining" -> {
                // Flipping vein mining either way always resets the tunnel mode to OFF, while
                // toggleTunnelMode turns vein mining off, so the two never stay on together.
                // Running tasks are cancelled only when vein mining was on.
                boolean wasEnabled = dataManager.isVeinMiningEnabled(id);
                dataManager.setVeinMiningEnabled(id, !wasEnabled);
                dataManager.setPlayerMode(id, "OFF");
                if (wasEnabled) {
                    VeinMiner_fabric.cancelPlayerTasks(id);
                }
            }
            case "item_teleport" -> {
                boolean current = dataManager.getItemTeleport(id);
                dataManager.setItemTeleport(id, !current);
            }
            // Each tunnel case passes its own XP threshold and enable flag, and every mode counts
            // as enabled when there is no config. Custom Size has no enable flag, so it passes
            // true.
            case "tunnel_1x2" -> toggleTunnelMode(player, id, "MODE_1X2", "1×2 Tunnel",
                config != null ? config.tunnel1x2UnlockXP : 500, config == null || config.enable1x2Tunnel);
            case "tunnel_3x3" -> toggleTunnelMode(player, id, "MODE_3X3", "3×3 Tunnel",
                config != null ? config.tunnel3x3UnlockXP : 2000, config == null || config.enable3x3Tunnel);
            case "tunnel_5x5" -> toggleTunnelMode(player, id, "MODE_5X5", "5×5 Tunnel",
                config != null ? config.tunnel5x5UnlockXP : 5000, config == null || config.enable5x5Tunnel);
            case "tunnel_custom" -> toggleTunnelMode(player, id, "MODE_CUSTOM", "Custom Size",
                config != null ? config.customSizeUnlockXP : 7500, true);
            case "custom_select_start" -> {
                // Custom Size is XP-locked like every other tunnel mode — starting the
                // selection is refused below the threshold.
                int xp = dataManager.getPlayerXP(id);
                int unlockXP = config != null ? config.customSizeUnlockXP : 7500;
                if (xp < unlockXP) {
                    player.sendOverlayMessage(Component.literal(
                        "§c[OreVein] Custom Size requires " + unlockXP + " XP (have " + xp + ")"));
                    // In an arrow-form switch this break leaves only the switch, so the state
                    // resync below still runs and the client sees the refused state.
                    break;
                }
                // Only marks the player as selecting; handleCustomSize accepts a size only while
                // this flag is set, and clears it afterward.
                setSelectingCustomSize(id, true);
                player.sendOverlayMessage(Component.literal(
                    "§e[OreVein] Left-click a block to set corner A"));
            }
            case "custom_select_cancel" -> {
                // Clearing works even when no selection was in progress, and the message is sent
                // either way.
                setSelectingCustomSize(id, false);
                player.sendOverlayMessage(Component.literal(
                    "§7[OreVein] Selection cancelled"));
            }
            case "custom_reset" -> {
                // Reset the custom shape back to 1x1x1 (keeps the mode selected). A pending
                // two-click selection is left untouched.
                dataManager.setCustomSize(id, 1, 1, 1);
                player.sendOverlayMessage(Component.literal(
                    "§7[OreVein] Custom size reset to 1×1×1"));
            }
        }

        // Runs for every toggle type, including unknown and refused ones, so the client always
        // ends up mirroring the server's state.
        syncStateToClient(player);
    }

    // ─── Config sync ───

    // Only players with gamemaster command permission may edit the config
    public static boolean canEditConfig(ServerPlayer player) {
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    public static void syncConfigToClient(ServerPlayer player) {
        if (config == null || packetSender == null) return;
        // The config is serialised fresh on each call, and canEdit is computed for each recipient,
        // so a broadcast gives every player their own edit flag.
        packetSender.send(player, new ConfigSyncPayload_fabric(OreVeinConfig.toJsonSnapshot(config), canEditConfig(player)));
    }

    public static void broadcastConfig(MinecraftServer server) {
        if (server == null) return;
        // Every online player gets the snapshot, not just the editor, so all open config screens
        // stay in step.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            syncConfigToClient(p);
        }
    }

    public static void handleConfigUpdate(ConfigUpdatePayload_fabric payload, ServerPlayer player) {
        if (config == null) return;
        if (!canEditConfig(player)) {
            player.sendOverlayMessage(Component.literal(
                "§c[OreVein] Editing the config requires OP"));
            return; // never trust the client's edit affordance
        }
        if (ConfigOptions_fabric.apply(config, payload.key(), payload.value())) {
            config.save();
        }
        // The broadcast runs even when apply rejected the value, which resets the sender's editor
        // to the server's real value.
        broadcastConfig(player.level().getServer());
    }

    public static void handleConfigListEdit(ConfigListEditPayload_fabric payload, ServerPlayer player) {
        if (config == null) return;
        if (!canEditConfig(player)) {
            player.sendOverlayMessage(Component.literal(
                "§c[OreVein] Editing the config requires OP"));
            return; // never trust the client's edit affordance
        }
        // Trimming first makes padded and unpadded ids the same entry, and whitespace-only input
        // becomes empty and is rejected below.
        String entry = payload.entry().trim();
        List<String> target = listByName(payload.list());
        // Client validity isn't trusted — reject garbage before it hits the config file
        if (target == null || entry.isEmpty() || entry.length() > 256) return;
        boolean changed;
        if (payload.add()) {
            // For example, adding an entry to tagWhitelist first removes the same string from
            // tagBlacklist, so one id does not sit on both lists of a pair.
            List<String> opposite = oppositeListOf(payload.list());
            if (opposite != null) opposite.remove(entry); // adding to whitelist dequeues from blacklist and vice versa
            // The contains check keeps duplicates out; when the entry is new, add returns true and
            // marks a real change.
            changed = !target.contains(entry) && target.add(entry);
        } else {
            // remove returns false for an absent entry, so nothing is saved in that case, though
            // the broadcast still runs.
            changed = target.remove(entry);
        }
        if (changed) config.save();
        broadcastConfig(player.level().getServer());
    }

    /**
     * Returns the config's own list field, so callers edit the config in place. An unknown name
     * gives null, which makes handleConfigListEdit drop the request.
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
     * Dereferences config without a null check, so its caller must already have returned when
     * config is null, as handleConfigListEdit does.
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

    private static void toggleTunnelMode(ServerPlayer player, UUID id, String mode, String label, int unlockXP, boolean enabled) {
        // The XP check comes before the enable flag. A player below the threshold gets the
        // requirement message even for a disabled mode, while a qualifying player gets no message
        // for a disabled mode.
        int xp = dataManager.getPlayerXP(id);
        if (xp < unlockXP) {
            player.sendOverlayMessage(Component.literal(
                "§c[OreVein] " + label + " requires " + unlockXP + " XP (have " + xp + ")"));
            return;
        }
        if (!enabled) return; // mode turned off in the server config

        // Choosing the active mode again switches it off. For example, in MODE_3X3 another
        // tunnel_3x3 request sets OFF, while tunnel_5x5 switches to MODE_5X5, disables vein mining
        // and cancels running tasks.
        if (mode.equals(dataManager.getPlayerMode(id))) {
            dataManager.setPlayerMode(id, "OFF");
        } else {
            dataManager.setPlayerMode(id, mode);
            dataManager.setVeinMiningEnabled(id, false);
            VeinMiner_fabric.cancelPlayerTasks(id);
        }
    }

    public static void handleCustomSize(CustomSizePayload_fabric payload, ServerPlayer player) {
        if (dataManager == null) return;
        UUID id = player.getUUID();
        // A size is accepted only during a selection, and custom_select_start is where the XP
        // requirement was checked; otherwise the packet is ignored without a resync.
        if (!isSelectingCustomSize(id)) return;

        // Each extent becomes |d|+1, capped at cap. The long cast stops
        // Math.abs(Integer.MIN_VALUE) from staying negative; it becomes 2147483649 and is then
        // capped. With cap 9, dx=-3 gives 4, dx=0 gives 1 and dx=12 gives 9.
        int cap = config != null ? config.maxCustomSize : 9;
        int dx = (int) Math.min(cap, Math.abs((long) payload.dx()) + 1);
        int dy = (int) Math.min(cap, Math.abs((long) payload.dy()) + 1);
        int dz = (int) Math.min(cap, Math.abs((long) payload.dz()) + 1);

        // Without full shaping support, force a single block instead of the selected shape
        if (!com.jaldara.OreVeinCommon_fabric.v()) {
            dx = 1; dy = 1; dz = 1;
        }

        // Saving a size also activates MODE_CUSTOM and turns vein mining off, like the mode-switch
        // path in toggleTunnelMode, then ends the selection before resyncing.
        dataManager.setCustomSize(id, dx, dy, dz);
        dataManager.setPlayerMode(id, "MODE_CUSTOM");
        dataManager.setVeinMiningEnabled(id, false);
        VeinMiner_fabric.cancelPlayerTasks(id);
        setSelectingCustomSize(id, false);

        player.sendOverlayMessage(Component.literal(
            "§a[OreVein] Custom size " + dx + "×" + dy + "×" + dz + " saved and active"));

        syncStateToClient(player);
    }
}
