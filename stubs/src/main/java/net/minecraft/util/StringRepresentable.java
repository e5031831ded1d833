package net.minecraft.util;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/**
 * Stand-in for Minecraft's StringRepresentable, not the class: a value (usually an enum constant)
 * with the name it is stored under in data files and block states.
 */
public interface StringRepresentable {
    String getSerializedName();

    /** A codec reading and writing an enum's constants by their serialized names. */
    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    /** The codec of fromEnum; byName looks a constant up by its serialized name. */
    final class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Map<String, E> byName;
        private final Codec<E> codec;

        EnumCodec(E[] values) {
            this.byName = Arrays.stream(values).collect(Collectors.toMap(StringRepresentable::getSerializedName, Function.identity()));
            this.codec = Codec.STRING.comapFlatMap(name -> {
                E value = this.byName.get(name);
                return value != null ? DataResult.success(value)
                        : DataResult.error(() -> "Unknown element name: " + name + " (expected one of " + this.byName.keySet() + ")");
            }, StringRepresentable::getSerializedName);
        }

        @Nullable
        public E byName(@Nullable String name) {
            return name == null ? null : this.byName.get(name);
        }

        public E byName(@Nullable String name, E defaultValue) {
            E value = byName(name);
            return value != null ? value : defaultValue;
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E input) {
            return this.codec.encodeStart(ops, input);
        }

        @Override
        public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
            return this.codec.parse(ops, input);
        }
    }
}
