package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForgeMod;

/**
 * Stand-in for Minecraft's Player, not the class: a living entity played by a person, named, with
 * the offline UUID of that name, an inventory (which holds its equipment), abilities and food.
 * It may fly when its abilities allow it or its creative flight attribute is above zero.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The attributes of players: the living ones, walking speed 0.1, attack speed and creative flight. */
    public static AttributeSupplier.Builder createAttributes() {
        return createLivingAttributes().add(Attributes.MOVEMENT_SPEED, 0.1D).add(Attributes.ATTACK_SPEED)
                .add(NeoForgeMod.CREATIVE_FLIGHT);
    }

    public String getScoreboardName() {
        return this.name;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    /** Sends the abilities to the player's client; the stand-in has no client to send them to. */
    public void onUpdateAbilities() {
    }

    public boolean mayFly() {
        return this.abilities.mayfly || getAttributeValue(NeoForgeMod.CREATIVE_FLIGHT) > 0.0D;
    }

    public FoodData getFoodData() {
        return this.foodData;
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    @Override
    public void tick() {
        super.tick();
        this.cooldowns.tick();
    }

    /** Throws a stack out of the player into the level, as an item entity at the player's eyes. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3D, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    @Override
    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    /** The player's right click on an entity, as the game dispatches it. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return entity.interact(this, hand);
    }

    /** Shows a message in the chat, or above the hotbar when overlay is true. */
    public abstract void displayClientMessage(Component message, boolean overlay);

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.inventory.items.get(this.inventory.selected);
            case OFFHAND -> this.inventory.offhand.get(0);
            default -> this.inventory.armor.get(armorIndex(slot));
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> this.inventory.items.set(this.inventory.selected, stack);
            case OFFHAND -> this.inventory.offhand.set(0, stack);
            default -> this.inventory.armor.set(armorIndex(slot), stack);
        }
    }

    /** Armor is kept feet first: feet, legs, chest, head. */
    private static int armorIndex(EquipmentSlot slot) {
        return switch (slot) {
            case FEET -> 0;
            case LEGS -> 1;
            case CHEST -> 2;
            default -> 3;
        };
    }
}
