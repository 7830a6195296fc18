// Stand-in for the host game (Minecraft): a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class Monster extends Mob {
    protected Monster(Level level, float width, float height, double maxHealth) {
        super(level, width, height, maxHealth);
    }
}
