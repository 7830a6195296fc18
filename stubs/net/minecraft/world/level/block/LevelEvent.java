// Stand-in for the host game (Minecraft): ids of the level events that Level.levelEvent plays.
package net.minecraft.world.level.block;

public final class LevelEvent {
    public static final int PARTICLES_DESTROY_BLOCK = 2001;

    private LevelEvent() {}
}
