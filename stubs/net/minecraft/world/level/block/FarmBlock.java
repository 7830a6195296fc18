// Stand-in for the host game (Minecraft): farmland, which drops dirt.
package net.minecraft.world.level.block;

public class FarmBlock extends Block {
    public FarmBlock() {
        super(0.6F);
        drops("dirt", 1);
    }
}
