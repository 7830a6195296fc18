// Stand-in for the host game (Minecraft): a zombie, adult or baby.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private boolean baby;

    public Zombie(Level level) {
        super(level, 0.6F, 1.95F, 20.0);
    }

    public boolean isBaby() { return baby; }
    public void setBaby(boolean value) { baby = value; }
}
