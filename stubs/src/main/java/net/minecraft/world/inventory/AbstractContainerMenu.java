// Stand-in for Minecraft's AbstractContainerMenu: a menu's type, id and slots.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public void removed(Player player) {
    }

    /** Moves the stack into slots start (inclusive) to end (exclusive): onto like stacks first, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        int before = stack.getCount();
        // Minecraft puts the rest into at most one empty slot and checks each slot's mayPlace and
        // limit; this stub can fill several empty slots and checks neither.
        for (boolean intoEmpty : new boolean[] {false, true}) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack there = slot.getItem();
                if (intoEmpty ? there.isEmpty() : !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                    int room = stack.getItem().getMaxStackSize() - there.getCount();
                    int moved = Math.min(room, stack.getCount());
                    if (moved > 0) {
                        slot.set(new ItemStack(stack.getItem(), there.getCount() + moved));
                        stack.setCount(stack.getCount() - moved);
                    }
                }
            }
        }
        return stack.getCount() != before;
    }
}
