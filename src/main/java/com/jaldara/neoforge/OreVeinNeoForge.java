/*
 * Entry class of the mod with id orevein on NeoForge, wiring loader events to the shared code. The
 * constructor first initialises OreVeinCommon_neoforge with the game's config folder, installs a
 * server-to-client packet sender, then registers payload handlers on the mod bus and each game
 * listener on NeoForge.EVENT_BUS. Most listeners only unwrap their event and forward it; block
 * breaking runs a pre-check that can cancel the break, then hands the rest to a server task that
 * sees the player's sneak state as it was at the event.
 */
package com.jaldara.neoforge;

import com.jaldara.HardMode;
import com.jaldara.OreVeinClientState_neoforge;
import com.jaldara.OreVeinCommon_neoforge;
import com.jaldara.network.OreVeinPackets_neoforge;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod("orevein")
public class OreVeinNeoForge {

    public OreVeinNeoForge(IEventBus modBus) {
        // Resolves to the config subfolder of the game directory, passed to init before any sender
        // or listener is set up.
        Path configDir = FMLPaths.GAMEDIR.get().resolve("config");
        OreVeinCommon_neoforge.init(configDir);

        // Adapts the common code's per-player send callback to NeoForge's PacketDistributor.
        OreVeinPackets_neoforge.setPacketSender((player, payload) -> {
            PacketDistributor.sendToPlayer(player, payload);
        });

        // Payload registration belongs on the mod bus; all listeners below go on the game event
        // bus instead.
        modBus.addListener(OreVeinNeoForge::onRegisterPayloads);

        IEventBus forgeBus = NeoForge.EVENT_BUS;
        forgeBus.addListener(this::onServerStarted);
        forgeBus.addListener(this::onServerStopped);
        forgeBus.addListener(this::onBlockBreak);
        forgeBus.addListener(this::onPlayerDeath);
        forgeBus.addListener(this::onPlayerJoin);
        forgeBus.addListener(this::onRegisterCommands);
        forgeBus.addListener(this::onRightClickBlock);
        forgeBus.addListener(this::onEntityJoin);
        forgeBus.addListener(this::onServerTickPost);
    }

    private void onEntityJoin(EntityJoinLevelEvent event) {
        // Entities joining client-side levels are ignored; only server-side joins reach HardMode.
        if (!event.getLevel().isClientSide()) HardMode.onEntityJoin(event.getEntity());
    }

    private void onServerTickPost(ServerTickEvent.Post event) {
        // Post runs once after each server tick.
        HardMode.onServerTick(event.getServer());
    }

    private static void onRegisterPayloads(final RegisterPayloadHandlersEvent event) {
        // Registers six payload types in the orevein namespace: four sent from client to server,
        // two from server to client.
        PayloadRegistrar registrar = event.registrar("orevein");

        // Server-bound handlers cast the context player to ServerPlayer before passing it with the
        // decoded payload to the matching packet handler.
        registrar.playToServer(
            OreVeinPackets_neoforge.ToggleRequestPayload_neoforge.TYPE,
            OreVeinPackets_neoforge.ToggleRequestPayload_neoforge.STREAM_CODEC,
            (payload, context) -> OreVeinPackets_neoforge.handleToggleRequest(
                    payload,
                    (ServerPlayer) context.player()));

        registrar.playToServer(
            OreVeinPackets_neoforge.CustomSizePayload_neoforge.TYPE,
            OreVeinPackets_neoforge.CustomSizePayload_neoforge.STREAM_CODEC,
            (payload, context) -> OreVeinPackets_neoforge.handleCustomSize(
                    payload,
                    (ServerPlayer) context.player()));

        registrar.playToServer(
            OreVeinPackets_neoforge.ConfigUpdatePayload_neoforge.TYPE,
            OreVeinPackets_neoforge.ConfigUpdatePayload_neoforge.STREAM_CODEC,
            (payload, context) -> OreVeinPackets_neoforge.handleConfigUpdate(
                    payload,
                    (ServerPlayer) context.player()));

        registrar.playToServer(
            OreVeinPackets_neoforge.ConfigListEditPayload_neoforge.TYPE,
            OreVeinPackets_neoforge.ConfigListEditPayload_neoforge.STREAM_CODEC,
            (payload, context) -> OreVeinPackets_neoforge.handleConfigListEdit(
                    payload,
                    (ServerPlayer) context.player()));

        // Client-bound payloads update the client state singleton rather than going through the
        // packet class.
        registrar.playToClient(
            OreVeinPackets_neoforge.SyncStatePayload_neoforge.TYPE,
            OreVeinPackets_neoforge.SyncStatePayload_neoforge.STREAM_CODEC,
            (payload, context) -> OreVeinClientState_neoforge.getInstance()
                    .syncFromServer(payload));

        registrar.playToClient(
            OreVeinPackets_neoforge.ConfigSyncPayload_neoforge.TYPE,
            OreVeinPackets_neoforge.ConfigSyncPayload_neoforge.STREAM_CODEC,
            (payload, context) -> OreVeinClientState_neoforge.getInstance()
                    .syncConfigFromServer(payload));
    }

    private void onServerStarted(ServerStartedEvent event) {
        OreVeinCommon_neoforge.onServerStarted(event.getServer());
    }

    private void onServerStopped(ServerStoppedEvent event) {
        OreVeinCommon_neoforge.onServerStopped(event.getServer());
    }

    private void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            OreVeinCommon_neoforge.onPlayerJoin(sp);
        }
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        // Passes the dispatcher, registry build context and command selection straight through.
        OreVeinCommon_neoforge.registerCommands(event.getDispatcher(), event.getBuildContext(), event.getCommandSelection());
    }

    private void onBlockBreak(BreakBlockEvent event) {
        // Breaks by anything other than a ServerPlayer pass through untouched.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        Level level = (Level) event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = event.getState();

        // Snapshot the sneak state before onBlockBreakBefore runs.
        boolean wasSneaking = player.isShiftKeyDown();

        // If onBlockBreakBefore handled the block, cancel the vanilla break and stop here.
        boolean shouldContinue = OreVeinCommon_neoforge.onBlockBreakBefore(
                level, player, pos, state, level.getBlockEntity(pos));
        // A false result cancels the event so the vanilla break does not happen, and onBlockBreak
        // is never called.
        if (!shouldContinue) {
            event.setCanceled(true);
            return;
        }

        // Deferred to a server task; the snapshotted sneak state is restored
        // for the duration of onBlockBreak.
        level.getServer().execute(() -> {
            // Forces sneaking on only when the player sneaked at event time but does not now; the
            // finally undoes it only in that same case, so a player still sneaking is left as is,
            // even if onBlockBreak throws.
            boolean realSneak = player.isShiftKeyDown();
            if (wasSneaking && !realSneak) {
                player.setShiftKeyDown(true);
            }
            try {
                // The block entity argument is null here, unlike the pre-check, which received
                // level.getBlockEntity(pos).
                OreVeinCommon_neoforge.onBlockBreak(level, player, pos, state, null);
            } finally {
                if (wasSneaking && !realSneak) {
                    player.setShiftKeyDown(false);
                }
            }
        });
    }

    private void onPlayerDeath(LivingDeathEvent event) {
        // No player check is made here; every LivingDeathEvent is forwarded with its entity and
        // damage source.
        OreVeinCommon_neoforge.onPlayerDeath(event.getEntity(), event.getSource());
    }

    private void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // A true result marks the click as consumed and cancels the interaction.
        boolean consumed = OreVeinCommon_neoforge.onRightClickBlock(
                event.getLevel(), event.getEntity(), event.getPos(), event.getFace());
        if (consumed) {
            event.setCanceled(true);
        }
    }
}
