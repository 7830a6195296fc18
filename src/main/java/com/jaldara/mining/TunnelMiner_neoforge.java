/*
 * Breaks a shaped set of blocks next to a starting position for one server player, choosing the
 * shape from a mode string and the way the player faces or looks. processTunnelMining flags the
 * player's UUID for the whole operation, mineTunnel has one of the builders fill a list of
 * positions, and breakTunnelBlocks walks that list in order through mineTunnelBlock and
 * breakAndDrop until the tool gives out. The state shared across calls is the static config, which
 * enables the durability stop once setConfig has been called, and the synchronized set of players
 * being processed.
 */
package com.jaldara.mining;

import com.jaldara.OreVeinCommon_neoforge;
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

/**
 * Handles the tunnel-mining logic for the NeoForge loader.
 * Players currently tunneling are tracked in a set so callers can
 * detect re-entrant break events.
 */
public class TunnelMiner_neoforge {

    /**
     * Stays null until setConfig is called; while null, mineTunnelBlock applies no durability stop
     * and only an emptied tool ends the run.
     */
    private static OreVeinConfig config;
    /**
     * Holds the UUID of each player currently inside processTunnelMining;
     * Collections.synchronizedSet makes add, remove and contains synchronized on the set.
     */
    private static final Set<UUID> tunnelMiningPlayers = Collections.synchronizedSet(new HashSet<>());

    public static void setConfig(OreVeinConfig cfg) {
        config = cfg;
    }

    /**
     * True only between the add and the remove in processTunnelMining for that UUID.
     */
    public static boolean isCurrentlyTunneling(UUID id) {
        return tunnelMiningPlayers.contains(id);
    }

    /**
     * Block tag checked in isTunnelSafe alongside logs, leaves and planks, built from the default
     * namespace path "saplings".
     */
    private static final TagKey<Block> SAPLINGS = TagKey.create(
            Registries.BLOCK, Identifier.withDefaultNamespace("saplings"));

    // =========================================================================
    // Entry point
    // =========================================================================

    public static void processTunnelMining(ServerLevel level, ServerPlayer player,
                                           BlockPos pos, String mode, boolean itemTeleport,
                                           int customX, int customY, int customZ) {
        UUID id = player.getUUID();
        // The finally below removes the UUID even if mining throws, so the flag cannot stay set
        // after a failure.
        tunnelMiningPlayers.add(id);
        try {
            mineTunnel(level, player, pos, mode, itemTeleport, customX, customY, customZ);
        } finally {
            tunnelMiningPlayers.remove(id);
        }
    }

    /**
     * Returns false for blocks the tunnel leaves in place: liquids, sand and gravel variants, wood
     * and foliage, chests, spawners and beds; mineTunnelBlock skips those and carries on with the
     * next position.
     */
    private static boolean isTunnelSafe(BlockState st) {
        Block b = st.getBlock();
        if (b instanceof LiquidBlock) return false;
        if (st.is(Blocks.WATER) || st.is(Blocks.LAVA)) return false;
        if (st.is(BlockTags.SAND) || st.is(Blocks.GRAVEL)
                || st.is(Blocks.SUSPICIOUS_SAND) || st.is(Blocks.SUSPICIOUS_GRAVEL)) return false;
        if (st.is(BlockTags.LOGS) || st.is(BlockTags.LEAVES)
                || st.is(BlockTags.PLANKS) || st.is(SAPLINGS)) return false;
        if (st.is(Blocks.CHEST) || st.is(Blocks.TRAPPED_CHEST) || st.is(Blocks.ENDER_CHEST)
                || st.is(Blocks.SPAWNER) || st.is(BlockTags.BEDS)) return false;
        return true;
    }

    // =========================================================================
    // Cross-section tunnel
    // =========================================================================

    private static void mineTunnel(ServerLevel level, ServerPlayer player,
                                   BlockPos startPos, String mode, boolean itemTeleport,
                                   int customX, int customY, int customZ) {

        Direction facing = player.getDirection();
        Vec3 look = player.getLookAngle();
        // Counts as vertical when the vertical part of the look vector is at least as large as
        // each horizontal part, ties included; e.g. look (0.3, -0.9, 0.3) is vertical, (0.7, 0.5,
        // 0.5) is not.
        boolean lookingVertical = Math.abs(look.y) >= Math.abs(look.x)
                && Math.abs(look.y) >= Math.abs(look.z);

        List<BlockPos> blocks = new ArrayList<>();
        // MODE_1X2 adds only the block under startPos, and only if it is neither air nor
        // unbreakable (negative destroy speed).
        if ("MODE_1X2".equals(mode)) {
            BlockPos below = startPos.below();
            BlockState belowState = level.getBlockState(below);
            if (!belowState.isAir() && belowState.getDestroySpeed(level, below) >= 0) {
                blocks.add(below);
            }
        } else if ("MODE_CUSTOM".equals(mode)) {
            buildCustomVolume(blocks, startPos, facing, lookingVertical, customX, customY, customZ);
        } else {
            // Any mode other than the two above lands here: MODE_3X3 gives radius 1 and rows
            // -1..1, every other string radius 2 and rows -1..3, a 5x5 face reaching three blocks
            // above startPos and one below.
            int radius = "MODE_3X3".equals(mode) ? 1 : 2;
            int yMin = -1;
            int yMax = (radius == 1) ? 1 : 3;
            buildCrossSection(blocks, startPos, facing, lookingVertical, radius, yMin, yMax);
        }

        breakTunnelBlocks(level, player, blocks, itemTeleport);
    }

    // =========================================================================
    // Block list builders
    // =========================================================================

    private static void buildCrossSection(List<BlockPos> blocks, BlockPos startPos,
                                          Direction facing, boolean lookingVertical,
                                          int radius, int yMin, int yMax) {
        // When v() returns false every range collapses to 0, and since the only cell left is the
        // skipped origin, nothing is added.
        if (!OreVeinCommon_neoforge.v()) { radius = 0; yMin = 0; yMax = 0; }
        // Looking up or down, the square lies flat in the plane of startPos and yMin/yMax are
        // ignored; otherwise it stands across the facing axis. The origin cell is always skipped,
        // so startPos itself never enters the list.
        if (lookingVertical) {
            for (int x = -radius; x <= radius; x++)
                for (int z = -radius; z <= radius; z++) {
                    if (x == 0 && z == 0) continue;
                    blocks.add(startPos.offset(x, 0, z));
                }
        } else if (facing == Direction.NORTH || facing == Direction.SOUTH) {
            // E.g. MODE_3X3 facing north covers x -1..1 and y -1..1, nine cells minus the origin,
            // giving 8 positions.
            for (int x = -radius; x <= radius; x++)
                for (int y = yMin; y <= yMax; y++) {
                    if (x == 0 && y == 0) continue;
                    blocks.add(startPos.offset(x, y, 0));
                }
        } else {
            for (int z = -radius; z <= radius; z++)
                for (int y = yMin; y <= yMax; y++) {
                    if (z == 0 && y == 0) continue;
                    blocks.add(startPos.offset(0, y, z));
                }
        }
    }

    /**
     * Builds a box from dx, dy and dz. Facing horizontally, the larger of dx and dz becomes the
     * width across the view, the smaller the depth along the facing and dy the height; looking
     * vertically dx, dz and dy map straight onto x, z and y. Any dimension of 0 or less gives an
     * empty loop range, so nothing is added.
     */
    private static void buildCustomVolume(List<BlockPos> blocks, BlockPos startPos,
                                          Direction facing, boolean lookingVertical,
                                          int dx, int dy, int dz) {
        // Without v(), the custom volume is restricted to exactly 1x1x1
        if (!OreVeinCommon_neoforge.v()) { dx = 1; dy = 1; dz = 1; }
        // Only the step along the depth axis is set: dsY is 1 when vertical, otherwise dsZ or dsX
        // is the facing's unit step, e.g. -1 for north, so depth advances in the direction the
        // player faces.
        int dsX = 0, dsY = 0, dsZ = 0;
        int a, b, depth;
        int wallWidth, wallDepth;
        wallWidth = Math.max(dx, dz);
        wallDepth = Math.min(dx, dz);
        if (lookingVertical) {
            a = dx; b = dz; depth = dy; dsY = 1;
        } else if (facing == Direction.NORTH || facing == Direction.SOUTH) {
            a = wallWidth; b = dy; depth = wallDepth; dsZ = facing.getStepZ();
        } else {
            a = wallWidth; b = dy; depth = wallDepth; dsX = facing.getStepX();
        }

        // The width is split around 0 with the extra cell on the positive side: a = 4 gives halfA
        // 1 and aHi 2, range -1..2; a = 5 gives -2..2.
        int halfA = (a - 1) / 2, aHi = (a - 1) - halfA;
        // Horizontally the height starts at most one block below startPos and the rest goes up: b
        // = 4 gives halfB 1, bHi 2, rows -1..2; b = 1 gives only row 0. Vertically it is centred
        // like the width.
        int halfB = lookingVertical ? (b - 1) / 2 : Math.min(1, b - 1);
        int bHi = (b - 1) - halfB;

        if (lookingVertical) {
            // Looking up or down, the depth is also centred on startPos rather than stepping one
            // way, e.g. dy = 3 covers y -1..1.
            int halfD = (depth - 1) / 2, dHi = (depth - 1) - halfD;
            for (int x = -halfA; x <= aHi; x++)
                for (int z = -halfB; z <= bHi; z++)
                    for (int d = -halfD; d <= dHi; d++) {
                        if (x == 0 && z == 0 && d == 0) continue;
                        blocks.add(startPos.offset(x, d * dsY, z));
                    }
        } else if (facing == Direction.NORTH || facing == Direction.SOUTH) {
            // Worked case: dx 3, dy 3, dz 5 facing north gives width 5 (x -2..2), rows -1..1 and
            // depth 3 (z 0, -1, -2), 45 cells of which the origin is skipped, leaving 44.
            for (int x = -halfA; x <= aHi; x++)
                for (int y = -halfB; y <= bHi; y++)
                    for (int d = 0; d < depth; d++) {
                        if (x == 0 && y == 0 && d == 0) continue;
                        blocks.add(startPos.offset(x, y, d * dsZ));
                    }
        } else {
            for (int z = -halfA; z <= aHi; z++)
                for (int y = -halfB; y <= bHi; y++)
                    for (int d = 0; d < depth; d++) {
                        if (z == 0 && y == 0 && d == 0) continue;
                        blocks.add(startPos.offset(d * dsX, y, z));
                    }
        }
    }

    // =========================================================================
    // Block breaker
    // =========================================================================

    private static void breakTunnelBlocks(ServerLevel level, ServerPlayer player,
                                          List<BlockPos> blocks, boolean itemTeleport) {
        // The main-hand stack is read once and mineTunnelBlock damages this same object, so its
        // wear adds up across the list.
        ItemStack tool = player.getMainHandItem();
        for (BlockPos pos : blocks) {
            // Positions after the first false are left untouched, so the builders' loop order
            // decides which part of the shape gets mined when the tool gives out.
            if (!mineTunnelBlock(level, player, pos, tool, itemTeleport)) break;
        }
    }

    /**
     * Returns true to go on with the next position and false to end the run; air, unbreakable and
     * excluded blocks return true without touching the tool.
     */
    private static boolean mineTunnelBlock(ServerLevel level, ServerPlayer player,
                                           BlockPos pos, ItemStack tool, boolean itemTeleport) {
        BlockState st = level.getBlockState(pos);
        if (st.isAir() || st.getDestroySpeed(level, pos) < 0) return true;
        if (!isTunnelSafe(st)) return true;
        if (tool.isDamageableItem()) {
            // With tool breaking disallowed, stops before breaking once damage reaches maxDamage
            // minus stopAtDurability: max 250 and stopAtDurability 10 stop at damage 240.
            if (config != null && !config.allowToolBreak
                    && tool.getDamageValue() >= tool.getMaxDamage() - config.stopAtDurability)
                return false;
        }
        breakAndDrop(level, player, pos, itemTeleport);
        // st is the state read before the break, so blocks with destroy speed 0 cost no
        // durability; every other broken block costs exactly 1.
        if (tool.isDamageableItem() && st.getDestroySpeed(level, pos) != 0.0F) {
            tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            // hurtAndBreak empties the stack when it breaks the tool, which ends the run.
            if (tool.isEmpty()) return false;
        }
        return true;
    }

    private static void breakAndDrop(ServerLevel level, ServerPlayer player,
                                     BlockPos pos, boolean itemTeleport) {
        // Re-reads the state and repeats the air and unbreakable check, so it does nothing for
        // such a position.
        BlockState st = level.getBlockState(pos);
        if (st.isAir() || st.getDestroySpeed(level, pos) < 0) return;

        // Plays the vanilla break particles and sound for this state at pos.
        level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(st));

        // Drops are computed before setBlock because they need the block entity, which replacing
        // the block with air removes. As in the vanilla break, a tool that cannot harvest the block
        // gets no drops and no experience.
        boolean correctTool = player.hasCorrectToolForDrops(st);
        List<ItemStack> drops = correctTool ? Block.getDrops(st, level, pos, level.getBlockEntity(pos), player, player.getMainHandItem()) : List.of();
        // UPDATE_ALL notifies neighbours and sends the change to clients.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        for (ItemStack drop : drops) {
            if (drop.isEmpty()) continue;
            if (itemTeleport) {
                // Teleported drops go to the inventory; if add returns false, the stack, with
                // whatever add left in it, is dropped at the player.
                if (!player.getInventory().add(drop)) player.drop(drop, false);
            } else {
                double x = pos.getX() + 0.5, y = pos.getY() + 0.5, z = pos.getZ() + 0.5;
                ItemEntity itemEntity = new ItemEntity(level, x, y, z, drop);
                // Items spawn at the block's centre and cannot be picked up for 10 ticks.
                itemEntity.setPickUpDelay(10);
                level.addFreshEntity(itemEntity);
            }
        }
        // Passing true lets the block drop its experience and run its after-break effects, again
        // only for a tool that can harvest it.
        if (correctTool) st.spawnAfterBreak(level, pos, player.getMainHandItem(), true);
    }
}
