// Stand-in for the host loader (Fabric API): server play connection events.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Player connection events on the server. The host fires
 * {@code JOIN.invoker().onPlayReady(handler, sender, server)} when a player has joined and can
 * receive play packets.
 */
public final class ServerPlayConnectionEvents {
    private ServerPlayConnectionEvents() {
    }

    /** A player is ready to receive play packets. */
    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
        callbacks -> (handler, sender, server) -> {
            for (Join callback : callbacks) {
                callback.onPlayReady(handler, sender, server);
            }
        });

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }
}
