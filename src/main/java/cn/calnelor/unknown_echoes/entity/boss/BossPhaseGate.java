package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * The gate that holds a boss at its phase floor. Every hit on a boss (after other handlers have
 * set its amount) passes here: a BossDamageGuard whose guard is up takes none of it; a
 * PhaseGatedBoss takes at most what brings it down to its floor, and a hit at the floor is
 * refused. Damage that bypasses invulnerability (such as /kill) goes through both.
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID)
public final class BossPhaseGate {
    /** Health this close above the floor counts as at the floor. */
    private static final float FLOOR_EPSILON = 1.0E-3F;

    private BossPhaseGate() {
    }

    /** Whether the boss's health is down to a positive floor. */
    public static boolean reachedFloor(LivingEntity boss, float floor) {
        return floor > 0.0F && boss.getHealth() <= floor + FLOOR_EPSILON;
    }

    /** Whether the gate may hold back this damage: all but what bypasses invulnerability. */
    public static boolean shouldCapMechanicDamage(DamageSource source) {
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        DamageSource source = event.getSource();
        if (entity.level().isClientSide()) {
            return;
        }
        if (entity instanceof BossDamageGuard guard && guard.isMechanicDamageGuarded() && guard.shouldGuardDamage(source)) {
            event.setCanceled(true);
            guard.onMechanicDamageGuarded(source);
            return;
        }
        if (!(entity instanceof PhaseGatedBoss gated) || !shouldCapMechanicDamage(source)) {
            return;
        }
        float floor = BossNbtData.clampHealthFloor(gated.phaseDamageFloor(), entity.getMaxHealth());
        if (floor <= 0.0F) {
            return;
        }
        float allowed = entity.getHealth() + entity.getAbsorptionAmount() - floor;
        if (allowed <= FLOOR_EPSILON) {
            event.setCanceled(true);
            gated.onPhaseDamageBlocked(source);
        } else if (event.getAmount() > allowed) {
            event.setAmount(allowed);
            gated.onPhaseDamageBlocked(source);
        }
    }
}
