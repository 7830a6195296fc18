// Stand-in for the host game (Minecraft): a bat.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Bat extends Mob {
    public Bat(Level level) {
        super(level, 0.5F, 0.9F, 6.0);
    }
}
