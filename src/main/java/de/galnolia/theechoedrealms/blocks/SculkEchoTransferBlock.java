/*
 * Provides a block with a three-valued MODE state, defaulting to INPUT, that owns a
 * SculkEchoTransferBlockEntity. On the server, a right-click with no wrench in either hand opens
 * that entity's menu and sends the block position along with it. A wrench in either hand passes
 * the click on. When the block is replaced by a different block, its entity drops its transported
 * items before the base class removes the entity. Ticking is delegated to the entity's static tick
 * method.
 */
package de.galnolia.theechoedrealms.blocks;

import com.mojang.serialization.MapCodec;

import de.galnolia.theechoedrealms.entities.SculkEchoTransferBlockEntity;
import de.galnolia.theechoedrealms.items.SculkWrenchItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class SculkEchoTransferBlock extends BaseEntityBlock {
    /**
     * Stored in the block state; the serialized names none, input and output are what state files
     * and commands use.
     */
    public static final EnumProperty<Mode> MODE = EnumProperty.create("mode", Mode.class);

    public enum Mode implements StringRepresentable {NONE("none"), INPUT("input"), OUTPUT("output");
        private final String name;
        private Mode(String name) {this.name = name;}
        @Override
        public String getSerializedName() {
            return this.name;}}

    public SculkEchoTransferBlock(Properties properties) {
        super(properties);
        // New blocks start in INPUT, so they emit light 12 from the light function in the
        // registers.
        this.registerDefaultState(this.stateDefinition.any().setValue(MODE, Mode.INPUT));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // Rebuilds the block from its properties alone, which works because the constructor takes
        // nothing else.
        return simpleCodec(SculkEchoTransferBlock::new);}

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MODE);}

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        // Either hand holding the wrench counts, so the menu never opens while a wrench is held.
        if (mainHand.getItem() instanceof SculkWrenchItem || offHand.getItem() instanceof SculkWrenchItem) {
            // PASS leaves this click unhandled by the block, so it carries on to other handling,
            // such as the held item.
            return InteractionResult.PASS;}
        else {
            // Only the server opens menus; the cast to ServerPlayer relies on this branch being
            // server-side.
            if (!level.isClientSide) {
                if (level.getBlockEntity(pos) instanceof SculkEchoTransferBlockEntity be) {
                    ((ServerPlayer) player).openMenu(be, pos);}}
            // SUCCESS is returned on both sides, even when no block entity is found and nothing
            // opens.
            return InteractionResult.SUCCESS;}}

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a change to another block removes the node; a new mode keeps it.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SculkEchoTransferBlockEntity be) {
            // This must run before super.onRemove, because the base implementation removes the
            // block entity when the block changes.
            be.dropTransportedItems();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SculkEchoTransferBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // MODEL makes the block render its baked model from the block state, instead of relying on
        // a block entity renderer.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The helper returns null unless the requested type matches this entity's type. There is
        // no side check here, so the ticker is offered to both client and server.
        return createTickerHelper(type, SculkEchoTransferBlockEntity.TYPE.get(),
                (blockLevel, blockPos, blockState, blockEntity) -> SculkEchoTransferBlockEntity.tick(blockLevel, blockPos, blockState, blockEntity));
    }
}
