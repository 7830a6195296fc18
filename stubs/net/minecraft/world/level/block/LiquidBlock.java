// Stand-in for the host game (Minecraft): water and lava.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
    public LiquidBlock() {
        super(100.0F);
        replaceable();
        drops("", 0);
    }
}
