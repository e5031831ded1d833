package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;

/**
 * Stand-in for Minecraft's ByteBufCodecs, not the class: stream codecs for plain values on any
 * netty ByteBuf, and operations building codecs of collections and optionals.
 */
public final class ByteBufCodecs {
    /** The largest collection size a decoder accepts unless told otherwise. */
    public static final int MAX_COLLECTION_SIZE = 65536;
    /** The longest JSON text fromCodec writes. */
    private static final int MAX_CODEC_TEXT_LENGTH = 2097152;

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buffer, value) -> buffer.writeByte(value), ByteBuf::readByte);
    public static final StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((buffer, value) -> buffer.writeShort(value), ByteBuf::readShort);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);

    private ByteBufCodecs() {
    }

    /** A UTF-8 string of at most maxLength chars. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, value) -> Utf8String.write(buffer, value, maxLength), buffer -> Utf8String.read(buffer, maxLength));
    }

    /**
     * A value of a data codec, written as its JSON text (the host writes NBT). Encoding or
     * decoding failures throw IllegalArgumentException.
     */
    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        StreamCodec<ByteBuf, String> text = stringUtf8(MAX_CODEC_TEXT_LENGTH);
        return text.map(
                json -> codec.parse(JsonOps.INSTANCE, JsonParser.parseString(json))
                        .getOrThrow(message -> new IllegalArgumentException("Failed to decode: " + message)),
                value -> codec.encodeStart(JsonOps.INSTANCE, value)
                        .getOrThrow(message -> new IllegalArgumentException("Failed to encode: " + message)).toString());
    }

    /** A presence flag, then the value if present. */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of(
                (buffer, value) -> {
                    buffer.writeBoolean(value.isPresent());
                    value.ifPresent(present -> codec.encode(buffer, present));
                },
                buffer -> buffer.readBoolean() ? Optional.of(codec.decode(buffer)) : Optional.empty());
    }

    /** A VarInt size, then the elements; sizes above MAX_COLLECTION_SIZE are rejected. */
    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return collection(factory, codec, MAX_COLLECTION_SIZE);
    }

    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec, int maxSize) {
        return StreamCodec.of(
                (buffer, collection) -> {
                    checkSize(collection.size(), maxSize);
                    VarInt.write(buffer, collection.size());
                    for (V element : collection) {
                        codec.encode(buffer, element);
                    }
                },
                buffer -> {
                    int size = checkSize(VarInt.read(buffer), maxSize);
                    C collection = factory.apply(Math.min(size, MAX_COLLECTION_SIZE));
                    for (int i = 0; i < size; i++) {
                        collection.add(codec.decode(buffer));
                    }
                    return collection;
                });
    }

    /** The operation that turns a codec of V into one of List&lt;V&gt;: {@code codec.apply(ByteBufCodecs.list())}. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }

    private static int checkSize(int size, int maxSize) {
        if (size < 0 || size > maxSize) {
            throw new IllegalArgumentException(size + " elements exceeded max size of: " + maxSize);
        }
        return size;
    }
}
