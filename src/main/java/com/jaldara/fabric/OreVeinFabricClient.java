/*
 * Sets up the client side. It installs the client-to-server packet sender and feeds the two
 * clientbound payloads into the OreVeinClientState_fabric singleton. It also registers a menu key
 * that OreVeinClientHelper_fabric polls on every client tick. Left and right clicks on blocks are
 * offered to that helper first, so they can be taken as corner picks instead of normal attacks or
 * uses.
 */
package com.jaldara.fabric;

import com.mojang.blaze3d.platform.InputConstants;
import com.jaldara.OreVeinClientState_fabric;
import com.jaldara.client.OreVeinClientHelper_fabric;
import com.jaldara.network.OreVeinPackets_fabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OreVeinFabricClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("orevein");

    @Override
    public void onInitializeClient() {
        LOGGER.info("OreVein Client initializing...");

        // Set up client packet sender
        OreVeinPackets_fabric.setClientPacketSender(payload -> {
            // Shared code calls this lambda to send a payload to the server over the current
            // connection.
            ClientPlayNetworking.send(payload);
        });

        // === Register Clientbound Payload Receivers ===
        ClientPlayNetworking.registerGlobalReceiver(
            OreVeinPackets_fabric.SyncStatePayload_fabric.TYPE,
            (payload, context) -> {
                // Both clientbound payloads go to the same singleton, which holds the client's
                // copy of the server state and config.
                OreVeinClientState_fabric.getInstance().syncFromServer(payload);
            });

        ClientPlayNetworking.registerGlobalReceiver(
            OreVeinPackets_fabric.ConfigSyncPayload_fabric.TYPE,
            (payload, context) -> {
                OreVeinClientState_fabric.getInstance().syncConfigFromServer(payload);
            });

        // === Register Keybind ===
        KeyMapping openMenuKey = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                "key.orevein.open_menu",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_LALT,  // Left Alt
                new KeyMapping.Category(Identifier.fromNamespaceAndPath("minecraft", "gameplay"))
            )
        );
        // The helper is given the registered instance, so it reads the same mapping the player can
        // rebind in the controls screen.
        OreVeinClientHelper_fabric.setOpenMenuKey(openMenuKey);

        // === Client Tick: Menu Handling ===
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The key is checked once per client tick, which is how holding it down is seen over
            // time.
            OreVeinClientHelper_fabric.handleMenuTick(client);
        });

        // === Block Interaction Callbacks: corner selection clicks ===
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            // These callbacks also fire on the integrated server. Passing there keeps corner picks
            // a client-only matter and leaves server handling untouched.
            if (!world.isClientSide()) return InteractionResult.PASS;
            // A true result means the helper used the click as corner A. FAIL then ends the
            // attack, so the block is not struck.
            if (OreVeinClientHelper_fabric.handleCornerAClick(player, pos)) {
                return InteractionResult.FAIL;  // Consume left-click
            }
            return InteractionResult.PASS;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!world.isClientSide()) return InteractionResult.PASS;
            // The position of the clicked block is used, not the neighbouring block on the hit
            // face.
            if (OreVeinClientHelper_fabric.handleCornerBClick(player, hitResult.getBlockPos())) {
                return InteractionResult.FAIL;  // Consume right-click
            }
            return InteractionResult.PASS;
        });

        LOGGER.info("OreVein Client initialized! Hold the menu key (default Left Alt) for the radial menu");
    }
}
