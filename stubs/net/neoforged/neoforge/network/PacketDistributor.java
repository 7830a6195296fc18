// Stand-in for the host loader (NeoForge): sends payloads from the server, in-process.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends clientbound payloads. The client runs in the same process: each payload goes through its
 * registered codec and is handed at once to the client whose player has the target player's UUID,
 * or dropped when there is none.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Sends the payloads, in order, to one player.
     *
     * @throws IllegalArgumentException if a payload's type is not registered with playToClient
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload next : payloads) {
            send(player, next);
        }
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = PayloadRegistrar.encodeAndDecode(payload, false);
        Minecraft client = Minecraft.getInstance();
        // No client is connected as this player: the payload goes nowhere.
        if (client.player == null || !client.player.getUUID().equals(player.getUUID())) {
            return;
        }
        PayloadRegistrar.handle(received, false, client.player);
    }
}
