package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

/**
 * Stand-in for Minecraft's CreativeModeTab (with NeoForge's tab ordering), not the class: a tab of
 * the creative inventory, with its title, icon, the tabs placed before and after it, and the items
 * it lists, which the client builds when the inventory opens.
 */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ResourceKey<CreativeModeTab>> tabsBefore;
    private final List<ResourceKey<CreativeModeTab>> tabsAfter;
    private List<ItemStack> displayItems = List.of();

    private CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
        this.tabsBefore = builder.tabsBefore;
        this.tabsAfter = builder.tabsAfter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return this.displayName;
    }

    public ItemStack getIconItem() {
        return this.iconGenerator.get();
    }

    /**
     * Lists the tab's items anew, in the order its generator gives them; the same stack given
     * twice is an error.
     */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        this.displayItemsGenerator.accept(parameters, stack -> {
            if (items.stream().anyMatch(listed -> ItemStack.isSameItemSameComponents(listed, stack))) {
                throw new IllegalStateException("Accidentally adding the same item stack twice " + stack.getItem() + " to a creative tab");
            }
            items.add(stack);
        });
        this.displayItems = Collections.unmodifiableList(items);
    }

    /** The items as last built (none before). */
    public List<ItemStack> getDisplayItems() {
        return this.displayItems;
    }

    /** The tabs placed before this one, and those placed after it. */
    public List<ResourceKey<CreativeModeTab>> tabsBefore() {
        return this.tabsBefore;
    }

    public List<ResourceKey<CreativeModeTab>> tabsAfter() {
        return this.tabsAfter;
    }

    /** What the client building a tab tells its generator; the stand-in's tabs need nothing from it. */
    public record ItemDisplayParameters() {
    }

    /** Where a tab's generator puts its items. */
    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        /** One of this item. */
        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    /** Lists a tab's items. */
    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component displayName = Component.literal("");
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };
        private final List<ResourceKey<CreativeModeTab>> tabsBefore = new ArrayList<>();
        private final List<ResourceKey<CreativeModeTab>> tabsAfter = new ArrayList<>();

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            this.tabsBefore.addAll(List.of(tabs));
            return this;
        }

        @SafeVarargs
        public final Builder withTabsAfter(ResourceKey<CreativeModeTab>... tabs) {
            this.tabsAfter.addAll(List.of(tabs));
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
