/*
 * Defines a melee blade with a frontal cone strike, a defensive skill and a passive sweep on
 * strong hits. The primary skill passes begin, then releaseJudgment hurts the five nearest enemies
 * inside a 6.5-block cone in front of the eyes and knocks the non-bosses among them back. The
 * secondary skill grants absorption and Resistance; begin also receives a condition saying whether
 * either of them needs refreshing. After a near fully charged hit on an Enemy,
 * applyPostDamageEffect stores a 30-tick deadline under its own persistent key. It then deals
 * small damage to up to three non-boss enemies near the struck target.
 */
package cn.calnelor.unknown_echoes.item.weapon;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EchoOathbladeItem extends EchoMeleeWeaponItem implements WeaponSkill {
    /**
     * Holds the game-time tick before which the passive sweep may not fire again. It is separate
     * from the two skill keys passed to begin.
     */
    private static final String SWEEP_COOLDOWN_KEY = "ue_oathblade_sweep_until";
    private static final int JUDGMENT_COOLDOWN_TICKS = 160;
    private static final int BULWARK_COOLDOWN_TICKS = 240;
    private static final int PASSIVE_SWEEP_COOLDOWN_TICKS = 30;
    /**
     * Caps on how many entities are hit: 5 by the judgment strike and 3 by the passive sweep, not
     * counting the target that started the sweep.
     */
    private static final int JUDGMENT_MAX_TARGETS = 5;
    private static final int PASSIVE_SWEEP_MAX_TARGETS = 3;
    private static final double JUDGMENT_RANGE = 6.5;
    private static final double PASSIVE_SWEEP_RADIUS = 2.75;
    /**
     * This is the cosine of 45 degrees. The cone test keeps targets whose direction lies within 45
     * degrees of the look vector, which makes the cone 90 degrees wide in total.
     */
    private static final double JUDGMENT_MIN_DOT = 0.70710678118;
    private static final float JUDGMENT_DAMAGE = 12.0F;
    /**
     * Bosses take 8 instead of 12 from the judgment strike, and they are never knocked back.
     */
    private static final float JUDGMENT_BOSS_DAMAGE = 8.0F;
    private static final float PASSIVE_SWEEP_DAMAGE = 4.0F;

    public EchoOathbladeItem(double attackDamage, double attackSpeed, Properties properties) {
        // Passes the weapon's attack values and the "echo_oathblade" id on to EchoMeleeWeaponItem.
        super(attackDamage, attackSpeed, "echo_oathblade", properties);
    }

    @Override
    public void appendHoverText(
        ItemStack stack,
        TooltipContext context,
        List<Component> tooltip,
        TooltipFlag flag
    ) {
        tooltip.add(Component.translatable(
            "tooltip.unknown_echoes.weapon.echo_oathblade.skill",
            Component.keybind("key.unknown_echoes.weapon_skill")
        ).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable(
            "tooltip.unknown_echoes.weapon.echo_oathblade.skill_detail"
        ).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(
            "tooltip.unknown_echoes.weapon.echo_oathblade.secondary",
            Component.keybind("key.unknown_echoes.weapon_secondary_skill")
        ).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable(
            "tooltip.unknown_echoes.weapon.echo_oathblade.secondary_detail"
        ).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(
            "tooltip.unknown_echoes.weapon.echo_oathblade.passive"
        ).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(
            "tooltip.unknown_echoes.weapon.echo_oathblade.detail"
        ).withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean activateSkill(
        ServerLevel level,
        ServerPlayer player,
        ItemStack stack,
        InteractionHand hand
    ) {
        // The skill keys are written out as literal strings here rather than built by a helper.
        if (!WeaponSkillSupport.begin(
            player, "ue_weapon_skill_echo_oathblade_primary_until", JUDGMENT_COOLDOWN_TICKS, 0
        )) {
            return false;
        }

        releaseJudgment(level, player);
        finishSkill(player, stack, hand, 2);
        return true;
    }

    @Override
    public boolean hasSecondarySkill() {
        return true;
    }

    @Override
    public boolean activateSecondarySkill(
        ServerLevel level,
        ServerPlayer player,
        ItemStack stack,
        InteractionHand hand
    ) {
        // The condition reuses the exact absorption and Resistance values applied below, so it
        // reports whether applying them would change anything for this player.
        if (!WeaponSkillSupport.begin(
            player, "ue_weapon_skill_echo_oathblade_secondary_until", BULWARK_COOLDOWN_TICKS, 0, () ->
                WeaponSkillSupport.needsAbsorptionRefresh(player, 100, 1, 8.0F)
                    || WeaponSkillSupport.needsEffectRefresh(player, MobEffects.DAMAGE_RESISTANCE, 50, 0)
        )) {
            return false;
        }

        WeaponSkillSupport.applyAbsorption(player, 100, 1, 8.0F);
        player.addEffect(new MobEffectInstance(
            MobEffects.DAMAGE_RESISTANCE, 50, 0, true, false, true
        ));
        spawnBulwarkEffect(level, player);
        level.playSound(
            null, player.blockPosition(), SoundEvents.SHIELD_BLOCK,
            SoundSource.PLAYERS, 1.0F, 0.75F
        );
        // This skill costs 1 in the durability argument; the judgment strike costs 2.
        finishSkill(player, stack, hand, 1);
        return true;
    }

    @Override
    public float getDamageEventBonus(ServerLevel level, ServerPlayer player, LivingEntity target) {
        // Bosses get no bonus. Other targets get the parent's bonus plus 1, but only when that
        // bonus is positive: 2.5 becomes 3.5, while 0 stays 0.
        float bonus = isBoss(target) ? 0.0F : super.getDamageEventBonus(level, player, target);
        if (bonus > 0.0F) {
            bonus += 1.0F;
        }
        return bonus;
    }

    @Override
    public void applyPostDamageEffect(ServerLevel level, ServerPlayer player, LivingEntity target) {
        // A missing "ue_attack_charge" reads as 0 and fails the 0.9 gate, so only near fully
        // charged swings against Enemy targets go on.
        if (!(target instanceof Enemy) || player.getPersistentData().getFloat("ue_attack_charge") < 0.9F) {
            return;
        }

        long now = level.getGameTime();
        // The stored deadline is normalized against the current time first. While it still lies in
        // the future, the sweep is on cooldown and nothing happens.
        if (WeaponSkillSupport.normalizeCooldownDeadline(
            player, SWEEP_COOLDOWN_KEY, now, PASSIVE_SWEEP_COOLDOWN_TICKS
        ) > now) {
            return;
        }

        // The new deadline is written before the sweep runs, so the cooldown is spent even if no
        // other enemies are found nearby.
        player.getPersistentData().putLong(SWEEP_COOLDOWN_KEY, WeaponSkillSupport.safeDeadline(now, PASSIVE_SWEEP_COOLDOWN_TICKS));
        releasePassiveSweep(level, player, target);
    }

    private void releaseJudgment(ServerLevel level, ServerPlayer player) {
        Vec3 origin = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F).normalize();
        Vec3 end = origin.add(look.scale(JUDGMENT_RANGE));
        // This is a coarse search box: the segment from the eyes to 6.5 blocks ahead, grown by
        // 4.55 on every side. isInsideJudgmentCone then does the exact range and angle test.
        AABB search = new AABB(origin, end).inflate(JUDGMENT_RANGE * 0.7);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, search, entity ->
            entity != player
                && entity.isAlive()
                && !entity.isSpectator()
                && entity instanceof Enemy
                && !entity.isAlliedTo(player)
        ).stream()
            .filter(entity -> isInsideJudgmentCone(player, origin, look, entity))
            .sorted(Comparator.comparingDouble(player::distanceToSqr))
            .limit(JUDGMENT_MAX_TARGETS)
            .toList();

        for (LivingEntity target : targets) {
            float damage = isBoss(target) ? JUDGMENT_BOSS_DAMAGE : JUDGMENT_DAMAGE;
            // A one-element array lets the lambda hand back the result of hurt, because a lambda
            // cannot assign to a local variable.
            boolean[] hurt = {false};
            WeaponEffectGuard.run(player, () -> hurt[0] =
                target.hurt(player.damageSources().playerAttack(player), damage)
            );
            // A target that was not hurt gets no knockback and no hit mark.
            if (!hurt[0]) {
                continue;
            }

            if (!isBoss(target)) {
                // The push is horizontal only, with y zeroed. A target standing straight above or
                // below gives a near-zero length and is not pushed, which avoids normalizing a
                // zero vector.
                Vec3 push = target.position().subtract(player.position())
                    .multiply(1.0, 0.0, 1.0);
                if (push.lengthSqr() > 0.0001) {
                    target.setDeltaMovement(target.getDeltaMovement()
                        .add(push.normalize().scale(0.65))
                        .add(0.0, 0.20, 0.0));
                    // Setting hurtMarked makes the server send the changed velocity to clients.
                    target.hurtMarked = true;
                }
            }
            WeaponFx.hitMark(level, target, WeaponFxTheme.ECHO_OATHBLADE);
        }

        // The arc and the sound play even when no target was hit. The arc's half-angle comes from
        // the same cosine the cone test uses.
        WeaponFx.slashArc(level, player, WeaponFxTheme.ECHO_OATHBLADE,
            JUDGMENT_RANGE, WeaponFx.halfAngleOf(JUDGMENT_MIN_DOT));
        level.playSound(
            null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
            SoundSource.PLAYERS, 1.2F, 0.70F
        );
    }

    private static boolean isInsideJudgmentCone(
        ServerPlayer player,
        Vec3 origin,
        Vec3 look,
        LivingEntity target
    ) {
        // Measures from the eyes to the centre of the target's bounding box, not to its feet.
        Vec3 toTarget = target.getBoundingBox().getCenter().subtract(origin);
        double distance = toTarget.length();
        // Checking distance > 0 guards the division. Dividing by the distance makes a unit vector,
        // so its dot product with the unit look vector is the cosine of the angle between them.
        // Line of sight is checked last.
        return distance > 0.0
            && distance <= JUDGMENT_RANGE
            && toTarget.scale(1.0 / distance).dot(look) >= JUDGMENT_MIN_DOT
            && player.hasLineOfSight(target);
    }

    private static void releasePassiveSweep(
        ServerLevel level,
        ServerPlayer player,
        LivingEntity primary
    ) {
        // Searches a box made by growing the struck target's bounding box by 2.75. The search
        // leaves out the player, the struck target itself and any boss, then keeps the three
        // entities nearest the struck target.
        List<LivingEntity> nearby = level.getEntitiesOfClass(
            LivingEntity.class,
            primary.getBoundingBox().inflate(PASSIVE_SWEEP_RADIUS),
            entity -> entity != player
                && entity != primary
                && entity.isAlive()
                && entity instanceof Enemy
                && !entity.isAlliedTo(player)
                && !isBoss(entity)
        ).stream()
            .sorted(Comparator.comparingDouble(primary::distanceToSqr))
            .limit(PASSIVE_SWEEP_MAX_TARGETS)
            .toList();

        // With no one nearby, no marks or sound are made, but the cooldown stored by the caller
        // still stands.
        if (nearby.isEmpty()) {
            return;
        }

        // The result of hurt is not checked here, so every listed target gets its hit mark.
        for (LivingEntity target : nearby) {
            WeaponEffectGuard.run(player, () ->
                target.hurt(player.damageSources().playerAttack(player), PASSIVE_SWEEP_DAMAGE)
            );
            WeaponFx.hitMark(level, target, WeaponFxTheme.ECHO_OATHBLADE);
        }
        // The struck target is marked once, after all the others.
        WeaponFx.hitMark(level, primary, WeaponFxTheme.ECHO_OATHBLADE);

        level.playSound(
            null, primary.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
            SoundSource.PLAYERS, 0.8F, 1.25F
        );
    }

    /**
     * Forwards durabilityCost to WeaponSkillSupport.finish unchanged.
     */
    private void finishSkill(
        ServerPlayer player,
        ItemStack stack,
        InteractionHand hand,
        int durabilityCost
    ) {
        WeaponSkillSupport.finish(player, stack, hand, durabilityCost);
    }

    private static void spawnBulwarkEffect(ServerLevel level, ServerPlayer player) {
        // Draws the ward spiral around the player; the 1.15 and 3 are passed straight to
        // wardSpiral.
        WeaponFx.wardSpiral(level, player, WeaponFxTheme.ECHO_OATHBLADE, 1.15, 3);
    }
}
