package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Stand-in for Minecraft's VarLong, not the class: a long written in 1 to 10 bytes, seven bits
 * per byte from the lowest, the top bit of each byte telling whether another byte follows.
 */
public final class VarLong {
    public static final int MAX_VARLONG_SIZE = 10;

    private VarLong() {
    }

    public static long read(ByteBuf buffer) {
        long value = 0L;
        int size = 0;
        byte current;
        do {
            current = buffer.readByte();
            value |= (long) (current & 0x7F) << size++ * 7;
            if (size > MAX_VARLONG_SIZE) {
                throw new IllegalArgumentException("VarLong too big");
            }
        } while ((current & 0x80) != 0);
        return value;
    }

    public static ByteBuf write(ByteBuf buffer, long value) {
        while ((value & ~0x7FL) != 0L) {
            buffer.writeByte((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
        return buffer;
    }
}
