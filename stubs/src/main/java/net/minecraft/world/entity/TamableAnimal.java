package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's TamableAnimal, not the class: an animal a player can own. The owner is
 * found by its UUID among the entities of the animal's level.
 */
public abstract class TamableAnimal extends Animal {
    @Nullable
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** Whether a player tamed the animal: it has an owner. */
    public boolean isTame() {
        return this.ownerUUID != null;
    }

    @Nullable
    public LivingEntity getOwner() {
        return this.ownerUUID == null ? null : level().getEntity(this.ownerUUID) instanceof LivingEntity owner ? owner : null;
    }
}
