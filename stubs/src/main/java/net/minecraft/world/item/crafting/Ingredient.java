/*
 * Tests and lists items through its values, each one item or one tag, and its codecs read and
 * write those same values; unlike Minecraft's Ingredient, an item value keeps only the Item, never
 * a stack.
 */
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * Stand-in for Minecraft's Ingredient, not the class: what a recipe slot accepts, a list of items
 * and item tags. A stack passes when its item is one of them. In data an ingredient is
 * {"item": "ns:path"}, {"tag": "ns:path"} or a list of these; on the wire it is the list of the
 * stacks it accepts. The empty ingredient accepts only the empty stack.
 */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    /** An ingredient in data; an empty list gives EMPTY. */
    public static final Codec<Ingredient> CODEC = codec(true);
    /** An ingredient in data that must name at least one item or tag. */
    public static final Codec<Ingredient> CODEC_NONEMPTY = codec(false);

    /** The stacks the ingredient accepts (tags resolved to their items). */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = ItemStack.LIST_STREAM_CODEC.map(
            stacks -> fromValues(stacks.stream().filter(stack -> !stack.isEmpty()).map(stack -> new ItemValue(stack.getItem()))),
            ingredient -> Arrays.asList(ingredient.getItems()));

    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    private static Ingredient fromValues(Stream<? extends Value> values) {
        List<Value> list = new ArrayList<>(values.toList());
        return list.isEmpty() ? EMPTY : new Ingredient(list);
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        return fromValues(Arrays.stream(items).map(item -> new ItemValue(item.asItem())));
    }

    public static Ingredient of(ItemStack... stacks) {
        return fromValues(Arrays.stream(stacks).filter(stack -> !stack.isEmpty()).map(stack -> new ItemValue(stack.getItem())));
    }

    public static Ingredient of(Stream<? extends ItemLike> items) {
        return fromValues(items.map(item -> new ItemValue(item.asItem())));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return fromValues(Stream.of(new TagValue(tag)));
    }

    /** Whether the stack's item is one this ingredient names; EMPTY accepts only an empty stack. */
    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (isEmpty()) {
            return stack.isEmpty();
        }
        for (Value value : this.values) {
            if (value.test(stack)) {
                return true;
            }
        }
        return false;
    }

    /** One stack of each item this ingredient accepts. */
    public ItemStack[] getItems() {
        // Builds the array anew on each call, whereas Minecraft's Ingredient keeps it after the
        // first; each stack here has a count of one.
        return this.values.stream().flatMap(Value::items).distinct().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public boolean isEmpty() {
        return this.values.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Ingredient ingredient && this.values.equals(ingredient.values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public String toString() {
        return "Ingredient" + this.values;
    }

    // ---- Values ----

    /** One entry of an ingredient. */
    private sealed interface Value permits ItemValue, TagValue {
        boolean test(ItemStack stack);

        Stream<Item> items();
    }

    /**
     * Minecraft's ItemValue holds an ItemStack, but this one holds only the Item, so the count and
     * components of stacks passed to of(ItemStack...) or read by CONTENTS_STREAM_CODEC are lost.
     */
    private record ItemValue(Item item) implements Value {
        @Override
        public boolean test(ItemStack stack) {
            return stack.is(this.item);
        }

        @Override
        public Stream<Item> items() {
            return Stream.of(this.item);
        }

        @Override
        public String toString() {
            return "item " + this.item;
        }
    }

    private record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public boolean test(ItemStack stack) {
            return stack.is(this.tag);
        }

        @Override
        public Stream<Item> items() {
            return BuiltInRegistries.ITEM.holders().filter(holder -> holder.is(this.tag)).map(Holder::value);
        }

        @Override
        public String toString() {
            return "tag #" + this.tag.location();
        }
    }

    // ---- Codecs ----

    private static Codec<Ingredient> codec(boolean allowEmpty) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient ingredient) {
                if (ingredient.values.isEmpty() && !allowEmpty) {
                    return DataResult.error(() -> "Item array cannot be empty, at least one item must be defined");
                }
                List<T> encoded = new ArrayList<>();
                for (Value value : ingredient.values) {
                    DataResult<T> result = encodeValue(ops, value);
                    if (result.isError()) {
                        return result;
                    }
                    encoded.add(result.getOrThrow());
                }
                return DataResult.success(encoded.size() == 1 ? encoded.getFirst() : ops.createList(encoded.stream()));
            }

            @Override
            public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
                DataResult<Stream<T>> list = ops.getStream(input);
                if (list.isError()) {
                    return parseValue(ops, input).map(value -> new Ingredient(List.of(value)));
                }
                List<T> elements = list.getOrThrow().toList();
                if (elements.isEmpty()) {
                    return allowEmpty ? DataResult.success(EMPTY)
                            : DataResult.error(() -> "Item array cannot be empty, at least one item must be defined");
                }
                List<Value> values = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                for (int i = 0; i < elements.size(); i++) {
                    int index = i;
                    DataResult<Value> value = parseValue(ops, elements.get(i));
                    value.result().ifPresent(values::add);
                    value.error().ifPresent(error -> errors.add("Element " + index + ": " + error.message()));
                }
                return errors.isEmpty() ? DataResult.success(new Ingredient(values)) : DataResult.error(() -> String.join("; ", errors));
            }
        };
    }

    private static <T> DataResult<Value> parseValue(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(map -> {
            T item = map.get("item");
            T tag = map.get("tag");
            if (item != null && tag != null) {
                return DataResult.error(() -> "An ingredient entry has either an item or a tag, not both: " + map);
            }
            if (item != null) {
                return ops.getStringValue(item).mapError(message -> "item: " + message).flatMap(Ingredient::itemValue);
            }
            if (tag != null) {
                return ops.getStringValue(tag).mapError(message -> "tag: " + message).flatMap(text -> {
                    ResourceLocation id = ResourceLocation.tryParse(text);
                    return id != null ? DataResult.success(new TagValue(TagKey.create(Registries.ITEM, id)))
                            : DataResult.error(() -> "Not a valid resource location: " + text);
                });
            }
            return DataResult.error(() -> "An ingredient entry needs an item or a tag: " + map);
        });
    }

    private static DataResult<Value> itemValue(String text) {
        ResourceLocation id = ResourceLocation.tryParse(text);
        if (id == null) {
            return DataResult.error(() -> "Not a valid resource location: " + text);
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null) {
            return DataResult.error(() -> "Unknown item: " + id);
        }
        if (item == Items.AIR) {
            return DataResult.error(() -> "Item must not be minecraft:air");
        }
        return DataResult.success(new ItemValue(item));
    }

    private static <T> DataResult<T> encodeValue(DynamicOps<T> ops, Value value) {
        Map<String, T> map = new LinkedHashMap<>();
        if (value instanceof ItemValue(Item item)) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null) {
                return DataResult.error(() -> "Unregistered item: " + item);
            }
            map.put("item", ops.createString(id.toString()));
        } else if (value instanceof TagValue(TagKey<Item> tag)) {
            map.put("tag", ops.createString(tag.location().toString()));
        }
        return DataResult.success(ops.createMap(map));
    }
}
