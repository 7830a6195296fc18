/*
 * Wires the mod's server side into Fabric at startup. It first sets up shared state from the
 * config directory, then registers each payload type with its codec for its direction. Received
 * payloads, server start and stop, block breaks and right-clicks, entity loads, ticks, deaths,
 * joins and command registration are all routed to static handlers in OreVeinCommon_fabric,
 * HardMode and OreVeinPackets_fabric. Payload types are registered before the receivers for them,
 * as Fabric networking expects a type to be known before a handler is bound to it.
 */
package com.jaldara.fabric;

import com.jaldara.HardMode;
import com.jaldara.OreVeinCommon_fabric;
import com.jaldara.network.OreVeinPackets_fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.InteractionResult;

public class OreVeinFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Runs before anything else is registered, with Fabric's config directory, so the shared
        // state it prepares exists before any event or packet handler below can fire.
        OreVeinCommon_fabric.init(FabricLoader.getInstance().getConfigDir());

        // === Register Payloads (serverbound and clientbound) ===
        PayloadTypeRegistry.serverboundPlay().register(
            OreVeinPackets_fabric.ToggleRequestPayload_fabric.TYPE,
            OreVeinPackets_fabric.ToggleRequestPayload_fabric.STREAM_CODEC);

        // Four serverbound types are registered: toggle, custom size, config update and config
        // list edit. Each one gets a matching receiver further down.
        PayloadTypeRegistry.serverboundPlay().register(
            OreVeinPackets_fabric.CustomSizePayload_fabric.TYPE,
            OreVeinPackets_fabric.CustomSizePayload_fabric.STREAM_CODEC);

        PayloadTypeRegistry.serverboundPlay().register(
            OreVeinPackets_fabric.ConfigUpdatePayload_fabric.TYPE,
            OreVeinPackets_fabric.ConfigUpdatePayload_fabric.STREAM_CODEC);

        PayloadTypeRegistry.serverboundPlay().register(
            OreVeinPackets_fabric.ConfigListEditPayload_fabric.TYPE,
            OreVeinPackets_fabric.ConfigListEditPayload_fabric.STREAM_CODEC);

        // Only these two types travel from server to client. The sender installed below is what
        // pushes them.
        PayloadTypeRegistry.clientboundPlay().register(
            OreVeinPackets_fabric.SyncStatePayload_fabric.TYPE,
            OreVeinPackets_fabric.SyncStatePayload_fabric.STREAM_CODEC);

        PayloadTypeRegistry.clientboundPlay().register(
            OreVeinPackets_fabric.ConfigSyncPayload_fabric.TYPE,
            OreVeinPackets_fabric.ConfigSyncPayload_fabric.STREAM_CODEC);

        // === Set Packet Sender (server → client) ===
        OreVeinPackets_fabric.setPacketSender((player, payload) -> {
            // The shared packet code sends through this lambda rather than calling Fabric itself.
            // Each call delivers one payload to one player.
            ServerPlayNetworking.send(player, payload);
        });

        // === Register Server Packet Receivers ===
        ServerPlayNetworking.registerGlobalReceiver(
            OreVeinPackets_fabric.ToggleRequestPayload_fabric.TYPE,
            (payload, context) -> {
                // context.player() is the ServerPlayer whose connection carried the packet, so
                // each handler acts for that sender.
                OreVeinPackets_fabric.handleToggleRequest(payload, context.player());
            });

        ServerPlayNetworking.registerGlobalReceiver(
            OreVeinPackets_fabric.CustomSizePayload_fabric.TYPE,
            (payload, context) -> {
                OreVeinPackets_fabric.handleCustomSize(payload, context.player());
            });

        ServerPlayNetworking.registerGlobalReceiver(
            OreVeinPackets_fabric.ConfigUpdatePayload_fabric.TYPE,
            (payload, context) -> {
                OreVeinPackets_fabric.handleConfigUpdate(payload, context.player());
            });

        ServerPlayNetworking.registerGlobalReceiver(
            OreVeinPackets_fabric.ConfigListEditPayload_fabric.TYPE,
            (payload, context) -> {
                OreVeinPackets_fabric.handleConfigListEdit(payload, context.player());
            });

        // === Server Lifecycle Events ===
        ServerLifecycleEvents.SERVER_STARTED.register(OreVeinCommon_fabric::onServerStarted);
        // Start and stop are forwarded as method references. The common code is given the server
        // instance at both ends of its life.
        ServerLifecycleEvents.SERVER_STOPPED.register(OreVeinCommon_fabric::onServerStopped);

        // === Block Break Events ===
        PlayerBlockBreakEvents.BEFORE.register(OreVeinCommon_fabric::onBlockBreakBefore);
        // BEFORE listeners can cancel a break by returning false. AFTER runs once the block is
        // already gone, so both hooks are needed to act on either side of the break.
        PlayerBlockBreakEvents.AFTER.register(OreVeinCommon_fabric::onBlockBreak);

        // === Block Interaction Events (right-click) ===
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // SUCCESS claims the click and stops later listeners and the normal block use. PASS
            // leaves the interaction to run as usual.
            if (OreVeinCommon_fabric.onRightClickBlock(world, player, hitResult.getBlockPos(), hitResult.getDirection())) {
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });

        // === Entity Events ===
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // ENTITY_LOAD fires for every entity that enters a server world, whether newly spawned
            // or loaded with a chunk.
            HardMode.onEntityJoin(entity);
        });

        // Runs after every server tick has finished.
        ServerTickEvents.END_SERVER_TICK.register(HardMode::onServerTick);

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // AFTER_DEATH fires for any living entity, not only players, and every death is passed
            // on here.
            OreVeinCommon_fabric.onPlayerDeath(entity, source);
        });

        // === Player Join ===
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // handler.getPlayer() is the ServerPlayer who has just joined.
            OreVeinCommon_fabric.onPlayerJoin(handler.getPlayer());
        });

        // === Commands ===
        CommandRegistrationCallback.EVENT.register(OreVeinCommon_fabric::registerCommands);
    }
}
