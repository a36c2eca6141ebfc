/*
 * Handles a server-bound request to cycle the transfer mode of a block at a given position. The
 * record carries only a BlockPos, encoded by CODEC under the mode_change id. handle moves the work
 * to the main server thread and rejects positions that are in unloaded chunks, lack a
 * SculkEchoTransferBlockEntity, or lie more than 8 blocks from the player. It then advances the
 * MODE property and writes the new state back.
 */
package de.galnolia.theechoedrealms.network;

import de.galnolia.theechoedrealms.blocks.SculkEchoTransferBlock;
import de.galnolia.theechoedrealms.entities.SculkEchoTransferBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TransferModeChangePacket(BlockPos pos) implements CustomPacketPayload {

    public static final Type<TransferModeChangePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("the_echoed_realms", "mode_change"));

    /**
     * The wire format is just the block position, and decoding builds the record through its
     * canonical constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, TransferModeChangePacket> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TransferModeChangePacket::pos,
            TransferModeChangePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TransferModeChangePacket data, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            Level level = player.level();
            if (!level.hasChunkAt(data.pos())) return;

            if (!(level.getBlockEntity(data.pos()) instanceof SculkEchoTransferBlockEntity)) {
                return;
            }

            // This is the squared distance to the block centre, so 64.0 means 8 blocks: a player
            // 8.1 blocks away gives 65.61 and is ignored.
            if (player.distanceToSqr(data.pos().getX() + 0.5, data.pos().getY() + 0.5, data.pos().getZ() + 0.5) > 64.0) {
                return;
            }

            BlockState state = level.getBlockState(data.pos());
            // Only cycle the mode if the block is still a transfer block
            if (state.getBlock() instanceof SculkEchoTransferBlock) {
                SculkEchoTransferBlock.Mode currentMode = state.getValue(SculkEchoTransferBlock.MODE);
                // NONE and OUTPUT both lead to INPUT, and INPUT leads to OUTPUT, so after the
                // first click the mode alternates between INPUT and OUTPUT.
                SculkEchoTransferBlock.Mode nextMode = switch (currentMode) {
                    case NONE -> SculkEchoTransferBlock.Mode.INPUT;
                    case INPUT -> SculkEchoTransferBlock.Mode.OUTPUT;
                    case OUTPUT -> SculkEchoTransferBlock.Mode.INPUT;
                };
                // UPDATE_ALL updates neighbours and sends the new state to clients.
                level.setBlock(data.pos(), state.setValue(SculkEchoTransferBlock.MODE, nextMode), Block.UPDATE_ALL);
            }
        });
    }
}
