package de.galnolia.theechoedrealms.menu;

import de.galnolia.theechoedrealms.blocks.EchoedRealmsRegisters;
import de.galnolia.theechoedrealms.entities.SculkEchoTransferBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Menu of a sculk node: its two code slots above the player's inventory and hotbar.
 */
public class SculkEchoTransferMenu extends AbstractContainerMenu {
    /**
     * The code slots are menu indices 0 and 1, and the player slots start at 2. quickMoveStack
     * depends on this order.
     */
    private static final int CODE_SLOTS = 2;
    private final SculkEchoTransferBlockEntity blockEntity;

    /**
     * Client side: the server wrote the node's position into the data.
     */
    public SculkEchoTransferMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        // If the position holds no transfer block entity, the cast throws, or a null reaches the
        // constructor and getCodeItems fails there.
        this(containerId, playerInventory, (SculkEchoTransferBlockEntity) playerInventory.player.level().getBlockEntity(data.readBlockPos()));
    }

    public SculkEchoTransferMenu(int containerId, Inventory playerInventory, SculkEchoTransferBlockEntity blockEntity) {
        super(EchoedRealmsRegisters.SCULK_NODE_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        // Code slots must be added before the player slots so they keep indices 0 and 1.
        this.addSlot(new Slot(blockEntity.getCodeItems(), 0, 62, 35));
        this.addSlot(new Slot(blockEntity.getCodeItems(), 1, 98, 35));
        playerSlots(playerInventory, 84).forEach(this::addSlot);
    }

    /**
     * The player's 27 inventory slots from the given top, and the hotbar 58 pixels below it.
     */
    static List<Slot> playerSlots(Inventory playerInventory, int top) {
        List<Slot> slots = new ArrayList<>();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 form the three rows. With top 84, the rows sit at 84,
                // 102 and 120 and the hotbar at 142; column 8 sits at x 152.
                slots.add(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            slots.add(new Slot(playerInventory, column, 8 + column * 18, top + 58));
        }
        return slots;
    }

    public SculkEchoTransferBlockEntity getBlockEntity() {
        return blockEntity;
    }

    /**
     * Shift-click: a code item goes back to the player, anything else into the code slots.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // A code item fills the player slots from the end, so the hotbar comes first. Anything
        // else fills code slot 0 before code slot 1.
        boolean moved = index < CODE_SLOTS
                ? this.moveItemStackTo(stack, CODE_SLOTS, this.slots.size(), true)
                : this.moveItemStackTo(stack, 0, CODE_SLOTS, false);
        if (!moved) {
            // Returning EMPTY ends the caller's repeated shift-click loop.
            return ItemStack.EMPTY;
        }
        // Writes the remainder back, so a fully moved stack leaves the slot empty.
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(blockEntity, player);
    }

    /**
     * A menu stays open while its block entity is still in place and the player within 8 blocks
     * of it.
     */
    static boolean stillValid(BlockEntity blockEntity, Player player) {
        BlockPos pos = blockEntity.getBlockPos();
        // Identity fails once the block is broken or replaced. 64.0 is 8 squared, measured to the
        // block's centre.
        return player.level().getBlockEntity(pos) == blockEntity
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
