package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Spawner;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's SpawnerBlockEntity, not the class: the entity type a spawner spawns.
 * The stand-in's spawners spawn nothing; they keep the type.
 */
public class SpawnerBlockEntity extends BlockEntity implements Spawner {
    @Nullable
    private EntityType<?> entityType;

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.MOB_SPAWNER, pos, state);
    }

    @Override
    public void setEntityId(EntityType<?> type, RandomSource random) {
        this.entityType = type;
        setChanged();
    }

    @Nullable
    public EntityType<?> getEntityType() {
        return this.entityType;
    }
}
