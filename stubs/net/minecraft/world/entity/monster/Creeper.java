// Stand-in for the host game (Minecraft): a creeper. It implements the mod's CreeperRadiusAccessor,
// the shape the loader's mixin gives the real class; this stand-in cannot apply mixins.
package net.minecraft.world.entity.monster;

import com.jaldara.mixin.CreeperRadiusAccessor;

import net.minecraft.world.level.Level;

public class Creeper extends Monster implements CreeperRadiusAccessor {
    private int explosionRadius = 3;

    public Creeper(Level level) {
        super(level, 0.6F, 1.7F, 20.0);
    }

    @Override public int getExplosionRadius() { return explosionRadius; }
    @Override public void setExplosionRadius(int radius) { explosionRadius = radius; }
}
