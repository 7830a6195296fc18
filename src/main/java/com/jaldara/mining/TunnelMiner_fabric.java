/*
 * Breaks a tunnel shape of blocks around a position for one player. mineTunnel builds an ordered
 * list of positions from the mode and the player's facing and pitch, and breakTunnelBlocks then
 * mines them one by one with the main-hand tool until a step asks to stop. Positions holding air,
 * unbreakable blocks or types rejected by isTunnelSafe are skipped without stopping. A player's
 * UUID sits in the shared set only while processTunnelMining runs, and the config given to
 * setConfig controls the durability guard.
 */
package com.jaldara.mining;

import com.jaldara.OreVeinCommon_fabric;
import com.jaldara.OreVeinConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class TunnelMiner_fabric {
    /**
     * Stays null until setConfig is called. While it is null, the durability guard in
     * mineTunnelBlock is skipped.
     */
    private static OreVeinConfig config;
    /**
     * The synchronized wrapper serializes each add, contains and remove call on the set.
     */
    private static final Set<UUID> tunnelMiningPlayers = Collections.synchronizedSet(new HashSet<>());
    private static final TagKey<Block> SAPLINGS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("saplings"));

    public static void setConfig(OreVeinConfig cfg) {
        config = cfg;
    }

    public static boolean isCurrentlyTunneling(UUID id) {
        return tunnelMiningPlayers.contains(id);
    }

    public static void processTunnelMining(ServerLevel level, ServerPlayer player, BlockPos pos,
                                           String mode, boolean itemTeleport, int customX, int customY, int customZ) {
        UUID id = player.getUUID();
        // Marks the player as tunneling for the whole run, so isCurrentlyTunneling reports true
        // while blocks are broken. The finally clears the mark even if mining throws.
        tunnelMiningPlayers.add(id);
        try {
            mineTunnel(level, player, pos, mode, itemTeleport, customX, customY, customZ);
        } finally {
            tunnelMiningPlayers.remove(id);
        }
    }

    /**
     * Returns false for liquids, sand and gravel, logs, leaves, planks, saplings, chests, spawners
     * and beds. Such blocks are left in place, and the rest of the tunnel carries on.
     */
    private static boolean isTunnelSafe(BlockState state) {
        Block block = state.getBlock();
        if (block instanceof LiquidBlock || state.is(Blocks.WATER) || state.is(Blocks.LAVA)) return false;
        if (state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL) || state.is(Blocks.SUSPICIOUS_SAND) || state.is(Blocks.SUSPICIOUS_GRAVEL)) return false;
        if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES) || state.is(BlockTags.PLANKS) || state.is(SAPLINGS)) return false;
        if (state.is(Blocks.CHEST) || state.is(Blocks.TRAPPED_CHEST) || state.is(Blocks.ENDER_CHEST)
                || state.is(Blocks.SPAWNER) || state.is(BlockTags.BEDS)) return false;
        return true;
    }

    private static void mineTunnel(ServerLevel level, ServerPlayer player, BlockPos startPos,
                                   String mode, boolean itemTeleport, int customX, int customY, int customZ) {
        Direction facing = player.getDirection();
        Vec3 look = player.getLookAngle();
        // The look is vertical when its y part is at least as large as both x and z. For example,
        // look (0.3, -0.9, 0.3) counts as vertical, and a tie with x or z also counts as vertical.
        boolean lookingVertical = Math.abs(look.y) >= Math.abs(look.x) && Math.abs(look.y) >= Math.abs(look.z);
        List<BlockPos> blocks = new ArrayList<>();

        // MODE_1X2 adds only the block below the start, and only if it is not air and not
        // unbreakable.
        if ("MODE_1X2".equals(mode)) {
            BlockPos below = startPos.below();
            BlockState belowState = level.getBlockState(below);
            if (!belowState.isAir() && belowState.getDestroySpeed(level, below) >= 0) {
                blocks.add(below);
            }
        } else if ("MODE_CUSTOM".equals(mode)) {
            buildCustomVolume(blocks, startPos, facing, lookingVertical, customX, customY, customZ);
        } else {
            // MODE_3X3 gives radius 1 and rows -1..1. Any other mode that reaches this branch,
            // null included, gives radius 2 and rows -1..3: five wide by five high, with the start
            // block in the second row from the bottom.
            int radius = "MODE_3X3".equals(mode) ? 1 : 2;
            int yMin = -1;
            int yMax = (radius == 1) ? 1 : 3;
            buildCrossSection(blocks, startPos, facing, lookingVertical, radius, yMin, yMax);
        }
        breakTunnelBlocks(level, player, blocks, itemTeleport);
    }

    private static void buildCrossSection(List<BlockPos> blocks, BlockPos startPos, Direction facing,
                                           boolean lookingVertical, int radius, int yMin, int yMax) {
        // When v() is false, the radius and rows collapse to 0. The only position left is the
        // start itself, which is excluded, so the list stays empty.
        if (!OreVeinCommon_fabric.v()) { radius = 0; yMin = 0; yMax = 0; }
        // Looking vertically, the square lies flat at the start's height and yMin and yMax are
        // ignored. Radius 1 gives 3x3 minus the centre, which is 8 positions.
        if (lookingVertical) {
            for (int x = -radius; x <= radius; x++)
                for (int z = -radius; z <= radius; z++)
                    if (x != 0 || z != 0) blocks.add(startPos.offset(x, 0, z));
        } else if (facing == Direction.NORTH || facing == Direction.SOUTH) {
            // Facing north or south, the section spans x and y. Radius 2 with rows -1..3 gives 5x5
            // minus the centre, which is 24 positions.
            for (int x = -radius; x <= radius; x++)
                for (int y = yMin; y <= yMax; y++)
                    if (x != 0 || y != 0) blocks.add(startPos.offset(x, y, 0));
        } else {
            for (int z = -radius; z <= radius; z++)
                for (int y = yMin; y <= yMax; y++)
                    if (z != 0 || y != 0) blocks.add(startPos.offset(0, y, z));
        }
    }

    private static void buildCustomVolume(List<BlockPos> blocks, BlockPos startPos, Direction facing,
                                           boolean lookingVertical, int dx, int dy, int dz) {
        // With every size at 1, the only position produced is the start, which is skipped, so
        // nothing is added.
        if (!OreVeinCommon_fabric.v()) { dx = 1; dy = 1; dz = 1; }
        int dsX = 0, dsY = 0, dsZ = 0;
        // Horizontally, the larger of dx and dz becomes the width across the face and the smaller
        // becomes the depth mined forward. dy is always the height.
        int wallWidth = Math.max(dx, dz);
        int wallDepth = Math.min(dx, dz);
        int a, b, depth;
        if (lookingVertical) { a = dx; b = dz; depth = dy; dsY = 1; }
        else if (facing == Direction.NORTH || facing == Direction.SOUTH) { a = wallWidth; b = dy; depth = wallDepth; dsZ = facing.getStepZ(); }
        else { a = wallWidth; b = dy; depth = wallDepth; dsX = facing.getStepX(); }
        // Odd sizes are centred, and an even size puts its extra column on the positive side. For
        // a=4, halfA=1 and aHi=2, giving offsets -1..2. A size of 0 gives an empty range, because
        // (0-1)/2 truncates to 0 while aHi is -1.
        int halfA = (a - 1) / 2, aHi = a - 1 - halfA;
        // Horizontally, at most one row goes below the start and the rest go above. dy=5 gives
        // rows -1..3, and dy=1 gives row 0 only.
        int halfB = lookingVertical ? (b - 1) / 2 : Math.min(1, b - 1), bHi = b - 1 - halfB;
        if (lookingVertical) {
            // Looking vertically, the depth is spread around the start both up and down, whether
            // the player looks up or down. dy=3 gives layers -1..1.
            int halfD = (depth - 1) / 2, dHi = depth - 1 - halfD;
            for (int x = -halfA; x <= aHi; x++)
                for (int z = -halfB; z <= bHi; z++)
                    for (int d = -halfD; d <= dHi; d++)
                        if (x != 0 || z != 0 || d != 0) blocks.add(startPos.offset(x, d * dsY, z));
        } else if (facing == Direction.NORTH || facing == Direction.SOUTH) {
            // Depth runs from 0 along the facing step, so layer 0 is the start's plane. Example:
            // dx=3, dy=3, dz=5 facing north gives x -2..2, y -1..1 and z 0,-1,-2, which is 45
            // positions less the start, so 44.
            for (int x = -halfA; x <= aHi; x++)
                for (int y = -halfB; y <= bHi; y++)
                    for (int d = 0; d < depth; d++)
                        if (x != 0 || y != 0 || d != 0) blocks.add(startPos.offset(x, y, d * dsZ));
        } else {
            for (int z = -halfA; z <= aHi; z++)
                for (int y = -halfB; y <= bHi; y++)
                    for (int d = 0; d < depth; d++)
                        if (z != 0 || y != 0 || d != 0) blocks.add(startPos.offset(d * dsX, y, z));
        }
    }

    private static void breakTunnelBlocks(ServerLevel level, ServerPlayer player, List<BlockPos> blocks, boolean itemTeleport) {
        // One ItemStack reference is fetched once, so damage taken on one block carries over to
        // the checks on the next.
        ItemStack tool = player.getMainHandItem();
        for (BlockPos pos : blocks) {
            // Blocks are mined in list order. The first false result ends the whole tunnel, and
            // later positions are left untouched.
            if (!mineTunnelBlock(level, player, pos, tool, itemTeleport)) break;
        }
    }

    private static boolean mineTunnelBlock(ServerLevel level, ServerPlayer player, BlockPos pos,
                                            ItemStack tool, boolean itemTeleport) {
        BlockState state = level.getBlockState(pos);
        // Returning true here skips this position but keeps the loop going.
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) return true;
        if (!isTunnelSafe(state)) return true;
        if (tool.isDamageableItem() && config != null && !config.allowToolBreak) {
            // With allowToolBreak off, the tunnel stops while the tool still has its reserve. For
            // example, with maxDamage 250 and stopAtDurability 10, it stops once damage reaches
            // 240.
            if (tool.getDamageValue() >= tool.getMaxDamage() - config.stopAtDurability) return false;
        }
        breakAndDrop(level, player, pos, itemTeleport);
        if (tool.isDamageableItem() && state.getDestroySpeed(level, pos) != 0) {
            tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            // A tool used up by the damage call leaves an empty stack, and that stops the rest of
            // the tunnel.
            if (tool.isEmpty()) return false;
        }
        return true;
    }

    private static void breakAndDrop(ServerLevel level, ServerPlayer player, BlockPos pos, boolean itemTeleport) {
        // Reads the state again and repeats the air and unbreakable check, so the method stands on
        // its own for any caller.
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) return;
        level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
        // As in the vanilla break, a tool that cannot harvest the block gets no drops and no experience.
        boolean correctTool = player.hasCorrectToolForDrops(state);
        // Drops are worked out before the block is replaced with air, while its block entity can
        // still be passed in.
        List<ItemStack> drops = correctTool ? Block.getDrops(state, level, pos, level.getBlockEntity(pos), player, player.getMainHandItem()) : List.of();
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        for (ItemStack drop : drops) {
            if (drop.isEmpty()) continue;
            if (itemTeleport) {
                // A stack that does not fit into the inventory is dropped from the player instead.
                if (!player.getInventory().add(drop)) player.drop(drop, false);
            } else {
                double x = pos.getX() + 0.5, y = pos.getY() + 0.5, z = pos.getZ() + 0.5;
                ItemEntity itemEntity = new ItemEntity(level, x, y, z, drop);
                // The item spawns at the centre of the block and cannot be picked up for 10 ticks.
                itemEntity.setPickUpDelay(10);
                level.addFreshEntity(itemEntity);
            }
        }
        // Extra break effects, including experience, follow the same tool rule as the drops above.
        if (correctTool) state.spawnAfterBreak(level, pos, player.getMainHandItem(), true);
    }
}
