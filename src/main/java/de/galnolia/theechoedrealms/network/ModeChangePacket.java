/*
 * A payload carrying one block position that asks the server to cycle a sculk node's mode. The
 * codec serializes only that position. The handler runs on the server thread and checks that the
 * chunk is loaded, that a SculkNodeBlockEntity sits there and that the player is close enough.
 * Only then does it advance the block's MODE property.
 */
package de.galnolia.theechoedrealms.network;

import de.galnolia.theechoedrealms.blocks.SculkNodeBlock;
import de.galnolia.theechoedrealms.entities.SculkNodeBlockEntity;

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

public record ModeChangePacket(BlockPos pos) implements CustomPacketPayload {
    /**
     * The id under the_echoed_realms namespace that identifies this payload type.
     */
    public static final Type<ModeChangePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("the_echoed_realms", "mode_change"));

    /**
     * The wire format is just the BlockPos, written and read by its own stream codec.
     */
    public static final StreamCodec<FriendlyByteBuf, ModeChangePacket> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            ModeChangePacket::pos,
            ModeChangePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ModeChangePacket data, IPayloadContext context) {
        // The work is deferred so that world reads and writes happen on the main server thread,
        // not the network thread.
        context.enqueueWork(() -> {
            // The cast requires the payload to be handled on the server side.
            ServerPlayer serverPlayer = (ServerPlayer) context.player();
            Level level = serverPlayer.level();

            // The loaded-chunk check comes first so that lookups never touch an unloaded chunk.
            if (!level.hasChunkAt(data.pos))
                return;
            if (!(level.getBlockEntity(data.pos) instanceof SculkNodeBlockEntity))
                return;

            // The limit is a squared distance, so the player must be within 8 blocks of the block
            // centre; an offset of (6,4,3) gives 36+16+9=61 and passes.
            if (serverPlayer.distanceToSqr(data.pos.getX() + 0.5, data.pos.getY() + 0.5, data.pos.getZ() + 0.5) > 64)
                return;

            BlockState state = level.getBlockState(data.pos);
            if (state.getBlock() instanceof SculkNodeBlock) {
                SculkNodeBlock.Mode currentMode = state.getValue(SculkNodeBlock.MODE);
                // NONE leads only to INPUT, and after that the mode alternates between INPUT and
                // OUTPUT without ever returning to NONE.
                SculkNodeBlock.Mode nextMode = switch (currentMode) {
                    case NONE -> SculkNodeBlock.Mode.INPUT;
                    case INPUT -> SculkNodeBlock.Mode.OUTPUT;
                    case OUTPUT -> SculkNodeBlock.Mode.INPUT;
                };
                // Speichern mit UPDATE_ALL (Nachbarn + Clients aktualisieren)
                level.setBlock(data.pos, state.setValue(SculkNodeBlock.MODE, nextMode), Block.UPDATE_ALL);
            }
        });
    }

}
