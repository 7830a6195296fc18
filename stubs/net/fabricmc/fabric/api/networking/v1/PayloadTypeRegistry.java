// Stand-in for the host loader (Fabric API): payload type and codec registry.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Holds the codec of every payload type for one direction of the play phase: one registry for
 * serverbound (client to server) and one for clientbound (server to client) payloads.
 */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry SERVERBOUND_PLAY = new PayloadTypeRegistry("serverbound");
    private static final PayloadTypeRegistry CLIENTBOUND_PLAY = new PayloadTypeRegistry("clientbound");

    private final String direction;
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super FriendlyByteBuf, ?>> codecs =
        new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    /** Payloads sent from the client to the server. */
    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    /** Payloads sent from the server to the client. */
    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    /** Registers the codec of a payload type; a type can be registered once per direction. */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                          StreamCodec<? super FriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("Packet type " + type + " is already registered!");
        }
    }

    /** Stand-in only: whether a codec is registered for the type in this direction. */
    public boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return codecs.containsKey(type);
    }

    /**
     * Stand-in only: what the connection does with a payload. Encodes it into a new buffer with the
     * codec registered for its type and decodes a new payload from those bytes.
     *
     * @throws IllegalArgumentException if the payload's type is not registered in this direction
     */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T encodeAndDecode(T payload) {
        StreamCodec<? super FriendlyByteBuf, T> codec =
            (StreamCodec<? super FriendlyByteBuf, T>) codecs.get(payload.type());
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + payload.type().id()
                + " is not registered for " + direction + " play");
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
