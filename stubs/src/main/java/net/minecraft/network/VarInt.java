package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Stand-in for Minecraft's VarInt, not the class: an int written in 1 to 5 bytes, seven bits per
 * byte from the lowest, the top bit of each byte telling whether another byte follows.
 */
public final class VarInt {
    public static final int MAX_VARINT_SIZE = 5;

    private VarInt() {
    }

    public static int read(ByteBuf buffer) {
        int value = 0;
        int size = 0;
        byte current;
        do {
            current = buffer.readByte();
            value |= (current & 0x7F) << size++ * 7;
            if (size > MAX_VARINT_SIZE) {
                throw new IllegalArgumentException("VarInt too big");
            }
        } while ((current & 0x80) != 0);
        return value;
    }

    public static ByteBuf write(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
        return buffer;
    }
}
