// Stand-in for the host game (Minecraft): an entity with health, attributes, effects and a main hand.
// hurtServer has the shape that the mod's mixin com.jaldara.mixin.LivingEntityDamageMixin gives it:
// the loaders apply that mixin to the real class; this stand-in cannot apply mixins, so the call it
// injects stands here.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.jaldara.HardMode;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private float health;
    private boolean dead;

    protected LivingEntity(Level level, UUID uuid, float width, float height, double maxHealth) {
        super(level, uuid, width, height);
        attributes.put(Attributes.MAX_HEALTH, new AttributeInstance(Attributes.MAX_HEALTH, maxHealth));
        health = (float) maxHealth;
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public float getMaxHealth() { return (float) getAttribute(Attributes.MAX_HEALTH).getValue(); }
    public float getHealth() { return health; }
    public void setHealth(float value) { health = Math.max(0, Math.min(getMaxHealth(), value)); }
    @Override public boolean isAlive() { return super.isAlive() && !dead; }

    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }

    /** Takes damage; at no health the entity dies and the loader is told. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Injected by LivingEntityDamageMixin.
        amount = HardMode.scaleMobDamage(this, source, amount);
        if (dead || amount <= 0) return false;
        setHealth(health - amount);
        if (health <= 0) {
            dead = true;
            level.getServer().livingDeathHook.accept(this, source);
        }
        return true;
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public MobEffectInstance getEffect(MobEffect effect) { return effects.get(effect); }
}
