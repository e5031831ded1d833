package net.minecraft.network.codec;

/**
 * Stand-in for Minecraft's StreamMemberEncoder, not the class: a value that writes itself into
 * a buffer (value first, as an instance method reference like {@code Payload::write}).
 */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
