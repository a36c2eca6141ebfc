// Stand-in for Minecraft's Inventory: 36 slots (the first 9 the hotbar) and the off hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public final Player player;
    public ItemStack offhand = ItemStack.EMPTY;
    public int selected;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }

    public ItemStack getSelected() {
        return getItem(selected);
    }

    /** Puts a stack into the first empty slot other than the selected one; false when the inventory is full. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            // Minecraft's also tops up like stacks first.
            if (i != selected && getItem(i).isEmpty()) {
                setItem(i, stack);
                return true;
            }
        }
        return false;
    }
}
