package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's Item, not the class: an item type with its properties. A food item is
 * eaten through the using-item flow: use starts eating (when the player may eat), and when the
 * use time runs out finishUsingItem eats one. The other behaviour hooks are the ones the mod's
 * items override; they do nothing here.
 */
public class Item implements ItemLike {
    /** The id of a weapon's own attack damage modifier. */
    protected static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    /** The id of a weapon's own attack speed modifier. */
    protected static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    private final Properties properties;
    /** The components every stack of this item starts with. */
    private final DataComponentMap components;

    public Item(Properties properties) {
        this.properties = properties;
        this.components = properties.buildComponents();
    }

    /** The item's default components (max stack size, and max damage and damage if damageable). */
    public DataComponentMap components() {
        return this.components;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Properties properties() {
        return this.properties;
    }

    /** What eating this item gives, or null when it is not food. */
    @Nullable
    public FoodProperties getFoodProperties() {
        return this.properties.food;
    }

    /** The attribute modifiers the item gives while held or worn. */
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return this.properties.attributeModifiers;
    }

    /**
     * Using the item in the air: food starts being eaten when the player may eat it (and is
     * refused when not); anything else passes.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.getFoodProperties(player);
        if (food == null) {
            return InteractionResultHolder.pass(stack);
        }
        if (!player.canEat(food.canAlwaysEat())) {
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    /** Using the item on a block, after the block's own use passed; the default does nothing. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** How many ticks a use lasts: the eating time for food, else 0 (not used over time). */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        FoodProperties food = stack.getFoodProperties(entity);
        return food != null ? food.eatDurationTicks() : 0;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return stack.getFoodProperties(null) != null ? UseAnim.EAT : UseAnim.NONE;
    }

    /** The use time ran out: food is eaten; the stack left in the hand is answered. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.getFoodProperties(entity);
        return food != null ? entity.eat(level, stack, food) : stack;
    }

    /** The user let go before the use time ran out, with timeLeft ticks left; the default does nothing. */
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    /** Whether a use only ends when the user lets go (a crossbow), not when its time runs out. */
    public boolean useOnRelease(ItemStack stack) {
        return false;
    }

    /** Using the item on a living entity that did not answer the click itself; the default does nothing. */
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return false;
    }

    /** How fast the item mines a block; 1 is by hand. */
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return 1.0F;
    }

    /** The holder mined a block with this item; true when the item takes part (and wears). The default does not. */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        return false;
    }

    /** A hit the holder dealt with this item; true when the item takes part (and wears). */
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    /** After hurtEnemy answered true: the item wears from the hit. */
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public int getMaxStackSize() {
        return this.properties.maxStackSize;
    }

    /** One of this item, as its creative tab shows it. */
    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** Whether stacks of this item shimmer as if enchanted. */
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    /** Adds the item's own lines to its tooltip; the plain item has none. */
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** What a tooltip is shown in (the world it may read); the stand-in shows none. */
    public interface TooltipContext {
    }

    /** The settings an item is built with. */
    public static class Properties {
        int maxStackSize = 64;
        @Nullable
        FoodProperties food;
        ItemAttributeModifiers attributeModifiers = ItemAttributeModifiers.builder().build();
        /** Component values this item's stacks start with. */
        private final DataComponentMap.Builder components = DataComponentMap.builder();

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            this.components.set(type, value);
            return this;
        }

        /** A damageable item: max damage, damage 0, and one per stack. */
        public Properties durability(int maxDamage) {
            this.maxStackSize = 1;
            return component(DataComponents.MAX_DAMAGE, maxDamage).component(DataComponents.DAMAGE, 0);
        }

        /** A food item. */
        public Properties food(FoodProperties food) {
            this.food = food;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers attributeModifiers) {
            this.attributeModifiers = attributeModifiers;
            return this;
        }

        DataComponentMap buildComponents() {
            return DataComponentMap.builder().addAll(this.components.build())
                    .set(DataComponents.MAX_STACK_SIZE, this.maxStackSize).build();
        }
    }
}
