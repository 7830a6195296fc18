// Stand-in for the host game (Minecraft).
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect POISON = new MobEffect("poison");

    private MobEffects() {}
}
