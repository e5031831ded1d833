package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * Stand-in for NeoForge's AttachmentType, not the class: a kind of data attached to an entity,
 * made on first use from its default. A serializable one is saved with its holder under its
 * registry id; one that copies on death is carried to the player who respawns.
 */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final boolean serializable;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.serializable = builder.serializable;
        this.copyOnDeath = builder.copyOnDeath;
    }

    /** A type whose values save and load themselves. */
    public static <S extends INBTSerializable<? extends Tag>> Builder<S> serializable(Supplier<S> defaultValue) {
        Builder<S> builder = new Builder<>(defaultValue);
        builder.serializable = true;
        return builder;
    }

    public T createDefault() {
        return this.defaultValue.get();
    }

    public boolean isSerializable() {
        return this.serializable;
    }

    public boolean copyOnDeath() {
        return this.copyOnDeath;
    }

    /** Writes a value of a serializable type. */
    public Tag write(Object value, HolderLookup.Provider provider) {
        return ((INBTSerializable<?>) value).serializeNBT(provider);
    }

    /** Reads a value of a serializable type from what write gave. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public T read(Tag tag, HolderLookup.Provider provider) {
        T value = createDefault();
        ((INBTSerializable) value).deserializeNBT(provider, tag);
        return value;
    }

    /** Settings of an attachment type. */
    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private boolean serializable;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
