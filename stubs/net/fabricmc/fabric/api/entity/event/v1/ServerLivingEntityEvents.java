// Stand-in for the host loader (Fabric API): living entity death event.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Living entity events on the server. The host fires
 * {@code AFTER_DEATH.invoker().afterDeath(entity, source)} after an entity (players included) died.
 */
public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {
    }

    /** After a living entity died. */
    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class,
        callbacks -> (entity, damageSource) -> {
            for (AfterDeath callback : callbacks) {
                callback.afterDeath(entity, damageSource);
            }
        });

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource damageSource);
    }
}
