/*
 * Defines the sculk node block, which carries a mode block-state property and delegates its
 * per-tick work and stored data to SculkNodeBlockEntity. Right-clicking on the server opens the
 * node's menu unless the player holds a sculk wrench in either hand. A ticker is only handed out
 * for the node's own block entity type, and it forwards each tick to the entity's static tick
 * method. The mode decides the node's role: the entity pulls in nearby items only when the mode is
 * INPUT, and it delivers them only to nodes in OUTPUT mode.
 */
package de.galnolia.theechoedrealms.blocks;

import com.mojang.serialization.MapCodec;

import de.galnolia.theechoedrealms.entities.SculkNodeBlockEntity;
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

/**
 * Blockentity - Sculk Node Block
 * This block handles the teleportation of objects based on
 * matching codewords between two nodes. It also manages
 * the visual representation and interaction logic of the block.
 *
 */
public class SculkNodeBlock extends BaseEntityBlock {

    /**
     * PROPERTIES
     */
    public static final EnumProperty<Mode> MODE = EnumProperty.create("mode", Mode.class);

    /**
     * CONSTRUCTION
     */
    public SculkNodeBlock(Properties properties) {
        super(properties);
        // New nodes start as INPUT, so a freshly placed node begins collecting nearby dropped
        // items as soon as a matching output is reachable.
        this.registerDefaultState(this.stateDefinition.any().setValue(MODE, Mode.INPUT));
    }

    /**
     * OVERRIDES
     */

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(SculkNodeBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // MODE has to be registered here for the constructor's setValue and the state lookups in
        // the entity to be valid.
        builder.add(MODE);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Renders with the block's model rather than leaving drawing to a block entity renderer.
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {

        // if we have a wrench, just don't do anything, prevent opening the GUI.
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        // Checking both hands lets the wrench's own use handling run without the menu popping up
        // over it.
        if (mainHand.getItem() instanceof SculkWrenchItem || offHand.getItem() instanceof SculkWrenchItem) {
            return InteractionResult.PASS;
        }

        if (!level.isClientSide) {
            // The block position is passed along with the menu provider so the client-side menu
            // can locate this same node.
            if (level.getBlockEntity(pos) instanceof SculkNodeBlockEntity nodeBlockEntity) {
                ((ServerPlayer) player).openMenu(nodeBlockEntity, pos);
            }
        }

        // SUCCESS is returned on both sides, so the hand swing plays on the client even though
        // only the server opens the menu.
        return InteractionResult.SUCCESS;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SculkNodeBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> type) {
        // createTickerHelper yields a ticker only when the requested type equals the node's
        // registered type, and null otherwise.
        return createTickerHelper(
                type,
                SculkNodeBlockEntity.TYPE.get(),
                (tickLevel, pos, tickState, blockEntity) ->
                        SculkNodeBlockEntity.tick(tickLevel, pos, tickState, blockEntity)
        );
    }

    /**
     * INNER DEFINITION
     */
    public enum Mode implements StringRepresentable {
        /**
         * A node in NONE mode neither gathers items nor counts as a destination in the output
         * search.
         */
        NONE("none"),
        INPUT("input"),
        OUTPUT("output");

        /**
         * Serialized name used as the value of the "mode" block-state property.
         */
        private final String name;

        Mode(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return this.name;
        }
    }
}
