package com.jaldara.mining;

import com.jaldara.OreVeinConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Vein harvest: sneak + break a grown crop with a hoe harvests the grown crops connected to it and
 * replants each one at age 0 with one of its own seeds. Serves both loaders.
 */
public class CropMiner {
    private static OreVeinConfig config;

    public static void setConfig(OreVeinConfig cfg) {
        config = cfg;
    }

    /** A crop at its maximum age. */
    public static boolean isHarvestable(BlockState state) {
        return state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
    }

    /**
     * Harvests the clicked crop (its vanilla break was cancelled by the caller) and the grown
     * crops of the same block connected to it, up to maxVeinSizeCrops in all.
     */
    public static void processVeinHarvest(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof CropBlock crop)) return;
        int limit = (config != null ? config : OreVeinConfig.DEFAULTS).maxVeinSizeCrops;
        ItemStack tool = player.getMainHandItem();
        for (BlockPos p : findPatch(level, pos, crop, limit)) {
            harvest(level, player, p, level.getBlockState(p), crop, tool);
        }
    }

    /**
     * Breadth-first search from the clicked crop over the 26 neighbours (so fields stepped up or
     * down a block stay connected), taking grown crops of the same block, at most limit of them.
     */
    private static List<BlockPos> findPatch(ServerLevel level, BlockPos origin, CropBlock crop, int limit) {
        List<BlockPos> patch = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        BlockPos start = origin.immutable();
        visited.add(start);
        queue.add(start);
        patch.add(start);
        while (!queue.isEmpty() && patch.size() < limit) {
            BlockPos current = queue.poll();
            for (int dx = -1; dx <= 1 && patch.size() < limit; dx++)
                for (int dy = -1; dy <= 1 && patch.size() < limit; dy++)
                    for (int dz = -1; dz <= 1 && patch.size() < limit; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        BlockPos p = current.offset(dx, dy, dz);
                        if (!visited.add(p)) continue;
                        BlockState st = level.getBlockState(p);
                        if (!st.is(crop) || !crop.isMaxAge(st)) continue;
                        patch.add(p);
                        queue.add(p);
                    }
        }
        return patch;
    }

    /**
     * Drops fall at the crop, less one of the item that plants it (the seed), and the crop is set
     * back to age 0.
     */
    private static void harvest(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state,
                                CropBlock crop, ItemStack tool) {
        level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
        List<ItemStack> drops = Block.getDrops(state, level, pos, level.getBlockEntity(pos), player, tool);
        Item seed = crop.asItem();
        for (ItemStack drop : drops) {
            if (!drop.isEmpty() && drop.is(seed)) {
                drop.shrink(1);
                break;
            }
        }
        for (ItemStack drop : drops) {
            if (!drop.isEmpty()) Block.popResource(level, pos, drop);
        }
        level.setBlock(pos, crop.getStateForAge(0), Block.UPDATE_ALL);
    }
}
