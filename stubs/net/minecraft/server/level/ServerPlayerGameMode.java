// Stand-in for the host game (Minecraft): the vanilla break of a block by a player.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /**
     * Removes the block; in survival the tool takes one point unless the block breaks instantly, and
     * the drops fall when the tool is right for them. Unbreakable blocks stay.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || (state.getDestroySpeed(level, pos) < 0 && !player.isCreative())) return false;
        ItemStack tool = player.getMainHandItem();
        boolean correct = player.hasCorrectToolForDrops(state);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (!player.isCreative()) {
            if (state.getDestroySpeed(level, pos) != 0) tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            if (correct) Block.dropResources(state, level, pos);
        }
        return true;
    }
}
