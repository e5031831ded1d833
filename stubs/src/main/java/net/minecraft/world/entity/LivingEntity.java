package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Stand-in for Minecraft's LivingEntity, not the class: an entity that lives and can die, with
 * health and absorption (up to its max absorption), attributes, effects that tick down, and
 * equipment whose items' attribute modifiers apply while held or worn. It may use an item over time (eat, draw a bow). A hit posts
 * LivingIncomingDamageEvent (which may cancel it or change the amount), takes absorption first,
 * posts LivingDamageEvent.Pre (which may change the rest), lowers health, remembers a living
 * attacker, plays the hurt sound and
 * posts LivingDamageEvent.Post; reaching zero posts LivingDeathEvent and plays the death
 * sound; the body then lies while tickDeath runs each tick. Each tick runs aiStep, where mobs
 * think (while alive) and move. Armor and effects do not lessen damage
 * in the stand-in.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** What each slot held when its attribute modifiers were last applied. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    /** The hand last swung, or null. */
    @Nullable
    public InteractionHand swingingArm;
    private float health;
    private float absorptionAmount;
    /** Set once the entity has died. */
    protected boolean dead;
    /** The ticks a dead body has lain (see tickDeath). */
    public int deathTime;
    /** The yaw of the body and of the head, which a mob may turn apart from its facing. */
    public float yBodyRot;
    public float yHeadRot;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    /** The attributes every living entity has. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION);
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return this.attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        }
        return instance.getValue();
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && this.health > 0.0F;
    }

    public boolean isDeadOrDying() {
        return this.health <= 0.0F;
    }

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public float getAbsorptionAmount() {
        return this.absorptionAmount;
    }

    /** Kept within 0 and the max absorption attribute, which is 0 unless something raises it. */
    public void setAbsorptionAmount(float absorptionAmount) {
        this.absorptionAmount = Mth.clamp(absorptionAmount, 0.0F, (float) getAttributeValue(Attributes.MAX_ABSORPTION));
    }

    /** Adds an effect, or replaces the one present when the new one is stronger or lasts longer. */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance current = this.activeEffects.get(instance.getEffect());
        if (current != null && !current.isReplacedBy(instance)) {
            return false;
        }
        this.activeEffects.put(instance.getEffect(), instance);
        if (current == null || current.getAmplifier() != instance.getAmplifier()) {
            if (current != null) {
                current.getEffect().value().onEffectRemoved(this, current.getAmplifier());
            }
            instance.getEffect().value().onEffectAdded(this, instance.getAmplifier());
        }
        return true;
    }

    /** Adds an effect that an entity caused; the stand-in does not keep who caused it. */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        return addEffect(instance);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.activeEffects.get(effect);
    }

    /** Hidden while under invisibility. */
    @Override
    public boolean isInvisible() {
        return hasEffect(MobEffects.INVISIBILITY);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect);
    }

    public void removeAllEffects() {
        for (Holder<MobEffect> effect : List.copyOf(this.activeEffects.keySet())) {
            removeEffect(effect);
        }
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = this.activeEffects.remove(effect);
        if (removed != null) {
            effect.value().onEffectRemoved(this, removed.getAmplifier());
        }
        return removed != null;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    /** Swings the arm of a hand (seen by the watching clients). */
    public void swing(InteractionHand hand, boolean updateSelf) {
        this.swingingArm = hand;
    }

    // ---- Using an item over time (eating, drawing a bow, loading a crossbow) ----

    /** Starts using the item in the hand, for as long as its use lasts. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            this.useItem = stack;
            this.useItemRemaining = stack.getUseDuration(this);
            this.usedHand = hand;
        }
    }

    public boolean isUsingItem() {
        return !this.useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return this.useItem;
    }

    public InteractionHand getUsedItemHand() {
        return this.usedHand;
    }

    /** The ticks of use left; below zero for an item used until let go. */
    public int getUseItemRemainingTicks() {
        return isUsingItem() ? this.useItemRemaining : 0;
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    /** Lets go of the item in use (a bow shoots): its releaseUsing gets the ticks left. */
    public void releaseUsingItem() {
        if (isUsingItem()) {
            this.useItem.releaseUsing(level(), this, getUseItemRemainingTicks());
            stopUsingItem();
        }
    }

    /**
     * One tick of use: switching away from the item stops it; when the use time runs out (and
     * the item is not used until let go) the item finishes and the hand takes what it leaves.
     */
    private void updateUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        if (getItemInHand(this.usedHand) != this.useItem) {
            stopUsingItem();
            return;
        }
        if (--this.useItemRemaining == 0 && !level().isClientSide() && !this.useItem.useOnRelease()) {
            ItemStack result = this.useItem.finishUsingItem(level(), this);
            if (result != this.useItem) {
                setItemInHand(this.usedHand, result);
            }
            stopUsingItem();
        }
    }

    /** Eats one of a food stack: its effects may apply, and one is used up. */
    public ItemStack eat(Level level, ItemStack food, FoodProperties properties) {
        if (!level.isClientSide()) {
            for (FoodProperties.PossibleEffect effect : properties.effects()) {
                if (level.getRandom().nextFloat() < effect.probability()) {
                    addEffect(effect.effect().get());
                }
            }
        }
        food.consume(1, this);
        return food;
    }

    /**
     * Applies the attribute modifiers of what each slot holds, taking off those of what it held
     * before, for the slots an item's modifiers name.
     */
    private void updateEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack current = getItemBySlot(slot);
            ItemStack last = this.lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (ItemStack.matches(current, last)) {
                continue;
            }
            for (ItemAttributeModifiers.Entry entry : last.getAttributeModifiers().modifiers()) {
                AttributeInstance instance = entry.slot().test(slot) ? getAttribute(entry.attribute()) : null;
                if (instance != null) {
                    instance.removeModifier(entry.modifier().id());
                }
            }
            for (ItemAttributeModifiers.Entry entry : current.getAttributeModifiers().modifiers()) {
                AttributeInstance instance = entry.slot().test(slot) ? getAttribute(entry.attribute()) : null;
                if (instance != null) {
                    instance.removeModifier(entry.modifier().id());
                    instance.addTransientModifier(entry.modifier());
                }
            }
            this.lastEquipment.put(slot, current.copy());
        }
    }

    /**
     * A push away from a point: strength (less the knockback resistance) toward the opposite of
     * x and z, halving the motion it had, and a lift of at most 0.4.
     */
    public void knockback(double strength, double x, double z) {
        AttributeInstance resistance = getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        strength *= 1.0D - (resistance == null ? 0.0D : resistance.getValue());
        if (strength <= 0.0D || x * x + z * z < 1.0E-5D) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0D, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0D - push.x, Math.min(0.4D, motion.y / 2.0D + strength), motion.z / 2.0D - push.z);
        this.hurtMarked = true;
    }

    /** Whether nothing solid stands between this entity's eyes and the other's. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 to = other.getEyePosition();
        return getEyePosition().distanceTo(to) <= 128.0D
                && level().clip(new ClipContext(getEyePosition(), to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                        .getType() == HitResult.Type.MISS;
    }

    /** A hit; false when it was refused (dead, on a client, or cancelled). */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || !isAlive()) {
            return false;
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) {
            return false;
        }
        float damage = Math.max(0.0F, incoming.getAmount());
        float absorbed = Math.min(getAbsorptionAmount(), damage);
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, damage - absorbed));
        float rest = Math.max(0.0F, pre.getNewDamage());
        if (rest > 0.0F) {
            setHealth(getHealth() - rest);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source));
        if (source.getEntity() instanceof LivingEntity attacker && attacker != this) {
            this.lastHurtByMob = attacker;
            this.lastHurtByMobTimestamp = this.tickCount;
        }
        if (isDeadOrDying()) {
            die(source);
        } else {
            playVoice(getHurtSound(source));
        }
        return true;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return this.lastHurtByMob;
    }

    /** The tick of the entity's life when its last attacker hit it. */
    public int getLastHurtByMobTimestamp() {
        return this.lastHurtByMobTimestamp;
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    /** Plays one of the entity's own sounds where it stands. */
    protected void playVoice(@Nullable SoundEvent sound) {
        if (sound != null) {
            level().playSound(null, getX(), getY(), getZ(), sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
        }
    }

    /** Posts LivingDeathEvent; unless it is cancelled the entity dies: its body stays until tickDeath removes it. */
    public void die(DamageSource source) {
        if (this.dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        this.dead = true;
        playVoice(getDeathSound());
    }

    /** A tick of a dead body: on the server it is removed as killed once it has lain 20 ticks. */
    protected void tickDeath() {
        if (++this.deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    /** Whether this entity may take the other as its target; not one that is dead, a spectator or a creative player. */
    public boolean canAttack(LivingEntity target) {
        return target.isAlive() && !(target instanceof Player player && (player.isSpectator() || player.isCreative()));
    }

    /**
     * Landing after a fall: posts LivingFallEvent, then takes one damage per block beyond three,
     * times the multiplier, rounded up. True when damage was taken.
     */
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, fallDistance, multiplier));
        if (event.isCanceled()) {
            return false;
        }
        int damage = Mth.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        return damage > 0 && hurt(source, damage);
    }

    /**
     * A move by dy: falling adds to fallDistance; on the ground after a fall the entity lands
     * (causeFallDamage) and the fall is cleared.
     */
    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround) {
            if (this.fallDistance > 0.0F) {
                causeFallDamage(this.fallDistance, 1.0F, damageSources().fall());
            }
            this.fallDistance = 0.0F;
        } else if (dy < 0.0D) {
            this.fallDistance -= (float) dy;
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (isDeadOrDying()) {
            tickDeath();
        }
        Iterator<MobEffectInstance> effects = this.activeEffects.values().iterator();
        while (effects.hasNext()) {
            MobEffectInstance instance = effects.next();
            if (!instance.tick()) {
                effects.remove();
                instance.getEffect().value().onEffectRemoved(this, instance.getAmplifier());
            }
        }
        updateEquipmentModifiers();
        updateUsingItem();
        aiStep();
    }

    /** What the entity does on its own each tick; mobs think and move here. */
    public void aiStep() {
    }
}
