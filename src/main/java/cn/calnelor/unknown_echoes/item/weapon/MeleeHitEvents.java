package cn.calnelor.unknown_echoes.item.weapon;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * A player's melee hits with an echo melee weapon: the attack's strength is kept as the float
 * ue_attack_charge in the player's persistent data (the Oathblade's sweep reads it); the hit
 * gains the weapon's bonus, and once it landed the weapon's on-hit effect runs. Damage that
 * weapon skills deal (inside WeaponEffectGuard) and ranged hits are not melee hits.
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID)
public final class MeleeHitEvents {
    private static final String ATTACK_CHARGE_KEY = "ue_attack_charge";

    private MeleeHitEvents() {
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            player.getPersistentData().putFloat(ATTACK_CHARGE_KEY, player.getAttackStrengthScale(0.5F));
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        ServerPlayer player = meleeAttacker(event.getSource());
        if (player != null && player.getMainHandItem().getItem() instanceof EchoMeleeWeaponItem weapon) {
            ServerLevel level = player.serverLevel();
            float bonus = weapon.getDamageEventBonus(level, player, event.getEntity());
            if (weapon.wouldExposeTarget(level, player, event.getEntity())) {
                bonus += EchoMeleeWeaponItem.EXPOSE_BONUS;
            }
            event.setAmount(event.getAmount() + bonus);
        }
    }

    @SubscribeEvent
    public static void onDamageTaken(LivingDamageEvent.Post event) {
        ServerPlayer player = meleeAttacker(event.getSource());
        if (player != null && player.getMainHandItem().getItem() instanceof EchoMeleeWeaponItem weapon) {
            weapon.applyPostDamageEffect(player.serverLevel(), player, event.getEntity());
        }
    }

    /** The player who struck in melee (not through a projectile, not by a skill), or null. */
    @Nullable
    private static ServerPlayer meleeAttacker(DamageSource source) {
        if (source.getDirectEntity() instanceof ServerPlayer player && source.getEntity() == player
                && !WeaponEffectGuard.isActive(player)) {
            return player;
        }
        return null;
    }
}
