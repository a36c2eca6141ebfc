/*
 * Handles a server-bound request to rename a transit block entity. The record pairs a BlockPos
 * with a name string. handle moves to the main server thread and drops requests whose position is
 * unloaded or more than 8 blocks from the player. If a SculkEchoTransitBlockEntity sits there, it
 * stores the new name and then refreshes that entity's transit targets.
 */
package de.galnolia.theechoedrealms.network;

import de.galnolia.theechoedrealms.entities.SculkEchoTransitBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TransitRenamePacket(BlockPos pos, String name) implements CustomPacketPayload {

    public static final Type<TransitRenamePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("the_echoed_realms", "transit_rename"));

    public static final StreamCodec<FriendlyByteBuf, TransitRenamePacket> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TransitRenamePacket::pos,
            ByteBufCodecs.stringUtf8(64), TransitRenamePacket::name,
            TransitRenamePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TransitRenamePacket data, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            if (!player.level().hasChunkAt(data.pos())) {
                return;
            }

            // Uses the same 8-block reach as the other handlers: 64.0 is the squared distance to
            // the block centre.
            if (player.distanceToSqr(data.pos().getX() + 0.5, data.pos().getY() + 0.5, data.pos().getZ() + 0.5) > 64.0) {
                return;
            }

            if (player.level().getBlockEntity(data.pos()) instanceof SculkEchoTransitBlockEntity transitBlockEntity) {
                transitBlockEntity.setCustomNameString(data.name());
                // Refresh the transit targets after renaming
                transitBlockEntity.refreshTransitTargets();
            }
        });
    }
}
