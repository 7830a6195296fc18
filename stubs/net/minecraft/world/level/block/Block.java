// Stand-in for the host game (Minecraft): a block type with its hardness, tool needs, tags and drops.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Describes a block through package-private set-up calls used by Blocks; drops come from dropId
 * and dropCount instead of loot tables, and experience from a fixed xp.
 */
public class Block {
    /** setBlock flags: update the neighbours and send the change to clients. */
    public static final int UPDATE_ALL = 3;

    final float hardness;
    boolean requiresTool;
    boolean air;
    boolean solid = true;
    boolean replaceable;
    boolean menu;
    boolean blockEntity;
    /** Item id dropped, null for the block's own item, "" for nothing. */
    String dropId;
    int dropCount = 1;
    /** Experience dropped when broken with a tool that harvests it. */
    int xp;
    SoundType soundType = SoundType.STONE;
    Set<TagKey<Block>> tags = Set.of();
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private BlockState defaultState;

    public Block(float hardness) {
        this.hardness = hardness;
    }

    // ---- stand-in set-up, used by Blocks ----
    Block requiresTool() { requiresTool = true; return this; }
    Block notSolid() { solid = false; return this; }
    Block replaceable() { replaceable = true; solid = false; return this; }
    Block menu() { menu = true; return this; }
    Block blockEntity() { blockEntity = true; return this; }
    Block drops(String itemId, int count) { dropId = itemId; dropCount = count; return this; }
    Block xp(int amount) { xp = amount; return this; }
    Block sound(SoundType type) { soundType = type; return this; }
    protected <T extends Comparable<T>> void addProperty(Property<T> property, T value) { defaults.put(property, value); }

    public final BlockState defaultBlockState() {
        if (defaultState == null) defaultState = new BlockState(this, defaults);
        return defaultState;
    }

    public Item asItem() {
        return Items.byBlock(this);
    }

    public float hardness() { return hardness; }
    public boolean requiresCorrectTool() { return requiresTool; }
    public boolean isAirBlock() { return air; }
    public boolean isSolidBlock() { return solid; }
    public boolean isReplaceable() { return replaceable; }
    public boolean hasMenu() { return menu; }
    public boolean hasBlockEntity() { return blockEntity; }
    public SoundType soundType() { return soundType; }
    public boolean isIn(TagKey<Block> tag) { return tags.contains(tag); }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** What breaking this state drops, as the loot tables would give it. */
    protected List<ItemStack> drops(BlockState state) {
        List<ItemStack> list = new ArrayList<>();
        Item item = dropId == null ? asItem() : dropId.isEmpty() ? Items.AIR : item(dropId);
        if (item != Items.AIR && dropCount > 0) list.add(new ItemStack(item, dropCount));
        return list;
    }

    protected static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id));
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           Entity entity, ItemStack tool) {
        // Ignores level, position, block entity, breaker and tool, so loot-table effects such as
        // Silk Touch and Fortune never apply.
        return state.getBlock().drops(state);
    }

    /** Spawns the drops of state at pos, each as an item entity, and its experience. */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        for (ItemStack stack : state.getBlock().drops(state)) popResource(level, pos, stack);
        if (level instanceof ServerLevel server) state.spawnAfterBreak(server, pos, ItemStack.EMPTY, true);
    }

    /** After a break: the block's experience, as one orb at its centre. */
    public void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
        // Drops a fixed amount as one orb, where the game splits experience across several orbs.
        if (dropExperience && xp > 0) level.addFreshEntity(new ExperienceOrb(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, xp));
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (stack.isEmpty()) return;
        // Always at the block centre, while the game adds a random offset.
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    public static int getId(BlockState state) {
        // A hash code rather than the game's registry id.
        return state.hashCode();
    }

    static boolean sturdy(LevelReader level, BlockPos pos, Direction face) {
        return level.getBlockState(pos).isFaceSturdy((BlockGetter) level, pos, face);
    }

    @Override public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
