package cn.calnelor.unknown_echoes.entity.projection;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * An echo projection: a stand-in body that resonance plates answer to, opening the doors around
 * them while it stands on one. The echo projector makes it; it leaves by itself after
 * LIFETIME_TICKS, or when its player projects another.
 */
public class EchoProjectionEntity extends Entity {
    /** How long a projection stands: 30 seconds, a value picked here (nothing in the mod gives one). */
    public static final int LIFETIME_TICKS = 600;

    public EchoProjectionEntity(EntityType<? extends EchoProjectionEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && this.tickCount >= LIFETIME_TICKS) {
            discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
