// Stand-in for the host game (Minecraft): an experience orb lying in the world.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(level, UUID.randomUUID(), 0.5F, 0.5F);
        this.value = value;
        setPos(x, y, z);
    }

    public int getValue() { return value; }
}
