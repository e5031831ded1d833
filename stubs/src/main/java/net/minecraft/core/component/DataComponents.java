package net.minecraft.core.component;

import java.util.List;
import java.util.function.UnaryOperator;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's DataComponents, not the class: the host's component types that the mod
 * uses. They register themselves under "minecraft:" in BuiltInRegistries.DATA_COMPONENT_TYPE when
 * this class loads; bootstrap() makes sure of that before ids are looked up.
 */
public final class DataComponents {
    /** The most a stack of the item may hold, 1 to 99. */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            builder -> builder.persistent(Codec.intRange(1, 99)).networkSynchronized(ByteBufCodecs.VAR_INT));
    /** The damage at which a damageable item breaks (at least 1). */
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage",
            builder -> builder.persistent(Codec.intRange(1, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));
    /** The damage a damageable item has taken (at least 0). */
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            builder -> builder.persistent(Codec.intRange(0, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));
    /** An item that takes no damage; the value tells whether its tooltip says so. */
    public static final DataComponentType<Boolean> UNBREAKABLE = register("unbreakable",
            builder -> builder.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
    /** The projectiles a crossbow is loaded with; a crossbow without it is not charged. */
    public static final DataComponentType<List<ItemStack>> CHARGED_PROJECTILES = register("charged_projectiles",
            builder -> builder.persistent(Codec.lazyInitialized(() -> ItemStack.CODEC.listOf()))
                    .networkSynchronized(StreamCodec.<RegistryFriendlyByteBuf, List<ItemStack>>of(
                            (buffer, stacks) -> ItemStack.LIST_STREAM_CODEC.encode(buffer, stacks),
                            buffer -> ItemStack.LIST_STREAM_CODEC.decode(buffer))));

    private DataComponents() {
    }

    /** Loads this class, so the host's component types are registered. */
    public static void bootstrap() {
        // Class loading runs the static registrations above.
    }

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                builder.apply(DataComponentType.builder()).build());
    }
}
