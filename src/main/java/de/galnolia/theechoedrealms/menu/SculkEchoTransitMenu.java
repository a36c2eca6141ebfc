package de.galnolia.theechoedrealms.menu;

import de.galnolia.theechoedrealms.blocks.EchoedRealmsRegisters;
import de.galnolia.theechoedrealms.entities.SculkEchoTransitBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Menu of a transit block; the screen reads the name and targets from its block entity. The
 * player's inventory sits below the inventory label.
 */
public class SculkEchoTransitMenu extends AbstractContainerMenu {
    private final SculkEchoTransitBlockEntity blockEntity;

    /**
     * Client side: the server wrote the transit's position into the data.
     */
    public SculkEchoTransitMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        // The same cast rule as the transfer menu applies: any other block entity at the position
        // fails here.
        this(containerId, playerInventory, (SculkEchoTransitBlockEntity) playerInventory.player.level().getBlockEntity(data.readBlockPos()));
    }

    public SculkEchoTransitMenu(int containerId, Inventory playerInventory, SculkEchoTransitBlockEntity blockEntity) {
        super(EchoedRealmsRegisters.SCULK_ECHO_TRANSIT_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        // Top 108 instead of 84 leaves room for the name field and target list. Rows sit at 108,
        // 126 and 144, the hotbar at 166.
        SculkEchoTransferMenu.playerSlots(playerInventory, 108).forEach(this::addSlot);
    }

    public SculkEchoTransitBlockEntity getBlockEntity() {
        return blockEntity;
    }

    /**
     * The menu has no slots of its own, so shift-click moves nothing.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Shares the transfer menu's rule: same block entity, within 8 blocks.
        return SculkEchoTransferMenu.stillValid(blockEntity, player);
    }
}
