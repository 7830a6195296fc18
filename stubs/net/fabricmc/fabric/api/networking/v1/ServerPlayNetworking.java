// Stand-in for the host loader (Fabric API): server side of the play networking, in-process.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-side receivers of serverbound payloads and sending of clientbound payloads. The client
 * runs in the same process: a payload sent to a player goes through its registered codec and is
 * handed at once to the client whose player has that player's UUID, or dropped when there is none.
 */
public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /**
     * Registers the handler of a serverbound payload type.
     *
     * @return false if the type already had a handler (which is kept)
     * @throws IllegalArgumentException if the type is not registered in
     *         {@link PayloadTypeRegistry#serverboundPlay()}
     */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.serverboundPlay().isRegistered(type)) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \""
                + type.id() + "\" for serverbound play");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Sends a clientbound payload to the player's client.
     *
     * @throws IllegalArgumentException if the type is not registered in
     *         {@link PayloadTypeRegistry#clientboundPlay()}
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = PayloadTypeRegistry.clientboundPlay().encodeAndDecode(payload);
        Minecraft client = Minecraft.getInstance();
        // No client is connected as this player: the packet goes nowhere.
        if (client.player == null || !client.player.getUUID().equals(player.getUUID())) {
            return;
        }
        ClientPlayNetworking.receive(received);
    }

    /**
     * Stand-in only: hands a decoded serverbound payload from the given player to its receiver;
     * payloads without a receiver are dropped.
     */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload, ServerPlayer player) {
        PlayPayloadHandler<CustomPacketPayload> handler =
            (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler == null) {
            return;
        }
        MinecraftServer server = player.getServer();
        handler.receive(payload, new Context() {
            @Override
            public ServerPlayer player() {
                return player;
            }

            @Override
            public MinecraftServer server() {
                return server;
            }
        });
    }

    /** Handles one serverbound payload. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What a receiver knows about the payload it handles. */
    public interface Context {
        /** The player who sent the payload. */
        ServerPlayer player();

        /** The server that received it. */
        MinecraftServer server();
    }
}
