// Stand-in for the host game (Minecraft): a kind of damage and the entity that caused it, if any.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(String type, Entity causing) {
    public Entity getEntity() { return causing; }
}
