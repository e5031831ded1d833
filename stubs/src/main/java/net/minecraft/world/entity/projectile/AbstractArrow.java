package net.minecraft.world.entity.projectile;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's AbstractArrow, not the class: an arrow in flight. Each tick it moves
 * by its motion, which air slows (0.99) and gravity pulls down (0.05). The first living entity
 * on its path (not its shooter) takes its speed times its base damage, rounded up, and catches
 * fire if the arrow burns; the arrow is then gone. A block on its path stops it there.
 */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0D;
    private boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public double getBaseDamage() {
        return this.baseDamage;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.inGround || level().isClientSide()) {
            return;
        }
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) {
            to = block.getLocation();
        }
        Vec3 end = to;
        Optional<LivingEntity> hit = level().getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0D),
                        entity -> entity != getOwner() && entity.isAlive()).stream()
                .filter(entity -> entity.getBoundingBox().inflate(0.3D).clip(from, end).isPresent())
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(from)));
        if (hit.isPresent()) {
            onHitEntity(hit.get());
            return;
        }
        setPos(end.x, end.y, end.z);
        if (block.getType() != HitResult.Type.MISS) {
            this.inGround = true;
            setDeltaMovement(Vec3.ZERO);
        } else {
            setDeltaMovement(getDeltaMovement().scale(0.99D).add(0.0D, -0.05D, 0.0D));
        }
    }

    private void onHitEntity(LivingEntity target) {
        int damage = Mth.ceil(Math.clamp(getDeltaMovement().length() * this.baseDamage, 0.0D, Integer.MAX_VALUE));
        if (getRemainingFireTicks() > 0) {
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 100));
        }
        target.hurt(damageSources().arrow(this, getOwner()), damage);
        discard();
    }
}
