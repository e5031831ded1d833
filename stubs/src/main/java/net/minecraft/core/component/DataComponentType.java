package net.minecraft.core.component;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's DataComponentType, not the class: the type of a value an item stack
 * can carry. A persistent type has a codec (it is saved and read from data files); every type
 * has a stream codec (its own, given by networkSynchronized, or one built from its codec). Types
 * are named by their id in BuiltInRegistries.DATA_COMPONENT_TYPE.
 */
public interface DataComponentType<T> {
    /** A registered type by its id. */
    Codec<DataComponentType<?>> CODEC = Codec.STRING.flatXmap(DataComponentType::byName, DataComponentType::nameOf);

    /** A registered type by its id, written as a string. */
    StreamCodec<RegistryFriendlyByteBuf, DataComponentType<?>> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.<DataComponentType<?>>map(
            text -> byName(text).getOrThrow(IllegalArgumentException::new),
            type -> nameOf(type).getOrThrow(IllegalArgumentException::new)).cast();

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** The codec that saves the value, or null for a transient type. */
    @Nullable
    Codec<T> codec();

    default Codec<T> codecOrThrow() {
        Codec<T> codec = codec();
        if (codec == null) {
            throw new IllegalStateException(this + " is not a persistent component");
        }
        return codec;
    }

    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    default boolean isTransient() {
        return codec() == null;
    }

    private static DataResult<DataComponentType<?>> byName(String text) {
        DataComponents.bootstrap();
        ResourceLocation id = ResourceLocation.tryParse(text);
        DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
        return type != null ? DataResult.success(type) : DataResult.error(() -> "Unknown component type: " + text);
    }

    private static DataResult<String> nameOf(DataComponentType<?> type) {
        ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
        return id != null ? DataResult.success(id.toString()) : DataResult.error(() -> "Unregistered component type: " + type);
    }

    /** Builds a type: persistent with a codec, networkSynchronized with a stream codec. */
    final class Builder<T> {
        @Nullable
        private Codec<T> codec;
        @Nullable
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public DataComponentType<T> build() {
            StreamCodec<? super RegistryFriendlyByteBuf, T> stream = this.streamCodec;
            if (stream == null) {
                if (this.codec == null) {
                    throw new IllegalStateException("A component type needs a codec or a stream codec");
                }
                stream = ByteBufCodecs.fromCodec(this.codec);
            }
            return new SimpleType<>(this.codec, stream);
        }

        /** The built type; its name is its registry id. */
        private record SimpleType<T>(@Nullable Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec)
                implements DataComponentType<T> {
            @Override
            public boolean equals(Object other) {
                return this == other;
            }

            @Override
            public int hashCode() {
                return System.identityHashCode(this);
            }

            @Override
            public String toString() {
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
                return id != null ? id.toString() : "unregistered component type@" + Integer.toHexString(hashCode());
            }
        }
    }
}
