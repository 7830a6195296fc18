package com.jaldara.mining;

import com.jaldara.OreVeinCommon_neoforge;
import com.jaldara.OreVeinConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Vein mining: after a sneaking break, the blocks of the same kind connected to the broken one
 * (diagonals included) are broken one after another on the server thread, each after the time
 * breaking it by hand with the held tool takes.
 */
public class VeinMiner_neoforge {
    private static OreVeinConfig config;

    /** Created on first use, so a server started after shutdown() gets a fresh one. */
    private static ScheduledExecutorService scheduler;

    /** Passes still running; cancelPlayerTasks and shutdown mark them cancelled. */
    private static final Set<VeinPass_neoforge> activePasses = ConcurrentHashMap.newKeySet();

    private static final List<TagKey<Block>> ORE_TAGS = List.of(
            BlockTags.COAL_ORES, BlockTags.IRON_ORES, BlockTags.GOLD_ORES, BlockTags.COPPER_ORES,
            BlockTags.REDSTONE_ORES, BlockTags.LAPIS_ORES, BlockTags.DIAMOND_ORES, BlockTags.EMERALD_ORES);

    /** One player's vein: the positions found by the search, broken in that order. */
    private static final class VeinPass_neoforge {
        final ServerLevel level;
        final ServerPlayer player;
        final Block block;
        final List<BlockPos> blocks;
        int next = 0;
        volatile boolean cancelled = false;

        VeinPass_neoforge(ServerLevel level, ServerPlayer player, Block block, List<BlockPos> blocks) {
            this.level = level;
            this.player = player;
            this.block = block;
            this.blocks = blocks;
        }
    }

    public static void setConfig(OreVeinConfig cfg) {
        config = cfg;
    }

    /** The loaded config, or the factory defaults while none is loaded. */
    private static OreVeinConfig settings() {
        return config != null ? config : OreVeinConfig.DEFAULTS;
    }

    /**
     * Ores, logs and leaves, plus whitelisted blocks and tags. The blacklists win over everything
     * else. Without a config only the built-in kinds count.
     */
    public static boolean isVeinMinable(BlockState state) {
        boolean builtIn = isOre(state) || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES);
        if (config == null) return builtIn;
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        if (config.blockBlacklist.contains(id) || inAnyTag(state, config.tagBlacklist)) return false;
        return builtIn || config.blockWhitelist.contains(id) || inAnyTag(state, config.tagWhitelist);
    }

    private static boolean isOre(BlockState state) {
        for (TagKey<Block> tag : ORE_TAGS) {
            if (state.is(tag)) return true;
        }
        // Modded ores outside the vanilla tags still count by their id, e.g. "mymod:tin_ore".
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("_ore")
                || state.is(Blocks.ANCIENT_DEBRIS);
    }

    /** Tag entries are ids like "minecraft:logs"; an entry that is no valid id matches nothing. */
    private static boolean inAnyTag(BlockState state, List<String> tags) {
        for (String tag : tags) {
            Identifier id = Identifier.tryParse(tag);
            if (id != null && state.is(TagKey.create(Registries.BLOCK, id))) return true;
        }
        return false;
    }

    /** The vein limit of the block's kind; the broken block itself counts as one of them. */
    private static int maxVeinSize(BlockState state, OreVeinConfig cfg) {
        if (isOre(state)) return cfg.maxVeinSizeOres;
        if (state.is(BlockTags.LOGS)) return cfg.maxVeinSizeLogs;
        if (state.is(BlockTags.LEAVES)) return cfg.maxVeinSizeLeaves;
        return cfg.maxVeinSizeStone;
    }

    /**
     * Tier the block asks for: 2 iron, 3 diamond, 4 netherite, 0 none.
     */
    private static int requiredTier(BlockState state) {
        if (state.is(Blocks.ANCIENT_DEBRIS) || state.is(Blocks.OBSIDIAN)) return 4;
        if (state.is(BlockTags.DIAMOND_ORES) || state.is(BlockTags.EMERALD_ORES)) return 3;
        if (state.is(BlockTags.GOLD_ORES) || state.is(BlockTags.REDSTONE_ORES)) return 2;
        return 0;
    }

    /** Pickaxe tier of the stack: wood/gold 0, stone/copper 1, iron 2, diamond 3, netherite 4; -1 for anything else. */
    private static int toolTier(ItemStack tool) {
        if (tool.is(Items.NETHERITE_PICKAXE)) return 4;
        if (tool.is(Items.DIAMOND_PICKAXE)) return 3;
        if (tool.is(Items.IRON_PICKAXE)) return 2;
        if (tool.is(Items.STONE_PICKAXE) || tool.is(Items.COPPER_PICKAXE)) return 1;
        if (tool.is(Items.WOODEN_PICKAXE) || tool.is(Items.GOLDEN_PICKAXE)) return 0;
        return -1;
    }

    /**
     * Called after the broken block at pos is gone; {@code state} is the block it was. Finds the
     * vein and starts breaking the rest of it.
     */
    public static void processVeinMining(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        OreVeinConfig cfg = settings();
        // A tool below the block's tier vein-mines nothing.
        if (cfg.enforceToolTiers) {
            int required = requiredTier(state);
            if (required > 0 && toolTier(player.getMainHandItem()) < required) return;
        }
        List<BlockPos> vein = findVein(level, pos, state.getBlock(), maxVeinSize(state, cfg) - 1);
        if (vein.isEmpty()) return;
        VeinPass_neoforge pass = new VeinPass_neoforge(level, player, state.getBlock(), vein);
        activePasses.add(pass);
        scheduleNext(pass);
    }

    /**
     * Breadth-first search over the 26 neighbours for blocks of the same Block, starting beside
     * origin (already broken) and stopping after {@code limit} blocks.
     */
    private static List<BlockPos> findVein(ServerLevel level, BlockPos origin, Block block, int limit) {
        List<BlockPos> vein = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        visited.add(origin.immutable());
        queue.add(origin.immutable());
        while (!queue.isEmpty() && vein.size() < limit) {
            BlockPos current = queue.poll();
            for (int dx = -1; dx <= 1 && vein.size() < limit; dx++)
                for (int dy = -1; dy <= 1 && vein.size() < limit; dy++)
                    for (int dz = -1; dz <= 1 && vein.size() < limit; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        BlockPos p = current.offset(dx, dy, dz);
                        if (!visited.add(p)) continue;
                        if (!level.getBlockState(p).is(block)) continue;
                        vein.add(p);
                        queue.add(p);
                    }
        }
        return vein;
    }

    private static synchronized ScheduledExecutorService getScheduler() {
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "OreVein-VeinMiner");
                t.setDaemon(true);
                return t;
            });
        }
        return scheduler;
    }

    /**
     * Runs on the server thread. Waits the hand-breaking time of the next block on the scheduler,
     * then hands the break back to the server thread.
     */
    private static void scheduleNext(VeinPass_neoforge pass) {
        // Blocks that changed since the search are skipped without waiting for them.
        while (pass.next < pass.blocks.size() && !pass.level.getBlockState(pass.blocks.get(pass.next)).is(pass.block)) {
            pass.next++;
        }
        if (pass.cancelled || pass.next >= pass.blocks.size()) {
            activePasses.remove(pass);
            return;
        }
        long delay = breakDelayMs(pass.level, pass.player, pass.blocks.get(pass.next));
        getScheduler().schedule(() -> pass.level.getServer().execute(() -> breakNext(pass)), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Ticks to break the block by hand (ceil of 1 / progress per tick) times 50 ms. With
     * vanillaMiningSpeed off the time is held between minDelayMs and maxDelayMs.
     */
    private static long breakDelayMs(ServerLevel level, ServerPlayer player, BlockPos pos) {
        OreVeinConfig cfg = settings();
        float progress = level.getBlockState(pos).getDestroyProgress(player, level, pos);
        // No progress at all (a block the player cannot break) waits the longest delay.
        long delay = progress > 0 ? (long) Math.ceil(1.0 / progress) * 50L : cfg.maxDelayMs;
        if (!cfg.vanillaMiningSpeed) {
            delay = Math.max(cfg.minDelayMs, Math.min(cfg.maxDelayMs, delay));
        }
        return delay;
    }

    /** Runs on the server thread: breaks the next block of the pass and schedules the one after. */
    private static void breakNext(VeinPass_neoforge pass) {
        if (pass.cancelled) return;
        BlockPos pos = pass.blocks.get(pass.next++);
        // The block may have changed during the wait.
        if (pass.level.getBlockState(pos).is(pass.block) && !mineVeinBlock(pass.level, pass.player, pos)) {
            activePasses.remove(pass);
            return;
        }
        scheduleNext(pass);
    }

    /**
     * Breaks one block with the held tool. Returns false to stop the pass, at the durability floor
     * or when the tool breaks.
     */
    private static boolean mineVeinBlock(ServerLevel level, ServerPlayer player, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Unbreakable blocks (e.g. a whitelisted bedrock) are left in place.
        if (state.getDestroySpeed(level, pos) < 0) return true;
        ItemStack tool = player.getMainHandItem();
        // Same floor as tunnel mining: with max damage 250 and stopAtDurability 10, the pass stops
        // at damage 240. Without a config, the tool wears normally.
        if (tool.isDamageableItem() && config != null && !config.allowToolBreak
                && tool.getDamageValue() >= tool.getMaxDamage() - config.stopAtDurability) {
            return false;
        }
        // Read before the block is replaced by air.
        boolean costsDurability = state.getDestroySpeed(level, pos) != 0.0F;
        level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
        // Drops need the block entity, so they are computed before the block is removed. As in the
        // vanilla break, a tool that cannot harvest the block gets no drops and no experience.
        boolean correctTool = player.hasCorrectToolForDrops(state);
        List<ItemStack> drops = correctTool ? Block.getDrops(state, level, pos, level.getBlockEntity(pos), player, tool) : List.of();
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        boolean itemTeleport = OreVeinCommon_neoforge.isItemTeleportEnabled(player.getUUID());
        for (ItemStack drop : drops) {
            if (drop.isEmpty()) continue;
            if (itemTeleport) {
                // What does not fit falls at the player.
                if (!player.getInventory().add(drop)) player.drop(drop, false);
            } else {
                Block.popResource(level, pos, drop);
            }
        }
        if (correctTool) state.spawnAfterBreak(level, pos, tool, true);
        if (tool.isDamageableItem() && costsDurability) {
            tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            if (tool.isEmpty()) return false;
        }
        return true;
    }

    /** Stops the player's running passes; no further block of them is broken. */
    public static void cancelPlayerTasks(UUID playerId) {
        for (VeinPass_neoforge pass : activePasses) {
            if (pass.player.getUUID().equals(playerId)) {
                pass.cancelled = true;
                activePasses.remove(pass);
            }
        }
    }

    /** Stops every pass and the scheduler thread; the next vein mining creates a new scheduler. */
    public static synchronized void shutdown() {
        for (VeinPass_neoforge pass : activePasses) {
            pass.cancelled = true;
        }
        activePasses.clear();
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }
}
