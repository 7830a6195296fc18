// Stand-in for the host loader (NeoForge): registers payload types with their codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Registers play payloads for one network version. Registrations are global to the process: one
 * table for serverbound payloads (handled on the server) and one for clientbound payloads (handled
 * on the client), read by {@code PacketDistributor} and {@code ClientPacketDistributor}.
 */
public class PayloadRegistrar {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec,
                                                               IPayloadHandler<T> handler) {
    }

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_SERVER = new ConcurrentHashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_CLIENT = new ConcurrentHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /** Registers a payload sent from the client and handled on the server. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
                                                                         StreamCodec<? super FriendlyByteBuf, T> reader,
                                                                         IPayloadHandler<T> handler) {
        register(TO_SERVER, type, reader, handler);
        return this;
    }

    /** Registers a payload sent from the server and handled on the client. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
                                                                         StreamCodec<? super FriendlyByteBuf, T> reader,
                                                                         IPayloadHandler<T> handler) {
        register(TO_CLIENT, type, reader, handler);
        return this;
    }

    private <T extends CustomPacketPayload> void register(Map<CustomPacketPayload.Type<?>, Registration<?>> table,
                                                          CustomPacketPayload.Type<T> type,
                                                          StreamCodec<? super FriendlyByteBuf, T> reader,
                                                          IPayloadHandler<T> handler) {
        if (table.putIfAbsent(type, new Registration<>(reader, handler)) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " (version " + version + ") is already registered");
        }
    }

    /**
     * Stand-in only: what the connection does with a payload. Encodes it into a new buffer with the
     * codec registered for its type and direction and decodes a new payload from those bytes.
     *
     * @param toServer true for a serverbound payload, false for a clientbound one
     * @throws IllegalArgumentException if the payload's type is not registered for that direction
     */
    @SuppressWarnings("unchecked")
    public static CustomPacketPayload encodeAndDecode(CustomPacketPayload payload, boolean toServer) {
        Registration<CustomPacketPayload> registration =
            (Registration<CustomPacketPayload>) (toServer ? TO_SERVER : TO_CLIENT).get(payload.type());
        if (registration == null) {
            throw new IllegalArgumentException("Payload " + payload.type().id() + " is not registered to be sent "
                + (toServer ? "to the server" : "to the client"));
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registration.codec().encode(buf, payload);
        return registration.codec().decode(buf);
    }

    /**
     * Stand-in only: runs the handler registered for a received payload, with the given player as
     * the context's player (the sender on the server, the client's player on the client). A
     * payload without a registration is dropped.
     *
     * @param toServer true for a serverbound payload, false for a clientbound one
     */
    @SuppressWarnings("unchecked")
    public static void handle(CustomPacketPayload payload, boolean toServer, Player player) {
        Registration<CustomPacketPayload> registration =
            (Registration<CustomPacketPayload>) (toServer ? TO_SERVER : TO_CLIENT).get(payload.type());
        if (registration == null) {
            return;
        }
        IPayloadContext context = () -> player;
        registration.handler().handle(payload, context);
    }
}
