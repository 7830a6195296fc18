// Stand-in for the host game (Minecraft).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Only two sounds exist here, while the game's class defines many more.
 */
public final class SoundEvents {
    public static final SoundEvent STONE_PLACE = new SoundEvent(Identifier.withDefaultNamespace("block.stone.place"));
    public static final SoundEvent WOOD_PLACE = new SoundEvent(Identifier.withDefaultNamespace("block.wood.place"));

    private SoundEvents() {}
}
