/*
 * Sets up a passive pathfinding mob with a fixed goal list and a single GeckoLib controller. The
 * controller's looping clip names are built from the entity type's registry path, so one class can
 * serve several entity types, each with its own animations. Max health is supplied by the caller
 * of the static attribute builder.
 */
package cn.calnelor.unknown_echoes.entity.mob;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A peaceful resident of the realms: it wanders, looks at players and looks around, animated by
 * its type's idle and walk loops.
 */
public class EchoCreature extends PathfinderMob implements GeoEntity {
    /**
     * Holds this entity's GeckoLib animation state; GeckoLib reads it through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public EchoCreature(EntityType<? extends EchoCreature> type, Level level) {
        super(type, level);
    }

    /**
     * The caller picks max health, while base movement speed is always 0.25.
     */
    public static AttributeSupplier.Builder createAttributes(double maxHealth) {
        return createMobAttributes().add(Attributes.MAX_HEALTH, maxHealth).add(Attributes.MOVEMENT_SPEED, 0.25D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so floating at priority 0 takes precedence over the idle goals below.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        // Turns toward players within 6 blocks.
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath();
        // For a type whose path is river_sprite, the clips are "animation.river_sprite.idle" and
        // "animation.river_sprite.walk", so the model's animation file must define those names.
        RawAnimation idle = RawAnimation.begin().thenLoop("animation." + path + ".idle");
        RawAnimation walk = RawAnimation.begin().thenLoop("animation." + path + ".walk");
        // Blends over 5 ticks into walk while moving and idle otherwise, looping whichever was
        // chosen.
        controllers.add(new AnimationController<>(this, "movement", 5, state -> state.setAndContinue(state.isMoving() ? walk : idle)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }
}
