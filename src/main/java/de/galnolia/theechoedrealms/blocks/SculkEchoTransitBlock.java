/*
 * Right-clicking the block opens the transit menu for the block entity at that spot, on the server
 * only. The block's ticker passes each tick of a matching block entity to
 * SculkEchoTransitBlockEntity.tick. The codec rebuilds the block through the Properties
 * constructor. newBlockEntity creates the entity that both the menu and the ticker then use.
 */
package de.galnolia.theechoedrealms.blocks;

import com.mojang.serialization.MapCodec;

import de.galnolia.theechoedrealms.entities.SculkEchoTransitBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Sculk echo transit block: opens the transit menu and ticks its block entity, which runs the
 * teleport charge.
 */
public class SculkEchoTransitBlock extends BaseEntityBlock {

    public SculkEchoTransitBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(SculkEchoTransitBlock::new);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client skips the menu but still reaches the SUCCESS return below, so both sides
        // treat the click as handled. If the block entity is missing or of another type, the click
        // does nothing. The position given to openMenu is what the client-side menu constructor
        // reads back with readBlockPos.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SculkEchoTransitBlockEntity be) {
            ((ServerPlayer) player).openMenu(be, pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SculkEchoTransitBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns a ticker only when the requested type is the transit's
        // registered type, and null otherwise, so other block entity types are not ticked through
        // this block.
        return createTickerHelper(type, SculkEchoTransitBlockEntity.TYPE.get(),
                (blockLevel, blockPos, blockState, blockEntity) -> SculkEchoTransitBlockEntity.tick(blockLevel, blockPos, blockState, blockEntity));
    }
}
