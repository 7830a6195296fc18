// Stand-in for the host loader (Fabric API): server entity load event.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Entity events on the server. The host fires {@code ENTITY_LOAD.invoker().onLoad(entity, level)}
 * when an entity is added to a server level.
 */
public final class ServerEntityEvents {
    private ServerEntityEvents() {
    }

    /** An entity was loaded into (or spawned in) a server level. */
    public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
        callbacks -> (entity, world) -> {
            for (Load callback : callbacks) {
                callback.onLoad(entity, world);
            }
        });

    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ServerLevel world);
    }
}
