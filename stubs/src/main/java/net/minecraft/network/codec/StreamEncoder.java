package net.minecraft.network.codec;

/**
 * Stand-in for Minecraft's StreamEncoder, not the class: writes a value into a buffer.
 */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
