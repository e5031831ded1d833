/*
 * Makes a bow that reaches full draw 5 ticks sooner, shoots arrows with 4.6 base damage and
 * carries two keybound skills built on WeaponSkillSupport. The primary skill needs a drawn bow. It
 * hurts the entities that lineTargets returns along the look direction and makes the non-bosses
 * among them levitate. The secondary skill gives the user Slow Falling, then lifts and slows the
 * non-boss targets that radiusTargets returns around the player. Each skill passes begin with its
 * own persistent key and cooldown, acts only on targets whose hurt call succeeded, and ends with
 * finish.
 */
package cn.calnelor.unknown_echoes.item.weapon;

import cn.calnelor.unknown_echoes.registry.ModItems;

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
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class InvertedBowItem extends BowItem implements WeaponSkill {
    /**
     * Vanilla bow power grows with draw ticks and peaks at 20. Adding 5 ticks of draw therefore
     * reaches full power after 15 ticks held, the same 15 that the primary skill gives to
     * requireBowDraw.
     */
    private static final int QUICK_DRAW_TICKS = 5;
    /**
     * Cooldowns in game ticks: 120 is 6 seconds and 280 is 14 seconds.
     */
    private static final int PRIMARY_COOLDOWN_TICKS = 120;
    private static final int SECONDARY_COOLDOWN_TICKS = 280;

    public InvertedBowItem(Properties properties) {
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
        // The draw check runs before begin, so an undrawn bow returns false without ever reaching
        // begin.
        if (!WeaponSkillSupport.requireBowDraw(player, stack, hand, 15)) {
            return false;
        }
        if (!WeaponSkillSupport.begin(player, skillKey("primary"), PRIMARY_COOLDOWN_TICKS, 0)) {
            return false;
        }
        // The 24.0 reach is also the uncut beam length passed to clippedBeamLength below.
        List<LivingEntity> targets = WeaponSkillSupport.lineTargets(level, player, 24.0, 1.1, 4);
        for (LivingEntity target : targets) {
            if (!WeaponSkillSupport.hurt(player, target, 18.0F)) {
                continue;
            }
            WeaponFx.hitMark(level, target, WeaponFxTheme.GRAVITY_INVERSION_BOW);
            if (!EchoMeleeWeaponItem.isBoss(target)) {
                target.addEffect(
                    new MobEffectInstance(MobEffects.LEVITATION, 45, 0, true, false, true)
                );
            }
        }

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        WeaponFx.pierceBeam(
            level, player, WeaponFxTheme.GRAVITY_INVERSION_BOW, eye, look,
            WeaponFx.clippedBeamLength(level, player, eye, look, 24.0)
        );
        level.playSound(
            null, player.blockPosition(), SoundEvents.ARROW_SHOOT,
            SoundSource.PLAYERS, 1.0F, 0.58F
        );
        // The 1 fills the durability argument; the secondary skill passes 3.
        WeaponSkillSupport.finish(player, stack, hand, 1);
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

        // Slow Falling is given before any target is gathered, so the user gets it even when
        // nothing is hit.
        player.addEffect(
            new MobEffectInstance(MobEffects.SLOW_FALLING, 120, 0, true, false, true)
        );
        List<LivingEntity> targets = WeaponSkillSupport.radiusTargets(level, player, 8.0, 8);
        for (LivingEntity target : targets) {
            if (!WeaponSkillSupport.hurt(player, target, 13.0F)) {
                continue;
            }
            WeaponFx.hitMark(level, target, WeaponFxTheme.GRAVITY_INVERSION_BOW);
            if (!EchoMeleeWeaponItem.isBoss(target)) {
                // The trail runs straight up from the target's feet for its height plus one block,
                // so a target 1.95 tall gets a 2.95-long trail.
                WeaponFx.dashTrail(level, target.position(), new Vec3(0, 1, 0),
                    target.getBbHeight() + 1.0, WeaponFxTheme.GRAVITY_INVERSION_BOW);
                target.addEffect(
                    new MobEffectInstance(MobEffects.LEVITATION, 60, 0, true, false, true)
                );
                target.addEffect(
                    new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1, true, false, true)
                );
            }
        }
        WeaponFx.groundRing(level, player, WeaponFxTheme.GRAVITY_INVERSION_BOW, 8.0);
        // RESPAWN_ANCHOR_DEPLETE is held as a registry holder, so value() takes the sound event
        // out of it.
        level.playSound(
            null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
            SoundSource.PLAYERS, 1.0F, 0.72F
        );
        WeaponSkillSupport.finish(player, stack, hand, 3);
        return true;
    }

    /**
     * Builds the persistent key for begin. It uses the gravity_inversion_bow id, so "secondary"
     * gives "ue_weapon_skill_gravity_inversion_bow_secondary_until".
     */
    private static String skillKey(String slot) {
        return "ue_weapon_skill_gravity_inversion_bow_" + slot + "_until";
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Vanilla measures draw time as use duration minus timeLeft, so passing timeLeft minus 5
        // counts 5 extra ticks of draw on every release.
        super.releaseUsing(stack, level, entity, timeLeft - QUICK_DRAW_TICKS);
    }

    @Override
    protected void shootProjectile(
        LivingEntity shooter, Projectile projectile, int index, float velocity,
        float inaccuracy, float angle, LivingEntity target
    ) {
        // The base damage is set on arrows only, and before super launches the projectile.
        if (projectile instanceof AbstractArrow arrow) {
            arrow.setBaseDamage(4.6);
        }
        super.shootProjectile(shooter, projectile, index, velocity, inaccuracy, angle, target);
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        // Accepts either of the two mod items, or anything the vanilla bow already accepts.
        return repairCandidate.is(ModItems.INVERTED_BOW_LIMB.get())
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
                "tooltip.unknown_echoes.gravity_inversion_bow.skill",
                Component.keybind("key.unknown_echoes.weapon_skill")
            ).withStyle(ChatFormatting.AQUA)
        );
        tooltip.add(
            Component.translatable(
                "tooltip.unknown_echoes.gravity_inversion_bow.secondary",
                Component.keybind("key.unknown_echoes.weapon_secondary_skill")
            ).withStyle(ChatFormatting.AQUA)
        );
        tooltip.add(
            Component.translatable(
                "tooltip.unknown_echoes.gravity_inversion_bow.secondary_buff"
            ).withStyle(ChatFormatting.AQUA)
        );
        tooltip.add(
            Component.translatable(
                "tooltip.unknown_echoes.gravity_inversion_bow.passive"
            ).withStyle(ChatFormatting.GRAY)
        );
        // super runs after the four skill lines, so any lines it adds appear below them.
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
