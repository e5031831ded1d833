package net.minecraft.world.item.crafting;

import net.minecraft.util.StringRepresentable;

/**
 * Stand-in for Minecraft's CraftingBookCategory, not the class: the recipe book tab of a crafting
 * recipe, stored by its lower-case name.
 */
public enum CraftingBookCategory implements StringRepresentable {
    BUILDING("building"),
    REDSTONE("redstone"),
    EQUIPMENT("equipment"),
    MISC("misc");

    public static final StringRepresentable.EnumCodec<CraftingBookCategory> CODEC = StringRepresentable.fromEnum(CraftingBookCategory::values);

    private final String name;

    CraftingBookCategory(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }
}
