// Stand-in for the host game (Minecraft): a living entity that is not a player.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected Mob(Level level, float width, float height, double maxHealth) {
        super(level, UUID.randomUUID(), width, height, maxHealth);
    }
}
