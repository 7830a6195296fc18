/*
 * Client-only subscriber for mod orevein. Setup installs a client-to-server packet sender and adds
 * tick and click listeners to the game bus; key registration creates the menu key, default left
 * Alt in the gameplay category, and gives it to OreVeinClientHelper_neoforge. Click listeners act
 * only on client-side levels and cancel the click when the helper returns true.
 */
package com.jaldara.neoforge;

import com.mojang.blaze3d.platform.InputConstants;
import com.jaldara.client.OreVeinClientHelper_neoforge;
import com.jaldara.network.OreVeinPackets_neoforge;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "orevein", value = Dist.CLIENT)
public class OreVeinNeoForgeClient {

    @SubscribeEvent
    public static void onClientSetup(final FMLClientSetupEvent event) {
        // Routes payloads from the common packet code to the server through
        // ClientPacketDistributor.
        OreVeinPackets_neoforge.setClientPacketSender(payload -> ClientPacketDistributor.sendToServer(payload));
        // These listeners are added during client setup, so none of them fire before it has run.
        NeoForge.EVENT_BUS.addListener(OreVeinNeoForgeClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(OreVeinNeoForgeClient::onLeftClickBlock);
        NeoForge.EVENT_BUS.addListener(OreVeinNeoForgeClient::onRightClickBlock);
    }

    @SubscribeEvent
    public static void registerKeyMappings(final RegisterKeyMappingsEvent event) {
        // key.orevein.open_menu is the translation key for the binding's name.
        KeyMapping openMenuKey = new KeyMapping(
            "key.orevein.open_menu",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_LALT,
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("minecraft", "gameplay"))
        );
        event.register(openMenuKey);
        OreVeinClientHelper_neoforge.setOpenMenuKey(openMenuKey);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        // Hands the client instance to the helper after every client tick.
        OreVeinClientHelper_neoforge.handleMenuTick(Minecraft.getInstance());
    }

    private static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Click events also fire for the server-side level; those are ignored here.
        if (!event.getLevel().isClientSide()) return;
        if (OreVeinClientHelper_neoforge.handleCornerAClick(event.getEntity(), event.getPos())) {
            // Cancelled only when the helper reports that it handled the click.
            event.setCanceled(true);
        }
    }

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getLevel().isClientSide()) return;
        if (OreVeinClientHelper_neoforge.handleCornerBClick(event.getEntity(), event.getPos())) {
            event.setCanceled(true);
        }
    }
}
