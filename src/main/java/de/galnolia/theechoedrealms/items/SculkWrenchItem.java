/*
 * Right-clicking sculk echo transfer blocks with this wrench links them in two clicks. The first
 * click stores a start position in the player's persistent data. The second click sets the start
 * block to INPUT and the clicked block to OUTPUT, stores the end position, and shows a path
 * preview. Sneaking or clicking the start again clears the selection. While the wrench stays in
 * either hand, `inventoryTick` redraws that preview every 8 ticks, and it drops the selection once
 * the wrench leaves both hands.
 */
package de.galnolia.theechoedrealms.items;

import de.galnolia.theechoedrealms.blocks.SculkEchoTransferBlock;
import de.galnolia.theechoedrealms.entities.SculkEchoTransferBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class SculkWrenchItem extends Item {
    private static final String WRENCH_TAG = "TheEchoedRealmsWrench";
    private static final String START_POS_TAG = "StartPos";
    private static final String END_POS_TAG = "EndPos";

    public SculkWrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // A player who is not a server player, such as on the client or when there is no player,
        // gets SUCCESS and nothing else happens, so all selection state lives only on the server.
        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);

        // The block entity and the block must both be transfer types. PASS lets other use handling
        // run.
        if (!(level.getBlockEntity(pos) instanceof SculkEchoTransferBlockEntity) || !(state.getBlock() instanceof SculkEchoTransferBlock)) {
            return InteractionResult.PASS;
        }

        if (player.isShiftKeyDown()) {
            clearSelection(player);
            player.sendSystemMessage(Component.translatable("message.the_echoed_realms.selection_reset"));
            return InteractionResult.SUCCESS;
        }

        // A missing tag comes back as a fresh empty compound that is not attached to the player,
        // which is why every change below is written back with `put`.
        CompoundTag wrenchData = player.getPersistentData().getCompound(WRENCH_TAG);
        // Once a pair is complete, START is still present. A later click on another block
        // therefore reuses the old start and overwrites END.
        if (!wrenchData.contains(START_POS_TAG)) {
            wrenchData.putLong(START_POS_TAG, pos.asLong());
            player.getPersistentData().put(WRENCH_TAG, wrenchData);
            player.sendSystemMessage(Component.translatable("message.the_echoed_realms.start_selected", positionComponent(pos)));
            return InteractionResult.SUCCESS;
        }

        BlockPos startPos = BlockPos.of(wrenchData.getLong(START_POS_TAG));
        if (startPos.equals(pos)) {
            clearSelection(player);
            player.sendSystemMessage(Component.translatable("message.the_echoed_realms.selection_reset"));
            return InteractionResult.SUCCESS;
        }

        // The start block may have been broken since the first click. In that case the stale
        // selection is dropped rather than linking to nothing.
        if (!(level.getBlockEntity(startPos) instanceof SculkEchoTransferBlockEntity startTransfer)) {
            clearSelection(player);
            player.sendSystemMessage(Component.translatable("message.the_echoed_realms.selection_invalid"));
            return InteractionResult.SUCCESS;
        }

        BlockState startState = level.getBlockState(startPos);
        // UPDATE_ALL updates neighbours and sends the change to clients. The second click always
        // becomes OUTPUT, whatever modes the two blocks had before.
        level.setBlock(startPos, startState.setValue(SculkEchoTransferBlock.MODE, SculkEchoTransferBlock.Mode.INPUT), Block.UPDATE_ALL);
        level.setBlock(pos, state.setValue(SculkEchoTransferBlock.MODE, SculkEchoTransferBlock.Mode.OUTPUT), Block.UPDATE_ALL);

        // END is stored only so that `inventoryTick` can keep refreshing the preview.
        wrenchData.putLong(END_POS_TAG, pos.asLong());
        player.getPersistentData().put(WRENCH_TAG, wrenchData);

        // The returned flag picks the chat message, with or without a found path.
        boolean previewShown = startTransfer.previewPathTo(pos);
        player.sendSystemMessage(Component.translatable(
                previewShown ? "message.the_echoed_realms.path_preview" : "message.the_echoed_realms.path_preview_missing",
                positionComponent(startPos), positionComponent(pos)));
        return InteractionResult.SUCCESS;
    }

    private static void clearSelection(ServerPlayer player) {
        player.getPersistentData().remove(WRENCH_TAG);
    }

    private static Component positionComponent(BlockPos pos) {
        return Component.literal(pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag wrenchData = player.getPersistentData().getCompound(WRENCH_TAG);
        // An empty compound means nothing is selected, so the hand check is skipped.
        if (wrenchData.isEmpty()) {
            return;
        }
        boolean holdingMain = player.getMainHandItem().getItem() == this;
        boolean holdingOffhand = player.getOffhandItem().getItem() == this;
        // The wrench is in the inventory but in neither hand, so the selection is discarded.
        if (!holdingMain && !holdingOffhand) {
            clearSelection(player);
            return;
        }
        // Half selections get no preview.
        if (!wrenchData.contains(START_POS_TAG) || !wrenchData.contains(END_POS_TAG)) {
            return;
        }
        // Throttles redraws: tickCount 16 redraws, 17 through 23 do not.
        if (player.tickCount % 8 != 0) {
            return;
        }
        BlockPos startPos = BlockPos.of(wrenchData.getLong(START_POS_TAG));
        BlockPos endPos = BlockPos.of(wrenchData.getLong(END_POS_TAG));
        if (level.getBlockEntity(startPos) instanceof SculkEchoTransferBlockEntity startTransfer) {
            startTransfer.previewPathTo(endPos);
        } else {
            // The start transfer is gone, so the selection is cleared instead of previewing from a
            // missing block.
            clearSelection(player);
        }
    }
}
