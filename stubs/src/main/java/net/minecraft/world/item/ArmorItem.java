package net.minecraft.world.item;

import net.minecraft.core.Holder;

/**
 * Stand-in for Minecraft's ArmorItem, not the class: a piece of armor of one material and slot.
 */
public class ArmorItem extends Item {
    protected final Holder<ArmorMaterial> material;
    protected final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Holder<ArmorMaterial> getMaterial() {
        return this.material;
    }

    public Type getType() {
        return this.type;
    }

    /** The slot a piece of armor covers, with the piece's base durability. */
    public enum Type {
        HELMET(11),
        CHESTPLATE(16),
        LEGGINGS(15),
        BOOTS(13),
        BODY(16);

        private final int durability;

        Type(int durability) {
            this.durability = durability;
        }

        /** The piece's durability for a material's durability factor. */
        public int getDurability(int durabilityFactor) {
            return this.durability * durabilityFactor;
        }
    }
}
