// Stand-in for the host game (Minecraft): an iron golem.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class IronGolem extends Mob {
    public IronGolem(Level level) {
        super(level, 1.4F, 2.7F, 100.0);
    }
}
