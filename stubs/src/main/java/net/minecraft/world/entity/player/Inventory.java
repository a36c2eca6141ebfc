// Stand-in for Minecraft's Inventory: 36 slots (the first 9 the hotbar) and the off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    public final ItemStack[] items = new ItemStack[36];
    public ItemStack offhand = ItemStack.EMPTY;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getSelected() {
        return items[selected];
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    @Override
    public void setChanged() {
    }

    /** Puts a stack into the first empty slot other than the selected one; false when the inventory is full. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < items.length; i++) {
            if (i != selected && items[i].isEmpty()) {
                items[i] = stack;
                return true;
            }
        }
        return false;
    }
}
