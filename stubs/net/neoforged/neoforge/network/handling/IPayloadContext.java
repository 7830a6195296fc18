// Stand-in for the host loader (NeoForge): what a payload handler knows about the payload.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/**
 * The context of a received payload.
 */
public interface IPayloadContext {
    /**
     * The player of the connection: on the server the sending {@code ServerPlayer}, on the client
     * the client's {@code LocalPlayer}.
     */
    Player player();
}
