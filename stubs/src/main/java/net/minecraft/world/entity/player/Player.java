package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.util.Mth;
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
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Stand-in for Minecraft's Player, not the class: a living entity played by a person, named, with
 * the offline UUID of that name, an inventory (which holds its equipment), abilities, food, item
 * cooldowns and statistics; it attacks with a strength that recovers after each attack. It may
 * fly when its abilities allow it or its creative flight attribute is above zero.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /** Ticks since the player last attacked (or was ready to); the attack's strength grows with it. */
    private int attackStrengthTicker;
    /** How often each statistic was awarded. */
    public final Map<Stat<?>, Integer> awardedStats = new HashMap<>();

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The attributes of players: the living ones, walking speed 0.1, attack damage 1, attack speed and creative flight. */
    public static AttributeSupplier.Builder createAttributes() {
        return createLivingAttributes().add(Attributes.MOVEMENT_SPEED, 0.1D).add(Attributes.ATTACK_DAMAGE, 1.0D).add(Attributes.ATTACK_SPEED)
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

    /** Whether the player may eat: when hungry, in creative-like invulnerability, or food edible anyway. */
    public boolean canEat(boolean canAlwaysEat) {
        return this.abilities.invulnerable || canAlwaysEat || this.foodData.needsFood();
    }

    @Override
    public ItemStack eat(Level level, ItemStack food, FoodProperties properties) {
        this.foodData.eat(properties);
        return super.eat(level, food, properties);
    }

    /** Puts a stack in the inventory; it shrinks by what went in, and true means all of it did. */
    public boolean addItem(ItemStack stack) {
        return this.inventory.add(stack);
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    public void awardStat(Stat<?> stat) {
        this.awardedStats.merge(stat, 1, Integer::sum);
    }

    /** Drops a stack in front of the player as an item lying in the level. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3D, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    /**
     * The ammunition a weapon would shoot: arrows in a hand first, then in the main slots; in
     * creative an arrow is always there.
     */
    public ItemStack getProjectile(ItemStack weapon) {
        for (ItemStack held : new ItemStack[] {getOffhandItem(), getMainHandItem()}) {
            if (ProjectileWeaponItem.isAmmo(held)) {
                return held;
            }
        }
        for (ItemStack stack : this.inventory.items) {
            if (ProjectileWeaponItem.isAmmo(stack)) {
                return stack;
            }
        }
        return this.abilities.instabuild ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
    }

    /** Whether this player may hurt another; with no teams in the stand-in, any may. */
    public boolean canHarmPlayer(Player other) {
        return true;
    }

    /** The ticks a full-strength attack takes to recover: 20 over the attack speed. */
    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0D / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0D);
    }

    /** How recovered the next attack is, from 0 to 1. */
    public float getAttackStrengthScale(float partialTicks) {
        return Mth.clamp((this.attackStrengthTicker + partialTicks) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    public void resetAttackStrengthTicker() {
        this.attackStrengthTicker = 0;
    }

    /**
     * The player's melee attack, as the game dispatches it: AttackEntityEvent (which may cancel
     * it), then the attack damage attribute (the held weapon's modifiers included) scaled by the
     * attack's strength, 0.2 + 0.8 times its square; a hit that lands lets the held item take part
     * (hurtEnemy, then postHurtEnemy).
     */
    public void attack(Entity target) {
        if (!(target instanceof LivingEntity living) || !living.isAlive()
                || NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) {
            return;
        }
        float strength = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + strength * strength * 0.8F);
        resetAttackStrengthTicker();
        ItemStack weapon = getMainHandItem();
        if (living.hurt(damageSources().playerAttack(this), damage) && weapon.hurtEnemy(living, this)) {
            weapon.postHurtEnemy(living, this);
        }
    }

    @Override
    public void tick() {
        super.tick();
        this.attackStrengthTicker++;
        this.cooldowns.tick();
    }

    @Override
    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    /**
     * The player's right click on an entity, as the game dispatches it: PlayerInteractEvent.
     * EntityInteract first, whose cancellation answers instead; then the entity's own answer, then,
     * for a living entity, the held item's.
     */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, entity));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) {
            return result;
        }
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            return stack.getItem().interactLivingEntity(stack, this, living, hand);
        }
        return InteractionResult.PASS;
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
