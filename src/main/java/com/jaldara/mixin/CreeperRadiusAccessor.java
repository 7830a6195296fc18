/*
 * Mixin accessor reading and writing a Creeper's explosionRadius field through getExplosionRadius
 * and setExplosionRadius.
 */
package com.jaldara.mixin;

import net.minecraft.world.entity.monster.Creeper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Creeper.class)
public interface CreeperRadiusAccessor {
    @Accessor("explosionRadius")
    int getExplosionRadius();

    @Accessor("explosionRadius")
    void setExplosionRadius(int radius);
}
