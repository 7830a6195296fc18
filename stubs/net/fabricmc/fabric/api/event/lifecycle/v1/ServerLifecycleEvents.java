// Stand-in for the host loader (Fabric API): server start/stop events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/**
 * Server lifecycle events. The host fires {@code SERVER_STARTED.invoker().onServerStarted(server)}
 * once the server is up and {@code SERVER_STOPPED.invoker().onServerStopped(server)} after it stopped.
 */
public final class ServerLifecycleEvents {
    private ServerLifecycleEvents() {
    }

    /** The server has started and is about to tick. */
    public static final Event<ServerStarted> SERVER_STARTED = EventFactory.createArrayBacked(ServerStarted.class,
        callbacks -> server -> {
            for (ServerStarted callback : callbacks) {
                callback.onServerStarted(server);
            }
        });

    /** The server has stopped; all worlds are closed. */
    public static final Event<ServerStopped> SERVER_STOPPED = EventFactory.createArrayBacked(ServerStopped.class,
        callbacks -> server -> {
            for (ServerStopped callback : callbacks) {
                callback.onServerStopped(server);
            }
        });

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }
}
