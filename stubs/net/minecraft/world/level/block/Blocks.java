// Stand-in for the host game (Minecraft): the blocks the mod and its host use, with vanilla hardness,
// tool needs, tags and drops.
package net.minecraft.world.level.block;

import static net.minecraft.tags.BlockTags.*;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public final class Blocks {
    public static final Registry<Block> REGISTRY = new Registry<>(null);

    public static final Block AIR = register("air", air());
    public static final Block STONE = register("stone", pick(1.5F).drops("cobblestone", 1));
    public static final Block COBBLESTONE = register("cobblestone", pick(2.0F));
    public static final Block DIRT = register("dirt", new Block(0.5F), MINEABLE_WITH_SHOVEL, net.minecraft.tags.BlockTags.DIRT);
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(0.5F), MINEABLE_WITH_SHOVEL, net.minecraft.tags.BlockTags.DIRT);
    public static final Block GRASS_BLOCK = register("grass_block", new Block(0.6F).drops("dirt", 1), MINEABLE_WITH_SHOVEL, net.minecraft.tags.BlockTags.DIRT);
    public static final Block DIRT_PATH = register("dirt_path", new Block(0.65F).drops("dirt", 1), MINEABLE_WITH_SHOVEL);
    public static final Block FARMLAND = register("farmland", new FarmBlock(), MINEABLE_WITH_SHOVEL);
    public static final Block SAND = register("sand", new Block(0.5F), MINEABLE_WITH_SHOVEL, net.minecraft.tags.BlockTags.SAND);
    public static final Block GRAVEL = register("gravel", new Block(0.6F), MINEABLE_WITH_SHOVEL);
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand", new Block(0.25F).drops("", 0).blockEntity());
    public static final Block SUSPICIOUS_GRAVEL = register("suspicious_gravel", new Block(0.25F).drops("", 0).blockEntity());
    public static final Block OAK_LOG = register("oak_log", new Block(2.0F), MINEABLE_WITH_AXE, LOGS);
    public static final Block BIRCH_LOG = register("birch_log", new Block(2.0F), MINEABLE_WITH_AXE, LOGS);
    public static final Block CRIMSON_STEM = register("crimson_stem", new Block(2.0F), MINEABLE_WITH_AXE, LOGS);
    /**
     * Drops nothing here, whereas the game's oak leaves can drop saplings, sticks and apples when
     * broken without shears or silk touch.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(0.2F).drops("", 0), MINEABLE_WITH_HOE, LEAVES);
    public static final Block OAK_PLANKS = register("oak_planks", new Block(2.0F), MINEABLE_WITH_AXE, PLANKS);
    public static final Block WATER = register("water", new LiquidBlock());
    public static final Block LAVA = register("lava", new LiquidBlock());
    public static final Block OBSIDIAN = register("obsidian", pick(50.0F), NEEDS_DIAMOND_TOOL);
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", pick(30.0F), NEEDS_DIAMOND_TOOL);
    public static final Block IRON_ORE = register("iron_ore", pick(3.0F).drops("raw_iron", 1), IRON_ORES, NEEDS_STONE_TOOL);
    public static final Block DIAMOND_ORE = register("diamond_ore", pick(3.0F).drops("diamond", 1).xp(3), DIAMOND_ORES, NEEDS_IRON_TOOL);
    public static final Block WHEAT = register("wheat", new CropBlock(CropBlock.AGE, 7, "wheat"), CROPS);
    public static final Block TORCH = register("torch", new TorchBlock());
    public static final Block WALL_TORCH = register("wall_torch", new WallTorchBlock());
    public static final Block CHEST = register("chest", new Block(2.5F).menu().blockEntity(), MINEABLE_WITH_AXE);
    public static final Block TRAPPED_CHEST = register("trapped_chest", new Block(2.5F).menu().blockEntity(), MINEABLE_WITH_AXE);
    public static final Block ENDER_CHEST = register("ender_chest", pick(22.5F).drops("obsidian", 8).blockEntity());
    public static final Block SPAWNER = register("spawner", pick(5.0F).drops("", 0).blockEntity());
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(2.5F).menu(), MINEABLE_WITH_AXE);
    public static final Block FURNACE = register("furnace", pick(3.5F).menu().blockEntity());
    public static final Block LEVER = register("lever", new Block(0.5F).notSolid());
    public static final Block NOTE_BLOCK = register("note_block", new Block(0.8F), MINEABLE_WITH_AXE);
    public static final Block REPEATER = register("repeater", new Block(0.0F).notSolid());
    public static final Block COMPARATOR = register("comparator", new Block(0.0F).notSolid());
    public static final Block BELL = register("bell", pick(5.0F).notSolid().blockEntity());
    public static final Block JUKEBOX = register("jukebox", new Block(2.0F).blockEntity(), MINEABLE_WITH_AXE);
    public static final Block COMPOSTER = register("composter", new Block(0.6F).notSolid(), MINEABLE_WITH_AXE);
    public static final Block FLOWER_POT = register("flower_pot", new Block(0.0F).notSolid());

    private Blocks() {}

    private static Block air() {
        Block air = new Block(0.0F).replaceable().drops("", 0);
        air.air = true;
        return air;
    }

    /** A block that needs a pickaxe to drop anything. */
    private static Block pick(float hardness) {
        return new Block(hardness).requiresTool();
    }

    @SafeVarargs
    private static Block register(String name, Block block, TagKey<Block>... tags) {
        Set<TagKey<Block>> all = new java.util.HashSet<>(Set.of(tags));
        // Tags are fixed here at registration, and every block that requires a tool also gets the
        // pickaxe-mineable tag; in the game, block tags come from data packs, not from code.
        if (block.requiresTool) all.add(MINEABLE_WITH_PICKAXE);
        block.tags = all;
        return REGISTRY.register(Identifier.withDefaultNamespace(name), block);
    }
}
