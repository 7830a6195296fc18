// Stand-in for the host loader (Fabric API): client side of the play networking, in-process.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client-side receivers of clientbound payloads and sending of serverbound payloads. The server
 * runs in the same process: {@link Minecraft#getSingleplayerServer()}; a payload sent goes through
 * its registered codec and is handed at once to the server receiver as the server player with the
 * client player's UUID.
 */
public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /**
     * Registers the handler of a clientbound payload type.
     *
     * @return false if the type already had a handler (which is kept)
     * @throws IllegalArgumentException if the type is not registered in
     *         {@link PayloadTypeRegistry#clientboundPlay()}
     */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \""
                + type.id() + "\" for clientbound play");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Sends a serverbound payload to the server.
     *
     * @throws IllegalArgumentException if the type is not registered in
     *         {@link PayloadTypeRegistry#serverboundPlay()}
     * @throws IllegalStateException if the client is not in a game on a server
     */
    public static void send(CustomPacketPayload payload) {
        CustomPacketPayload received = PayloadTypeRegistry.serverboundPlay().encodeAndDecode(payload);
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = client.getSingleplayerServer();
        if (client.player == null || server == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        ServerPlayer sender = server.getPlayerList().getPlayer(client.player.getUUID());
        // The server no longer knows this player: the packet goes nowhere.
        if (sender == null) {
            return;
        }
        ServerPlayNetworking.receive(received, sender);
    }

    /**
     * Stand-in only: hands a decoded clientbound payload to its receiver on the client; payloads
     * without a receiver are dropped.
     */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler =
            (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler == null) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        handler.receive(payload, new Context() {
            @Override
            public LocalPlayer player() {
                return player;
            }

            @Override
            public Minecraft client() {
                return client;
            }
        });
    }

    /** Handles one clientbound payload. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a receiver knows about the payload it handles. */
    public interface Context {
        /** The client's player. */
        LocalPlayer player();

        /** The client. */
        Minecraft client();
    }
}
