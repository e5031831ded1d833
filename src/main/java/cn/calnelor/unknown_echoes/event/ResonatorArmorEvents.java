/*
 * Grants Resonator armor set bonuses according to how many pieces a server player wears, as
 * counted by EchoArmorSets.resonatorPieces. Every 40 ticks the player tick handler adds or removes
 * transient attribute modifiers. At four pieces it also keeps night vision, fire resistance and
 * regeneration topped up, strips weak negative effects and slowly restores food. Separate handlers
 * scale fall damage, boost damage dealt to non-player, non-boss targets, cut incoming non-PvP
 * damage and reward kills. The class keeps no mutable state, and every handler counts the pieces
 * again from the player.
 */
package cn.calnelor.unknown_echoes.event;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.ability.EchoArmorSets;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.item.NightVisionSupport;
import cn.calnelor.unknown_echoes.registry.ModEntityTags;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "unknown_echoes")
public final class ResonatorArmorEvents {
    /**
     * Sets the tick cadence. It is also passed to NightVisionSupport.sustain as the interval and
     * is used to derive the passive refresh threshold.
     */
    private static final int EFFECT_REFRESH_INTERVAL_TICKS = 40;
    private static final int FOOD_RESTORE_INTERVAL_TICKS = 200;
    private static final int NIGHT_VISION_DURATION_TICKS = 600;
    private static final int PASSIVE_EFFECT_DURATION_TICKS = 100;
    /**
     * Works out to 60 ticks. An effect added here lasts 100 ticks and reads about 60 at the next
     * check 40 ticks later, so it is renewed before it can lapse.
     */
    private static final int PASSIVE_EFFECT_REFRESH_THRESHOLD_TICKS = EFFECT_REFRESH_INTERVAL_TICKS + 20;
    private static final double RESONATOR_TWO_PIECE_HEALTH = 8.0D;
    private static final double RESONATOR_FOUR_PIECE_HEALTH = 8.0D;
    private static final double RESONATOR_MOVEMENT_SPEED = 0.10D;
    private static final double RESONATOR_ATTACK_SPEED = 0.15D;
    /**
     * Fixed modifier ids let applyModifier test whether a bonus is present and remove exactly that
     * bonus later.
     */
    private static final ResourceLocation TWO_PIECE_HEALTH_ID = UnknownEchoes.id("resonator_two_piece_health");
    private static final ResourceLocation FOUR_PIECE_HEALTH_ID = UnknownEchoes.id("resonator_four_piece_health");
    private static final ResourceLocation MOVEMENT_SPEED_ID = UnknownEchoes.id("resonator_movement_speed");
    private static final ResourceLocation ATTACK_SPEED_ID = UnknownEchoes.id("resonator_attack_speed");
    private static final ResourceLocation ARMOR_ID = UnknownEchoes.id("resonator_armor");
    private static final ResourceLocation TOUGHNESS_ID = UnknownEchoes.id("resonator_toughness");
    private static final ResourceLocation KNOCKBACK_RESISTANCE_ID = UnknownEchoes.id("resonator_knockback_resistance");
    private static final ResourceLocation MAX_ABSORPTION_ID = UnknownEchoes.id("resonator_max_absorption");

    private ResonatorArmorEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Only ticks that are multiples of 40 do any work.
        if (player.tickCount % EFFECT_REFRESH_INTERVAL_TICKS != 0) {
            return;
        }

        // Spectators count as zero pieces, so each set bonus is removed from them.
        int pieces = player.isSpectator() ? 0 : EchoArmorSets.resonatorPieces(player);
        applySetAttributes(player, pieces);
        // Removing health modifiers can leave current health above the new maximum, so it is
        // clamped. For example, 36 health with a reduced max of 20 becomes 20.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }

        // Below four pieces the resonator night-vision source is released and the four-piece
        // effects are skipped.
        if (pieces < 4) {
            NightVisionSupport.release(player, NightVisionSupport.Source.RESONATOR);
            return;
        }

        refreshNightVision(player);
        refreshPassiveEffect(player, MobEffects.FIRE_RESISTANCE);
        refreshPassiveEffect(player, MobEffects.REGENERATION);
        removeMinorEffect(player, MobEffects.DARKNESS);
        removeMinorEffect(player, MobEffects.WEAKNESS);
        removeMinorEffect(player, MobEffects.MOVEMENT_SLOWDOWN);
        removeMinorEffect(player, MobEffects.DIG_SLOWDOWN);

        // Since 200 is a multiple of 40, this branch runs on every fifth refresh. It adds one food
        // level with a 0.1 saturation modifier, and only when food is below 20.
        if (player.tickCount % FOOD_RESTORE_INTERVAL_TICKS == 0) {
            FoodData foodData = player.getFoodData();
            if (foodData.getFoodLevel() < 20) {
                foodData.eat(1, 0.1F);
            }
        }
    }

    /**
     * Each bonus is toggled on or off on every call, so losing pieces removes it again. With three
     * pieces the player gets +8 max health, +10% movement and +15% attack speed. Four pieces add
     * another +8 health, +4 armor, +4 toughness, +0.2 knockback resistance and +8 max absorption.
     */
    private static void applySetAttributes(ServerPlayer player, int pieces) {
        boolean twoPieces = pieces >= 2;
        boolean fourPieces = pieces >= 4;
        applyModifier(player.getAttribute(Attributes.MAX_HEALTH), TWO_PIECE_HEALTH_ID, RESONATOR_TWO_PIECE_HEALTH,
                AttributeModifier.Operation.ADD_VALUE, twoPieces);
        applyModifier(player.getAttribute(Attributes.MAX_HEALTH), FOUR_PIECE_HEALTH_ID, RESONATOR_FOUR_PIECE_HEALTH,
                AttributeModifier.Operation.ADD_VALUE, fourPieces);
        // ADD_MULTIPLIED_TOTAL scales the final value, so 0.10 multiplies movement speed by 1.10.
        applyModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), MOVEMENT_SPEED_ID, RESONATOR_MOVEMENT_SPEED,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, twoPieces);
        applyModifier(player.getAttribute(Attributes.ATTACK_SPEED), ATTACK_SPEED_ID, RESONATOR_ATTACK_SPEED,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, twoPieces);
        applyModifier(player.getAttribute(Attributes.ARMOR), ARMOR_ID, 4.0D,
                AttributeModifier.Operation.ADD_VALUE, fourPieces);
        applyModifier(player.getAttribute(Attributes.ARMOR_TOUGHNESS), TOUGHNESS_ID, 4.0D,
                AttributeModifier.Operation.ADD_VALUE, fourPieces);
        applyModifier(player.getAttribute(Attributes.KNOCKBACK_RESISTANCE), KNOCKBACK_RESISTANCE_ID, 0.2D,
                AttributeModifier.Operation.ADD_VALUE, fourPieces);
        applyModifier(player.getAttribute(Attributes.MAX_ABSORPTION), MAX_ABSORPTION_ID, 8.0D,
                AttributeModifier.Operation.ADD_VALUE, fourPieces);
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        int pieces = EchoArmorSets.resonatorPieces(player);
        // Two or three pieces multiply the existing fall multiplier by 0.6, and four pieces by
        // 0.2. Fewer than two pieces leave it unchanged.
        if (pieces >= 2) {
            event.setDamageMultiplier(event.getDamageMultiplier() * (pieces >= 4 ? 0.20F : 0.60F));
        }
    }

    /**
     * Runs at HIGHEST priority, so the boosted amount is what later listeners see.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onOutgoingDamage(LivingIncomingDamageEvent event) {
        ServerPlayer attacker = responsiblePlayer(event.getSource());
        // Applies only when a server player wearing all four pieces hits a non-player.
        if (attacker == null || event.getEntity() instanceof Player || EchoArmorSets.resonatorPieces(attacker) < 4) {
            return;
        }
        if (isBoss(event.getEntity())) {
            return;
        }

        // Adds 25%, so 8 damage becomes 10.
        event.setAmount(event.getAmount() * 1.25F);
    }

    /**
     * Runs at LOWEST priority, so the reduction scales the damage after other Pre listeners have
     * changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamagePre(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // PvP is excluded when either the causing or the direct entity is a player or a tamable
        // owned by a player.
        if (EchoArmorSets.resonatorPieces(player) < 2 || isPvpDamage(event.getSource())) {
            return;
        }

        int pieces = EchoArmorSets.resonatorPieces(player);
        boolean inDeepEchoes = isInDeepEchoes(player);
        Entity attacker = responsibleEntity(event.getSource());
        float multiplier = 1.0F;

        // Damage with no responsible entity is cut to 65%, or to 45% in Deep Echoes, from two
        // pieces up. Fall damage is excluded here and is scaled in onLivingFall instead.
        if (attacker == null && !event.getSource().is(DamageTypeTags.IS_FALL)) {
            multiplier = inDeepEchoes ? 0.45F : 0.65F;
        } else if (pieces >= 4 && attacker != null) {
            boolean deepHostile = inDeepEchoes && attacker.getType().is(ModEntityTags.DEEP_ECHOES_HOSTILES);
            multiplier = deepHostile ? 0.55F : 0.70F;
        }

        if (multiplier < 1.0F) {
            event.setNewDamage(event.getNewDamage() * multiplier);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        ServerPlayer attacker = responsiblePlayer(event.getSource());
        // A kill by a four-piece wearer heals 4 health, but only when the victim is not a player.
        if (attacker == null || event.getEntity() instanceof Player || EchoArmorSets.resonatorPieces(attacker) < 4) {
            return;
        }

        attacker.heal(4.0F);
        // Absorption rises by 4 and is capped at 8, so 6 becomes 8. It is never lowered when it is
        // already 8 or more.
        if (attacker.getAbsorptionAmount() < 8.0F) {
            attacker.setAbsorptionAmount(Math.min(8.0F, attacker.getAbsorptionAmount() + 4.0F));
        }
    }

    private static boolean isInDeepEchoes(ServerPlayer player) {
        return player.level().dimension().location().equals(EchoPermission.DEEP_ECHOES_ID);
    }

    /**
     * An entity counts as a boss if its type is in the mod's boss tag or in the common bosses tag.
     */
    private static boolean isBoss(LivingEntity entity) {
        return entity.getType().is(ModEntityTags.ECHO_BOSSES) || entity.getType().is(Tags.EntityTypes.BOSSES);
    }

    private static boolean isPvpDamage(DamageSource source) {
        return isPlayerControlled(source.getEntity()) || isPlayerControlled(source.getDirectEntity());
    }

    /**
     * Returns false for null. A tamable counts only when its current owner is a player.
     */
    private static boolean isPlayerControlled(Entity entity) {
        return entity instanceof Player
                || entity instanceof TamableAnimal tamable && tamable.getOwner() instanceof Player;
    }

    /**
     * Prefers the causing entity and falls back to the direct one. It returns null when neither is
     * a ServerPlayer.
     */
    private static ServerPlayer responsiblePlayer(DamageSource source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            return player;
        }
        if (source.getDirectEntity() instanceof ServerPlayer directPlayer) {
            return directPlayer;
        }
        return null;
    }

    /**
     * Returns null only when both entities are null, which onDamagePre treats as environmental
     * damage.
     */
    private static Entity responsibleEntity(DamageSource source) {
        return source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
    }

    /**
     * Passes a 600-tick duration and the 40-tick interval, with overworld game time as the clock
     * value.
     */
    private static void refreshNightVision(ServerPlayer player) {
        NightVisionSupport.sustain(player, NightVisionSupport.Source.RESONATOR,
                NIGHT_VISION_DURATION_TICKS, EFFECT_REFRESH_INTERVAL_TICKS, true,
                player.server.overworld().getGameTime());
    }

    private static void refreshPassiveEffect(ServerPlayer player, Holder<MobEffect> effect) {
        MobEffectInstance instance = player.getEffect(effect);
        if (instance == null || instance.getAmplifier() == 0
                && instance.getDuration() > 0
                && instance.getDuration() <= PASSIVE_EFFECT_REFRESH_THRESHOLD_TICKS) {
            player.addEffect(new MobEffectInstance(effect, PASSIVE_EFFECT_DURATION_TICKS, 0, true, false, true));
        }
    }

    private static void removeMinorEffect(ServerPlayer player, Holder<MobEffect> effect) {
        MobEffectInstance instance = player.getEffect(effect);
        if (instance != null && instance.getAmplifier() <= 1) {
            player.removeEffect(effect);
        }
    }

    /**
     * A null attribute is skipped. A modifier is added only if its id is absent, so repeated ticks
     * never stack it. Transient modifiers are not saved with the player.
     */
    private static void applyModifier(AttributeInstance attribute, ResourceLocation id, double amount,
                                      AttributeModifier.Operation operation, boolean active) {
        if (attribute == null) {
            return;
        }

        if (active) {
            if (!attribute.hasModifier(id)) {
                attribute.addTransientModifier(new AttributeModifier(id, amount, operation));
            }
        } else {
            attribute.removeModifier(id);
        }
    }
}
