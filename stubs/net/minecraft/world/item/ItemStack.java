// Stand-in for the host game (Minecraft): a count of one item, with its damage for tools.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds an item, a count and a damage value only, without the game's data components, so copy and
 * isSameItem have nothing more to carry or compare.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { setCount(count - n); }
    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return getItem().tags.contains(tag); }
    public int getMaxStackSize() { return item.maxStackSize; }

    public boolean isDamageableItem() { return item.maxDamage > 0; }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int value) { damage = value; }
    public int getMaxDamage() { return item.maxDamage; }

    public float getDestroySpeed(BlockState state) { return getItem().getDestroySpeed(state); }
    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(state); }

    /** Adds damage; a tool whose damage reaches its maximum breaks and the stack empties. Creative players take none. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || (entity instanceof Player p && p.isCreative())) return;
        // The full amount is added with no Unbreaking roll, unlike the game.
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
