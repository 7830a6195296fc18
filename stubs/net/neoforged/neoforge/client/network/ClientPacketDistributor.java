// Stand-in for the host loader (NeoForge): sends payloads from the client, in-process.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends serverbound payloads. The server runs in the same process
 * ({@link Minecraft#getSingleplayerServer()}): each payload goes through its registered codec and
 * is handed at once to its server handler as the server player with the client player's UUID.
 */
public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    /**
     * Sends the payloads, in order, to the server.
     *
     * @throws IllegalArgumentException if a payload's type is not registered with playToServer
     * @throws IllegalStateException if the client is not in a game on a server
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload);
        for (CustomPacketPayload next : payloads) {
            send(next);
        }
    }

    private static void send(CustomPacketPayload payload) {
        CustomPacketPayload received = PayloadRegistrar.encodeAndDecode(payload, true);
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = client.getSingleplayerServer();
        if (client.player == null || server == null) {
            throw new IllegalStateException("Cannot send serverbound payloads while not in a game");
        }
        ServerPlayer sender = server.getPlayerList().getPlayer(client.player.getUUID());
        // The server no longer knows this player: the payload goes nowhere.
        if (sender == null) {
            return;
        }
        PayloadRegistrar.handle(received, true, sender);
    }
}
