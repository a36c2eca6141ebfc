// Stand-in for Minecraft's FriendlyByteBuf: reads and writes the game's types on a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;

/**
 * Strings carry a four-byte int length here, where Minecraft writes a VarInt, so encoded sizes
 * differ.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(source.readLong());
    }

    public void writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        source.writeInt(bytes.length);
        source.writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        String value = source.readCharSequence(source.readInt(), StandardCharsets.UTF_8).toString();
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("The received string is longer than " + maxLength);
        }
        return value;
    }
}
