/*
 * Holding use loads the crossbow, storing the drawn arrows as charged projectiles; using it again
 * shoots and clears them.
 */
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's CrossbowItem, not the class: used to load it (25 ticks); letting go
 * after a full load stores the drawn arrow in its charged projectiles. Using a loaded crossbow
 * shoots, unloading it.
 */
public class CrossbowItem extends ProjectileWeaponItem {
    private static final int DEFAULT_CHARGE_DURATION = 25;

    public CrossbowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isCharged(stack)) {
            // The speed is always 3.15 in this stub, where the game shoots firework rockets at
            // 1.6.
            performShooting(level, player, hand, stack, 3.15F, 1.0F, null);
            return InteractionResultHolder.consume(stack);
        }
        if (player.getProjectile(stack).isEmpty()) {
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    /** Shoots what the crossbow is loaded with, and unloads it. */
    public void performShooting(Level level, LivingEntity shooter, InteractionHand hand, ItemStack weapon, float velocity,
            float inaccuracy, @Nullable LivingEntity target) {
        List<ItemStack> projectiles = weapon.getOrDefault(DataComponents.CHARGED_PROJECTILES, List.of());
        weapon.remove(DataComponents.CHARGED_PROJECTILES);
        if (level instanceof ServerLevel serverLevel && !projectiles.isEmpty()) {
            shoot(serverLevel, shooter, hand, weapon, projectiles, velocity, inaccuracy, true, target);
            level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(), SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        int charge = getUseDuration(stack, entity) - timeLeft;
        if (charge >= getChargeDuration(stack, entity) && !isCharged(stack) && entity instanceof Player player) {
            List<ItemStack> drawn = draw(stack, player.getProjectile(stack), player);
            if (!drawn.isEmpty()) {
                stack.set(DataComponents.CHARGED_PROJECTILES, List.copyOf(drawn));
            }
        }
    }

    /** The ticks a full load takes. */
    public static int getChargeDuration(ItemStack stack, LivingEntity shooter) {
        // Fixed at 25 in this stub, unlike the game, where the Quick Charge enchantment shortens
        // it.
        return DEFAULT_CHARGE_DURATION;
    }

    /** Whether the crossbow holds projectiles. */
    public static boolean isCharged(ItemStack stack) {
        return !stack.getOrDefault(DataComponents.CHARGED_PROJECTILES, List.of()).isEmpty();
    }

    @Override
    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity, float inaccuracy,
            float angle, @Nullable LivingEntity target) {
        // The target is ignored in this stub, while the game aims a mob's crossbow shots at it.
        projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot() + angle, 0.0F, velocity, inaccuracy);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return getChargeDuration(stack, entity) + 3;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }

    @Override
    public boolean useOnRelease(ItemStack stack) {
        return stack.is(this);
    }
}
