package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's DamageSource, not the class: what caused a hit: its damage type, the
 * entity that dealt it directly (an arrow, or the attacker itself) and the entity responsible.
 */
public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    /** The entity responsible for the hit (the shooter of an arrow), or null. */
    @Nullable
    public Entity getEntity() {
        return this.causingEntity;
    }

    /** The entity that struck (the arrow itself), or null. */
    @Nullable
    public Entity getDirectEntity() {
        return this.directEntity;
    }

    public boolean is(TagKey<DamageType> tag) {
        return this.type.is(tag);
    }

    @Override
    public String toString() {
        return "DamageSource(" + this.type.value().msgId() + ")";
    }
}
