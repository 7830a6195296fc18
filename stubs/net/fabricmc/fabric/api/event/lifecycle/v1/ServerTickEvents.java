// Stand-in for the host loader (Fabric API): server tick event.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/**
 * Server tick events. The host fires {@code END_SERVER_TICK.invoker().onEndTick(server)} at the end
 * of each server tick.
 */
public final class ServerTickEvents {
    private ServerTickEvents() {
    }

    /** Called at the end of every server tick. */
    public static final Event<EndTick> END_SERVER_TICK = EventFactory.createArrayBacked(EndTick.class,
        callbacks -> server -> {
            for (EndTick callback : callbacks) {
                callback.onEndTick(server);
            }
        });

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
