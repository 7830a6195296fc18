// Stand-in for the host game (Minecraft).
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
