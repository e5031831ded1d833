/*
 * Base class for hostile GeckoLib-animated mobs. Subclasses pass their health and damage through
 * createAttributes, while registerGoals gives every subclass the same chase-and-retaliate
 * behaviour. The animation controller builds its animation names from the entity type's registry
 * path, so each subclass needs only matching animation names in its model. The instance cache is
 * created once per entity and handed back to GeckoLib.
 */
package cn.calnelor.unknown_echoes.entity.mob;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A hostile creature of the realms: it hunts the nearest player it sees and strikes back at
 * whoever hurts it, animated by its type's idle and walk loops.
 */
public class EchoMonster extends Monster implements GeoEntity {
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public EchoMonster(EntityType<? extends EchoMonster> type, Level level) {
        super(type, level);
    }

    /**
     * Only health and damage vary by subtype; every subtype gets movement speed 0.25 and a follow
     * range of 24 blocks.
     */
    public static AttributeSupplier.Builder createAttributes(double maxHealth, double attackDamage) {
        return createMonsterAttributes().add(Attributes.MAX_HEALTH, maxHealth).add(Attributes.ATTACK_DAMAGE, attackDamage)
                .add(Attributes.MOVEMENT_SPEED, 0.25D).add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority, so staying afloat (0) comes before melee (2),
        // which comes before wandering and looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The false flag means the mob does not keep chasing a target it can no longer see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliation (1) outranks hunting players (2), so an attacker replaces the current player
        // target; the true flag on the player goal requires line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // For example, a type with path shade would play animation.shade.idle and
        // animation.shade.walk.
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath();
        RawAnimation idle = RawAnimation.begin().thenLoop("animation." + path + ".idle");
        RawAnimation walk = RawAnimation.begin().thenLoop("animation." + path + ".walk");
        // The controller blends over 5 ticks when switching between loops, choosing walk whenever
        // the mob is moving.
        controllers.add(new AnimationController<>(this, "movement", 5, state -> state.setAndContinue(state.isMoving() ? walk : idle)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }
}
