// Stand-in for the host game (Minecraft): what a ray hit.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    protected HitResult(Vec3 location) {}

    public abstract Type getType();
}
