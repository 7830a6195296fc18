package com.jaldara.mining;

import com.jaldara.OreVeinConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mass till: sneak + right-click with a netherite hoe tills a size x size square around the
 * clicked block. Serves both loaders.
 */
public class HoeTiller {
    private static OreVeinConfig config;

    public static void setConfig(OreVeinConfig cfg) {
        config = cfg;
    }

    /** Grass block, dirt and dirt path till to farmland; coarse dirt tills to dirt. */
    public static boolean isTillable(BlockState state) {
        return tilledState(state) != null;
    }

    private static BlockState tilledState(BlockState state) {
        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.DIRT_PATH)) {
            return Blocks.FARMLAND.defaultBlockState();
        }
        if (state.is(Blocks.COARSE_DIRT)) return Blocks.DIRT.defaultBlockState();
        return null;
    }

    /**
     * Tills the size x size square centred on pos at its height and returns how many blocks
     * changed. For an even size the extra row lies on the positive side (size 4: -1..2). Each
     * changed block costs the hoe one point; tilling stops at the durability floor or when the
     * hoe breaks.
     */
    public static int processMassTill(ServerLevel level, ServerPlayer player, BlockPos pos, int size) {
        ItemStack hoe = player.getMainHandItem();
        int half = (size - 1) / 2, hi = (size - 1) - half;
        int changed = 0;
        for (int dx = -half; dx <= hi; dx++) {
            for (int dz = -half; dz <= hi; dz++) {
                BlockPos p = pos.offset(dx, 0, dz);
                BlockState tilled = tilledState(level.getBlockState(p));
                // A block with anything above it (a torch, a plant) is left as it is.
                if (tilled == null || !level.getBlockState(p.above()).isAir()) continue;
                // Same floor as tunnel mining: with max damage 2031 and stopAtDurability 10,
                // tilling stops at damage 2021. Without a config, the hoe wears normally.
                if (hoe.isDamageableItem() && config != null && !config.allowToolBreak
                        && hoe.getDamageValue() >= hoe.getMaxDamage() - config.stopAtDurability) {
                    return changed;
                }
                level.setBlock(p, tilled, Block.UPDATE_ALL);
                changed++;
                if (hoe.isDamageableItem()) {
                    hoe.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
                    if (hoe.isEmpty()) return changed;
                }
            }
        }
        return changed;
    }
}
