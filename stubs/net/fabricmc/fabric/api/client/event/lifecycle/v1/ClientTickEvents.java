// Stand-in for the host loader (Fabric API): client tick event.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

/**
 * Client tick events. The host fires {@code END_CLIENT_TICK.invoker().onEndTick(client)} at the end
 * of each client tick.
 */
public final class ClientTickEvents {
    private ClientTickEvents() {
    }

    /** Called at the end of every client tick. */
    public static final Event<EndTick> END_CLIENT_TICK = EventFactory.createArrayBacked(EndTick.class,
        callbacks -> client -> {
            for (EndTick callback : callbacks) {
                callback.onEndTick(client);
            }
        });

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
