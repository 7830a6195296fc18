// Stand-in for the host game (Minecraft): the items the mod and its host use, with vanilla tool stats.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers the listed items in declaration order, recording block items for byBlock; tool tiers,
 * speeds and durabilities follow vanilla, and a block with no entry maps to AIR.
 */
public final class Items {
    public static final Registry<Item> REGISTRY = new Registry<>(null);
    private static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    public static final Item AIR = block("air", Blocks.AIR);
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item COARSE_DIRT = block("coarse_dirt", Blocks.COARSE_DIRT);
    public static final Item GRASS_BLOCK = block("grass_block", Blocks.GRASS_BLOCK);
    public static final Item SAND = block("sand", Blocks.SAND);
    public static final Item GRAVEL = block("gravel", Blocks.GRAVEL);
    public static final Item OAK_LOG = block("oak_log", Blocks.OAK_LOG);
    public static final Item BIRCH_LOG = block("birch_log", Blocks.BIRCH_LOG);
    public static final Item CRIMSON_STEM = block("crimson_stem", Blocks.CRIMSON_STEM);
    public static final Item OAK_LEAVES = block("oak_leaves", Blocks.OAK_LEAVES);
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS);
    public static final Item OBSIDIAN = block("obsidian", Blocks.OBSIDIAN);
    public static final Item ANCIENT_DEBRIS = block("ancient_debris", Blocks.ANCIENT_DEBRIS);
    public static final Item CHEST = block("chest", Blocks.CHEST);
    public static final Item CRAFTING_TABLE = block("crafting_table", Blocks.CRAFTING_TABLE);
    public static final Item FURNACE = block("furnace", Blocks.FURNACE);
    public static final Item TORCH = block("torch", Blocks.TORCH);
    public static final Item RAW_IRON = plain("raw_iron");
    public static final Item DIAMOND = plain("diamond");
    public static final Item WHEAT = plain("wheat");
    public static final Item WHEAT_SEEDS = block("wheat_seeds", Blocks.WHEAT);

    public static final Item WOODEN_PICKAXE = tool("wooden_pickaxe", 0, 2.0F, 59, ItemTags.PICKAXES, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Item STONE_PICKAXE = tool("stone_pickaxe", 1, 4.0F, 131, ItemTags.PICKAXES, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Item GOLDEN_PICKAXE = tool("golden_pickaxe", 0, 12.0F, 32, ItemTags.PICKAXES, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Item COPPER_PICKAXE = tool("copper_pickaxe", 1, 5.0F, 190, ItemTags.PICKAXES, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Item IRON_PICKAXE = tool("iron_pickaxe", 2, 6.0F, 250, ItemTags.PICKAXES, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Item DIAMOND_PICKAXE = tool("diamond_pickaxe", 3, 8.0F, 1561, ItemTags.PICKAXES, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Item NETHERITE_PICKAXE = tool("netherite_pickaxe", 4, 9.0F, 2031, ItemTags.PICKAXES, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Item NETHERITE_AXE = tool("netherite_axe", 4, 9.0F, 2031, ItemTags.AXES, BlockTags.MINEABLE_WITH_AXE);
    public static final Item IRON_HOE = tool("iron_hoe", 2, 6.0F, 250, ItemTags.HOES, BlockTags.MINEABLE_WITH_HOE);
    public static final Item NETHERITE_HOE = tool("netherite_hoe", 4, 9.0F, 2031, ItemTags.HOES, BlockTags.MINEABLE_WITH_HOE);

    private Items() {}

    /** The item that places or plants block, AIR if none. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, block == Blocks.WALL_TORCH ? TORCH : AIR);
    }

    private static Item plain(String name) {
        return REGISTRY.register(Identifier.withDefaultNamespace(name), new Item(64, 0, -1, 1.0F, null, Set.of()));
    }

    private static Item block(String name, Block block) {
        Item item = plain(name);
        BY_BLOCK.put(block, item);
        return item;
    }

    private static Item tool(String name, int tier, float speed, int durability, TagKey<Item> kind, TagKey<Block> mineable) {
        // Tools get only a tier, speed, durability and one item tag; the game's attack damage,
        // attack speed, enchantability and repair material are absent.
        return REGISTRY.register(Identifier.withDefaultNamespace(name), new Item(1, durability, tier, speed, mineable, Set.of(kind)));
    }
}
