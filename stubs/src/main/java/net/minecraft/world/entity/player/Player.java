// Stand-in for Minecraft's Player: inventory, hands, levels, sneaking, persistent data and the open menu.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    public int experienceLevel;
    public AbstractContainerMenu containerMenu;
    private final Inventory inventory = new Inventory(this);
    private final CompoundTag persistentData = new CompoundTag();
    private boolean shiftKeyDown;

    protected Player(Level level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public ItemStack getOffhandItem() {
        return inventory.offhand;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel = Math.max(0, experienceLevel + levels);
    }

    public void sendSystemMessage(Component message) {
        // Printed to standard output, not shown in chat.
        System.out.println("[chat] " + message.getString());
    }

    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            // Minecraft sets containerMenu back to the player's inventory menu, never null; this
            // stub leaves it null.
            containerMenu = null;
        }
    }
}
