package net.minecraft.world.item;

import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's ItemStack, not the class: a count of one item with its components
 * (the item's default components with the stack's own changes on top). Items are named by their
 * id in BuiltInRegistries.ITEM. In data a stack is {"id": "ns:path", "count": n, "components":
 * {...}} (count 1 and no components may be left out); on the wire it is its count as a VarInt (0
 * for the empty stack), then the item id and the component patch.
 */
public final class ItemStack {
    /** The empty stack: no item, count 0. */
    public static final ItemStack EMPTY = new ItemStack();

    /** A registered item other than air, by its id. */
    private static final Codec<Item> ITEM_NON_AIR_CODEC = Codec.STRING.flatXmap(ItemStack::itemById, ItemStack::itemId);

    private static final MapCodec<ItemStack> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ITEM_NON_AIR_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(instance, (item, count, patch) -> new ItemStack(item, count, patch)));

    /** A non-empty stack: id (required), count (1 to 99, default 1), components (default none). */
    public static final Codec<ItemStack> CODEC = MAP_CODEC.codec();

    /** CODEC, also checking the count against the item's max stack size and its components. */
    public static final Codec<ItemStack> STRICT_CODEC = CODEC.validate(ItemStack::validateStrict);

    /** Any stack, the empty one included (count 0). */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buffer) {
            int count = buffer.readVarInt();
            if (count <= 0) {
                return EMPTY;
            }
            ResourceLocation id = buffer.readResourceLocation();
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item == null) {
                throw new IllegalArgumentException("Unknown item id: " + id);
            }
            DataComponentPatch patch = DataComponentPatch.STREAM_CODEC.decode(buffer);
            return new ItemStack(item, count, patch);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ItemStack stack) {
            if (stack.isEmpty()) {
                buffer.writeVarInt(0);
                return;
            }
            buffer.writeVarInt(stack.getCount());
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (id == null) {
                throw new IllegalArgumentException("Unregistered item: " + stack.getItem());
            }
            buffer.writeResourceLocation(id);
            DataComponentPatch.STREAM_CODEC.encode(buffer, stack.getComponentsPatch());
        }
    };

    /** A non-empty stack; encoding or decoding the empty stack is an error. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buffer) {
            ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buffer);
            if (stack.isEmpty()) {
                throw new IllegalArgumentException("Empty ItemStack not allowed");
            }
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ItemStack stack) {
            if (stack.isEmpty()) {
                throw new IllegalArgumentException("Empty ItemStack not allowed");
            }
            OPTIONAL_STREAM_CODEC.encode(buffer, stack);
        }
    };

    /** A list of stacks (the empty one included). */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> LIST_STREAM_CODEC =
            OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list());

    @Nullable
    private final Item item;
    private int count;
    private final PatchedDataComponentMap components;

    private ItemStack() {
        this.item = null;
        this.count = 0;
        this.components = new PatchedDataComponentMap(DataComponentMap.EMPTY);
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new PatchedDataComponentMap(item.asItem().components()));
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    /** A stack of the item whose components are the item's defaults with the patch applied. */
    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count, patch);
    }

    private ItemStack(ItemLike item, int count, DataComponentPatch patch) {
        this(item.asItem(), count, PatchedDataComponentMap.fromPatch(item.asItem().components(), patch));
    }

    private ItemStack(Item item, int count, PatchedDataComponentMap components) {
        this.item = Objects.requireNonNull(item, "item");
        this.count = count;
        this.components = components;
    }

    // ---- Item and count ----

    /** The stack as NBT, written by CODEC; the empty stack can't be written. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    /** Reads what save wrote; an empty or unreadable tag gives the empty stack. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
    }

    public boolean isEmpty() {
        return this == EMPTY || this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    /** The item, or air for an empty stack. */
    public Item getItem() {
        return isEmpty() ? Items.AIR : this.item;
    }

    public Holder<Item> getItemHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    /** Whether the stack shimmers; the stand-in has no enchantments, so its item alone decides. */
    public boolean hasFoil() {
        return getItem().isFoil(this);
    }

    public int getCount() {
        return isEmpty() ? 0 : this.count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(getCount() + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Uses up items: shrinks the stack unless the user is a player who builds instantly (creative). */
    public void consume(int amount, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player player && player.getAbilities().instabuild)) {
            shrink(amount);
        }
    }

    /** Takes up to amount off this stack and answers them as a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack split = copyWithCount(taken);
        shrink(taken);
        return split;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, getItem().getMaxStackSize());
    }

    // ---- Copies ----

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(this.item, this.count, this.components.copy());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /** A stack of another item and count that keeps this stack's component changes. */
    public ItemStack transmuteCopy(ItemLike item, int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, this.components.asPatch());
    }

    public ItemStack transmuteCopy(ItemLike item) {
        return transmuteCopy(item, getCount());
    }

    // ---- Components ----

    public DataComponentMap getComponents() {
        return isEmpty() ? DataComponentMap.EMPTY : this.components;
    }

    /** The changes this stack makes to its item's default components. */
    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : this.components.asPatch();
    }

    public boolean has(DataComponentType<?> type) {
        return getComponents().has(type);
    }

    @Nullable
    public <T> T get(DataComponentType<? extends T> type) {
        return getComponents().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        return getComponents().getOrDefault(type, defaultValue);
    }

    /** Sets a component (null removes it) and answers the previous value. */
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return this == EMPTY ? null : this.components.set(type, value);
    }

    /** Updates a component from its value (or the default when it has none). */
    @Nullable
    public <T> T update(DataComponentType<T> type, T defaultValue, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, defaultValue)));
    }

    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : this.components.remove(type);
    }

    public void applyComponents(DataComponentPatch patch) {
        if (this != EMPTY) {
            this.components.applyPatch(patch);
        }
    }

    public void applyComponents(DataComponentMap components) {
        if (this != EMPTY) {
            this.components.setAll(components);
        }
    }

    // ---- Damage ----

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    /** The damage taken, between 0 and the max damage. */
    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    /** Sets the damage, kept between 0 and the max damage. */
    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    /**
     * The holder wore the item by an amount (not in creative): at its max damage the stack
     * breaks and is used up.
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0 || entity instanceof Player player && player.getAbilities().instabuild) {
            return;
        }
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        } else {
            setDamageValue(damage);
        }
    }

    // ---- Use ----

    /** The food this stack is, or null. */
    @Nullable
    public FoodProperties getFoodProperties(@Nullable LivingEntity entity) {
        return isEmpty() ? null : getItem().getFoodProperties();
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public boolean useOnRelease() {
        return getItem().useOnRelease(this);
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    /** The player mined a block with this stack (see Item.mineBlock). */
    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        getItem().mineBlock(this, level, state, pos, player);
    }

    public boolean hurtEnemy(LivingEntity target, Player attacker) {
        return getItem().hurtEnemy(this, target, attacker);
    }

    public void postHurtEnemy(LivingEntity target, Player attacker) {
        getItem().postHurtEnemy(this, target, attacker);
    }

    /** The attribute modifiers the stack gives while held or worn. */
    public ItemAttributeModifiers getAttributeModifiers() {
        return getItem().getDefaultAttributeModifiers();
    }

    // ---- Comparison ----

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (!first.is(second.getItem())) {
            return false;
        }
        return first.isEmpty() && second.isEmpty() || first.getComponentsPatch().equals(second.getComponentsPatch());
    }

    /** Same item, count and components (or both empty). */
    public static boolean matches(ItemStack first, ItemStack second) {
        if (first == second) {
            return true;
        }
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    @Override
    public String toString() {
        String patch = getComponentsPatch().isEmpty() ? "" : " " + getComponentsPatch();
        return getCount() + " " + getItem() + patch;
    }

    // ---- Codec helpers ----

    private static DataResult<Item> itemById(String text) {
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
        return DataResult.success(item);
    }

    private static DataResult<String> itemId(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return id != null ? DataResult.success(id.toString()) : DataResult.error(() -> "Unregistered item: " + item);
    }

    private static DataResult<ItemStack> validateStrict(ItemStack stack) {
        int maxStackSize = stack.getMaxStackSize();
        if (stack.getCount() > maxStackSize) {
            return DataResult.error(() -> "Item stack with stack size of " + stack.getCount() + " was larger than maximum: " + maxStackSize);
        }
        if (stack.has(DataComponents.MAX_DAMAGE) && maxStackSize > 1) {
            return DataResult.error(() -> "Item cannot be both damageable and stackable");
        }
        return DataResult.success(stack);
    }
}
