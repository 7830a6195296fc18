// Stand-in for the host game (Minecraft): a player's 36 slots; slot `selected` is the main hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only the 36 main slots, without the game's armour and offhand slots, and add merges onto
 * stacks in index order without first trying the selected slot as the game does.
 */
public class Inventory {
    private final List<ItemStack> items = new ArrayList<>();
    public int selected = 0;

    public Inventory() {
        for (int i = 0; i < 36; i++) items.add(ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) { return items.get(slot); }
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
    public ItemStack getSelectedItem() { return items.get(selected); }

    /**
     * Stacks onto matching stacks, then fills empty slots. The stack keeps what did not fit, and
     * the result is true only when all of it fit.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (ItemStack s : items) {
            if (stack.isEmpty()) break;
            if (!s.isEmpty() && ItemStack.isSameItem(s, stack) && !s.isDamageableItem() && s.getCount() < s.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                ItemStack put = stack.copy();
                put.setCount(Math.min(stack.getCount(), stack.getMaxStackSize()));
                items.set(i, put);
                stack.shrink(put.getCount());
            }
        }
        return stack.isEmpty();
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            // Matches by item alone, ignoring damage, whereas the game also requires matching
            // components.
            if (!items.get(i).isEmpty() && ItemStack.isSameItem(items.get(i), stack)) return i;
        }
        return -1;
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack s = items.get(slot);
        if (s.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = s.copy();
        taken.setCount(Math.min(count, s.getCount()));
        s.shrink(taken.getCount());
        if (s.isEmpty()) items.set(slot, ItemStack.EMPTY);
        return taken;
    }

    public int countItem(Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.is(item)) n += s.getCount();
        return n;
    }
}
