/*
 * Handles a server-bound request to teleport the sending player from one transit block toward
 * another. The record holds a source and a target position, encoded in that order. handle runs on
 * the main server thread and requires the source chunk to be loaded and the source centre to be
 * within 8 blocks. It then asks the SculkEchoTransitBlockEntity at the source, if present, to
 * start the teleport.
 */
package de.galnolia.theechoedrealms.network;

import de.galnolia.theechoedrealms.entities.SculkEchoTransitBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TransitTeleportPacket(BlockPos sourcePos, BlockPos targetPos) implements CustomPacketPayload {

    public static final Type<TransitTeleportPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("the_echoed_realms", "transit_teleport"));

    /**
     * Field order here is the wire order, so sourcePos is always written and read before
     * targetPos.
     */
    public static final StreamCodec<FriendlyByteBuf, TransitTeleportPacket> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TransitTeleportPacket::sourcePos,
            BlockPos.STREAM_CODEC, TransitTeleportPacket::targetPos,
            TransitTeleportPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TransitTeleportPacket data, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            if (!player.level().hasChunkAt(data.sourcePos())) {
                return;
            }

            if (player.distanceToSqr(data.sourcePos().getX() + 0.5, data.sourcePos().getY() + 0.5, data.sourcePos().getZ() + 0.5) > 64.0) {
                return;
            }

            if (player.level().getBlockEntity(data.sourcePos()) instanceof SculkEchoTransitBlockEntity transitBlockEntity) {
                // The chunk and distance checks above cover sourcePos, and targetPos is handed to
                // startTeleport as sent.
                transitBlockEntity.startTeleport(player, data.targetPos());
            }
        });
    }
}
