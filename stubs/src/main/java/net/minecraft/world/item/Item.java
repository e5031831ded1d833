package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ItemLike;

/**
 * Stand-in for Minecraft's Item, not the class: an item type with its properties. Its behaviour
 * hooks are the ones the mod's items override, and they do nothing here.
 */
public class Item implements ItemLike {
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

    /** Using the item in the air; the default does nothing. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** Using the item on a block, after the block's own use passed; the default does nothing. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public int getMaxStackSize() {
        return this.properties.maxStackSize;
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

        DataComponentMap buildComponents() {
            return DataComponentMap.builder().addAll(this.components.build())
                    .set(DataComponents.MAX_STACK_SIZE, this.maxStackSize).build();
        }
    }
}
