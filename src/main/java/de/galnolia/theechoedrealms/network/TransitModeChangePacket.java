/*
 * Defines a payload carrying one block position under the transit_mode_change id, encoded by CODEC
 * as a single BlockPos, whose handle queues its task through the payload context.
 */
package de.galnolia.theechoedrealms.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TransitModeChangePacket(BlockPos pos) implements CustomPacketPayload {

    public static final Type<TransitModeChangePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("the_echoed_realms", "transit_mode_change"));

    /**
     * The composite codec writes and reads only pos, so the record's single field is the whole
     * payload.
     */
    public static final StreamCodec<FriendlyByteBuf, TransitModeChangePacket> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TransitModeChangePacket::pos,
            TransitModeChangePacket::new );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TransitModeChangePacket data, IPayloadContext context) {
        context.enqueueWork(() -> {
        });
    }
}
