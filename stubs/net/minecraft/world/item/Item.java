// Stand-in for the host game (Minecraft): an item type; tools carry their tier, speed and mineable tag.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item {
    final int maxStackSize;
    final int maxDamage;
    /** Tool tier: 0 wood and gold, 1 stone, 2 iron, 3 diamond, 4 netherite; -1 not a tool. */
    final int tier;
    final float speed;
    final TagKey<Block> mineable;
    final Set<TagKey<Item>> tags;

    Item(int maxStackSize, int maxDamage, int tier, float speed, TagKey<Block> mineable, Set<TagKey<Item>> tags) {
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
        this.tier = tier;
        this.speed = speed;
        this.mineable = mineable;
        this.tags = tags;
    }

    public float getDestroySpeed(BlockState state) {
        return mineable != null && state.is(mineable) ? speed : 1.0F;
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        if (mineable == null || !state.is(mineable)) return false;
        int needed = state.is(BlockTags.NEEDS_DIAMOND_TOOL) ? 3 : state.is(BlockTags.NEEDS_IRON_TOOL) ? 2
                : state.is(BlockTags.NEEDS_STONE_TOOL) ? 1 : 0;
        return tier >= needed;
    }

    @Override public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }
}
