/*
 * Turns a crossbow into a weapon that loads 7 ticks sooner, fires arrows with 5.4 base damage that
 * are already burning, and carries two keybound skills. The primary skill needs a loaded crossbow,
 * spends that load and hurts the entities that lineTargets returns along the look direction,
 * setting them on fire and weakening non-bosses. The secondary skill gives the user Fire
 * Resistance, then burns and slows the targets that radiusTargets returns around the player. Each
 * skill must first pass WeaponSkillSupport.begin with its own persistent key and cooldown. Each
 * applies its effects only to targets whose hurt call succeeded, and each ends with
 * WeaponSkillSupport.finish.
 */
package cn.calnelor.unknown_echoes.item.weapon;

import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class AshScriptCrossbowItem extends CrossbowItem implements WeaponSkill {
    /**
     * Subtracted both from the charge the primary skill demands and from the timeLeft passed to
     * the vanilla release, so loading completes 7 ticks early; with a 25-tick charge duration, for
     * example, the bolt is loaded after 18 ticks held.
     */
    private static final int QUICK_LOAD_TICKS = 7;
    /**
     * Skill cooldowns in game ticks at 20 per second: 140 is 7 seconds and 320 is 16 seconds.
     */
    private static final int PRIMARY_COOLDOWN_TICKS = 140;
    private static final int SECONDARY_COOLDOWN_TICKS = 320;

    public AshScriptCrossbowItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasSecondarySkill() {
        return true;
    }

    @Override
    public boolean activateSkill(
        ServerLevel level,
        ServerPlayer player,
        ItemStack stack,
        InteractionHand hand
    ) {
        // The charge check runs before begin, so an unloaded crossbow returns false without ever
        // reaching begin. The charge demanded is the stack's charge duration minus the quick-load
        // bonus.
        if (!WeaponSkillSupport.requireCrossbowCharge(
            player, stack, hand, CrossbowItem.getChargeDuration(stack, player) - QUICK_LOAD_TICKS
        )) {
            return false;
        }
        if (!WeaponSkillSupport.begin(player, skillKey("primary"), PRIMARY_COOLDOWN_TICKS, 0)) {
            return false;
        }
        // The loaded charge is spent only once begin has succeeded, so a skill blocked by begin
        // leaves the crossbow loaded.
        WeaponSkillSupport.consumeCrossbowCharge(stack);
        // The 26.0 reach is also the uncut length passed to clippedBeamLength below, so the search
        // and the beam use the same distance.
        List<LivingEntity> targets = WeaponSkillSupport.lineTargets(level, player, 26.0, 1.3, 6);
        for (LivingEntity target : targets) {
            // A target whose hurt call fails is skipped and gets no fire, no Weakness and no hit
            // mark.
            if (!WeaponSkillSupport.hurt(player, target, 19.0F)) {
                continue;
            }
            // Taking the max never shortens an existing burn; only burns shorter than 100 ticks (5
            // seconds) are raised to 100.
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 100));
            // Bosses still take the damage and the fire but not Weakness. Amplifier 1 is Weakness
            // II, flagged as ambient with no particles but with its icon shown.
            if (!EchoMeleeWeaponItem.isBoss(target)) {
                target.addEffect(
                    new MobEffectInstance(MobEffects.WEAKNESS, 100, 1, true, false, true)
                );
            }
            WeaponFx.hitMark(level, target, WeaponFxTheme.ASH_SCRIPT_CROSSBOW);
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // The beam is drawn once per use even when no target was hit.
        WeaponFx.pierceBeam(
            level, player, WeaponFxTheme.ASH_SCRIPT_CROSSBOW, eye, look,
            WeaponFx.clippedBeamLength(level, player, eye, look, 26.0)
        );
        level.playSound(
            null, player.blockPosition(), SoundEvents.BLAZE_SHOOT,
            SoundSource.PLAYERS, 0.95F, 0.82F
        );
        // The 2 fills the same argument that the oathblade's finishSkill names durabilityCost.
        WeaponSkillSupport.finish(player, stack, hand, 2);
        return true;
    }

    @Override
    public boolean activateSecondarySkill(
        ServerLevel level,
        ServerPlayer player,
        ItemStack stack,
        InteractionHand hand
    ) {
        if (!WeaponSkillSupport.begin(player, skillKey("secondary"), SECONDARY_COOLDOWN_TICKS, 0)) {
            return false;
        }

        player.addEffect(
            new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 160, 0, true, false, true)
        );
        // The 8.0 here matches the radius of the ground ring drawn below.
        List<LivingEntity> targets = WeaponSkillSupport.radiusTargets(level, player, 8.0, 10);
        int hits = 0;
        for (LivingEntity target : targets) {
            if (!WeaponSkillSupport.hurt(player, target, 14.0F)) {
                continue;
            }
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 120));
            if (!EchoMeleeWeaponItem.isBoss(target)) {
                target.addEffect(
                    new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1, true, false, true)
                );
            }
            WeaponFx.hitMark(level, target, WeaponFxTheme.ASH_SCRIPT_CROSSBOW);
            hits++;
        }
        WeaponFx.groundRing(level, player, WeaponFxTheme.ASH_SCRIPT_CROSSBOW, 8.0);
        // The particle count grows with hits but never falls below 8: 0 hits give 8 particles and
        // 5 hits give 15.
        level.sendParticles(
            ParticleTypes.SMALL_FLAME, player.getX(), player.getY() + 0.6, player.getZ(),
            Math.max(8, hits * 3), 2.0, 0.35, 2.0, 0.03
        );
        level.playSound(
            null, player.blockPosition(), SoundEvents.FIRECHARGE_USE,
            SoundSource.PLAYERS, 1.0F, 0.68F
        );
        WeaponSkillSupport.finish(player, stack, hand, 3);
        return true;
    }

    /**
     * Builds the persistent key for begin, so "primary" gives
     * "ue_weapon_skill_ash_script_crossbow_primary_until".
     */
    private static String skillKey(String slot) {
        return "ue_weapon_skill_ash_script_crossbow_" + slot + "_until";
    }

    /**
     * Vanilla measures charge time as use duration minus timeLeft, so passing timeLeft minus 7
     * makes every release count 7 extra ticks of charging.
     */
    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        super.releaseUsing(stack, level, entity, timeLeft - QUICK_LOAD_TICKS);
    }

    @Override
    protected Projectile createProjectile(
        Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean isCrit
    ) {
        Projectile projectile = super.createProjectile(level, shooter, weapon, ammo, isCrit);
        // Only arrows are changed. A firework rocket loaded as ammo is not an AbstractArrow and
        // keeps its own damage.
        if (projectile instanceof AbstractArrow arrow) {
            arrow.setBaseDamage(5.4);
            // The arrow leaves burning for at least 80 ticks, or longer if it was already burning
            // longer.
            arrow.setRemainingFireTicks(Math.max(arrow.getRemainingFireTicks(), 80));
        }
        return projectile;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        // Accepts either of the two mod items, or anything the vanilla crossbow already accepts.
        return repairCandidate.is(ModItems.ASH_SCRIPT_MECHANISM.get())
            || repairCandidate.is(ModItems.DEEP_ALLOY_INGOT.get())
            || super.isValidRepairItem(stack, repairCandidate);
    }

    @Override
    public void appendHoverText(
        ItemStack stack,
        TooltipContext context,
        List<Component> tooltip,
        TooltipFlag flag
    ) {
        tooltip.add(
            Component.translatable(
                "tooltip.unknown_echoes.ash_script_crossbow.skill",
                Component.keybind("key.unknown_echoes.weapon_skill")
            ).withStyle(ChatFormatting.AQUA)
        );
        tooltip.add(
            Component.translatable(
                "tooltip.unknown_echoes.ash_script_crossbow.secondary",
                Component.keybind("key.unknown_echoes.weapon_secondary_skill")
            ).withStyle(ChatFormatting.AQUA)
        );
        tooltip.add(
            Component.translatable(
                "tooltip.unknown_echoes.ash_script_crossbow.secondary_buff"
            ).withStyle(ChatFormatting.AQUA)
        );
        tooltip.add(
            Component.translatable(
                "tooltip.unknown_echoes.ash_script_crossbow.passive"
            ).withStyle(ChatFormatting.GRAY)
        );
        // super runs last, so the vanilla crossbow lines, such as the loaded projectile, appear
        // below the four skill lines.
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
