package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's ProjectileWeaponItem, not the class: a weapon that shoots arrows drawn
 * from its user's ammunition. Each projectile shot wears it by one.
 */
public abstract class ProjectileWeaponItem extends Item {
    protected ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    /** Whether a stack is ammunition this weapon shoots. */
    public static boolean isAmmo(ItemStack stack) {
        return stack.is(Items.ARROW);
    }

    /** Launches a projectile made by createProjectile; the weapon sets its direction and speed. */
    protected abstract void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity,
            float inaccuracy, float angle, @Nullable LivingEntity target);

    /** An arrow shot by the shooter from this weapon. */
    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean isCrit) {
        return new Arrow(level, shooter);
    }

    /** Shoots each drawn projectile and adds it to the level. */
    protected void shoot(ServerLevel level, LivingEntity shooter, InteractionHand hand, ItemStack weapon, List<ItemStack> projectiles,
            float velocity, float inaccuracy, boolean isCrit, @Nullable LivingEntity target) {
        for (int index = 0; index < projectiles.size(); index++) {
            Projectile projectile = createProjectile(level, shooter, weapon, projectiles.get(index), isCrit);
            shootProjectile(shooter, projectile, index, velocity, inaccuracy, 0.0F, target);
            level.addFreshEntity(projectile);
            weapon.hurtAndBreak(1, shooter, LivingEntity.getSlotForHand(hand));
        }
    }

    /** Takes one piece of ammunition for a shot (a copy, in creative). */
    protected static List<ItemStack> draw(ItemStack weapon, ItemStack ammo, LivingEntity shooter) {
        List<ItemStack> drawn = new ArrayList<>();
        if (ammo.isEmpty()) {
            return drawn;
        }
        boolean creative = shooter instanceof Player player && player.getAbilities().instabuild;
        drawn.add(creative ? ammo.copyWithCount(1) : ammo.split(1));
        return drawn;
    }
}
