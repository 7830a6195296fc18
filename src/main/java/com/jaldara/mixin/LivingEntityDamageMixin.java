package com.jaldara.mixin;

import com.jaldara.HardMode;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Passes the damage a living entity takes through {@link HardMode#scaleMobDamage}, which decides
 * whether the hit is scaled; the amount argument is replaced before the hit is applied.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityDamageMixin {
    @ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true)
    private float orevein$scaleMobDamage(float amount, ServerLevel level, DamageSource source) {
        return HardMode.scaleMobDamage((LivingEntity) (Object) this, source, amount);
    }
}
