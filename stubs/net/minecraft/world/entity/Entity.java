// Stand-in for the host game (Minecraft): an entity with a position, a box, tags and a random source.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final UUID uuid;
    protected Level level;
    private double x, y, z;
    private final float width, height;
    private final Set<String> tags = new HashSet<>();
    private final Random random = new Random();

    protected Entity(Level level, UUID uuid, float width, float height) {
        this.level = level;
        this.uuid = uuid;
        this.width = width;
        this.height = height;
    }

    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    /**
     * A java.util.Random here, where Minecraft gives a RandomSource.
     */
    public Random getRandom() { return random; }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    /** Adds a tag; false when the entity already has it. */
    public boolean addTag(String tag) { return tags.add(tag); }

    /**
     * Always true here, while Minecraft's checks removal and, for living entities, health.
     */
    public boolean isAlive() { return true; }
}
