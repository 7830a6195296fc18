// Stand-in for the host loader (NeoForge/FML): marks a class of static event listeners.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/**
 * Marks a class whose static {@code @SubscribeEvent} methods the loader (here the host) registers
 * when the game runs on one of the given sides: listeners of mod-bus events
 * ({@code IModBusEvent}) go on the mod's bus, the others on {@code NeoForge.EVENT_BUS}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** The sides on which the class is registered. */
    Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

    /** The id of the mod whose bus receives the mod-bus listeners. */
    String modid() default "";
}
