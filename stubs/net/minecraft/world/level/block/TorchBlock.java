// Stand-in for the host game (Minecraft): a standing torch, which needs a sturdy block below.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class TorchBlock extends Block {
    public TorchBlock() {
        super(0.0F);
        notSolid();
        sound(SoundType.WOOD);
    }

    @Override public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return sturdy(level, pos.below(), Direction.UP);
    }
}
