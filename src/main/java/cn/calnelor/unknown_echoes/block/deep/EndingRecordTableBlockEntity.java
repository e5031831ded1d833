/*
 * A block entity that runs a timed three-phase performance: beginRecording stores the current game
 * time as the start, and the ticks elapsed since then choose the writing, sealing or archived
 * phase. The server tick plays a sound and particle burst when each later phase begins, sends
 * orbiting particles every fourth tick, and clears the start once the full length has passed. Each
 * change to the start time is saved and sent to clients in the update tag, so both sides can
 * compute the phase, with partial ticks, from that one stored value.
 */
package cn.calnelor.unknown_echoes.block.deep;

import cn.calnelor.unknown_echoes.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EndingRecordTableBlockEntity extends BlockEntity {
    public static final int WRITING_TICKS = 80;
    public static final int SEALING_TICKS = 60;
    public static final int ARCHIVED_TICKS = 80;
    /**
     * The phases run 80 + 60 + 80 = 220 ticks: ages 0–79 are writing, 80–139 sealing and 140–219
     * archived.
     */
    public static final int TOTAL_TICKS = WRITING_TICKS + SEALING_TICKS + ARCHIVED_TICKS;

    /**
     * Game time when the performance started, or -1 when idle; this is the only state saved and
     * synced.
     */
    private long recordingStartedAt = -1L;

    public EndingRecordTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENDING_RECORD_TABLE.get(), pos, state);
    }

    /**
     * Calling this during a performance moves the start to now, so the animation restarts from
     * writing.
     */
    public void beginRecording(ServerLevel level) {
        recordingStartedAt = level.getGameTime();
        setChangedAndSync();
        level.playSound(null, worldPosition, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.2F, 0.72F);
        level.playSound(null, worldPosition, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0F, 1.15F);
        level.sendParticles(
                ParticleTypes.ENCHANT,
                worldPosition.getX() + 0.5D,
                worldPosition.getY() + 1.05D,
                worldPosition.getZ() + 0.5D,
                54,
                0.75D,
                0.35D,
                0.75D,
                0.08D
        );
    }

    public boolean isRecording() {
        return recordingStartedAt >= 0L && level != null && animationAge(0.0F) < TOTAL_TICKS;
    }

    /**
     * Returns -1 when idle or without a level, and 0 if the clock is behind the stored start.
     * Otherwise it returns elapsed ticks plus the partial tick; for example, start 1000, now 1085
     * and partial 0.5 give 85.5.
     */
    public float animationAge(float partialTick) {
        if (recordingStartedAt < 0L || level == null) {
            return -1.0F;
        }

        long now = level.getGameTime();
        if (now < recordingStartedAt) {
            return 0.0F;
        }

        long age = Math.min(Integer.MAX_VALUE, now - recordingStartedAt);
        return age + partialTick;
    }

    public PerformanceStage getStage(float partialTick) {
        return stageForAge(animationAge(partialTick));
    }

    /**
     * Boundaries are checked from the low end: 79.9 is writing, 80 sealing, 219.5 archived and 220
     * idle. The -1 idle value also maps to IDLE.
     */
    private static PerformanceStage stageForAge(float age) {
        if (age < 0.0F || age >= TOTAL_TICKS) {
            return PerformanceStage.IDLE;
        }
        if (age < WRITING_TICKS) {
            return PerformanceStage.WRITING;
        }
        if (age < WRITING_TICKS + SEALING_TICKS) {
            return PerformanceStage.SEALING;
        }
        return PerformanceStage.ARCHIVED;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EndingRecordTableBlockEntity table) {
        // Client levels and idle tables do nothing here.
        if (!(level instanceof ServerLevel serverLevel) || table.recordingStartedAt < 0L) {
            return;
        }

        long now = level.getGameTime();
        // If the stored start is ahead of the world clock, it is pulled back to now, so the age
        // starts at 0 instead of being negative.
        if (now < table.recordingStartedAt) {
            table.recordingStartedAt = now;
            table.setChangedAndSync();
        }

        int age = (int) Math.min(Integer.MAX_VALUE, now - table.recordingStartedAt);
        // Clearing the start ends the performance, and the sync tells clients to stop animating.
        if (age >= TOTAL_TICKS) {
            table.recordingStartedAt = -1L;
            table.setChangedAndSync();
            return;
        }

        // The bursts fire only on the tick whose age equals a phase boundary, 80 for sealing and
        // 140 for archived.
        if (age == WRITING_TICKS) {
            serverLevel.playSound(null, pos, SoundEvents.VAULT_CLOSE_SHUTTER, SoundSource.BLOCKS, 1.35F, 0.82F);
            serverLevel.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 0.62F);
            serverLevel.sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    pos.getX() + 0.5D,
                    pos.getY() + 1.30D,
                    pos.getZ() + 0.5D,
                    64,
                    0.85D,
                    0.70D,
                    0.85D,
                    0.08D
            );
        } else if (age == WRITING_TICKS + SEALING_TICKS) {
            serverLevel.playSound(null, pos, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 1.5F, 0.72F);
            serverLevel.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.2F, 1.18F);
            serverLevel.sendParticles(
                    ParticleTypes.END_ROD,
                    pos.getX() + 0.5D,
                    pos.getY() + 1.65D,
                    pos.getZ() + 0.5D,
                    84,
                    1.05D,
                    1.00D,
                    1.05D,
                    0.10D
            );
        }

        // The mask keeps ages 0, 4, 8 and so on, so the stage particles are sent every fourth
        // tick.
        if ((age & 3) == 0) {
            emitStageParticles(serverLevel, pos, stageForAge(age), age);
        }
    }

    private static void emitStageParticles(ServerLevel level, BlockPos pos, PerformanceStage stage, int age) {
        // The particle moves round the block centre by 0.19 radians per tick, on a circle of
        // radius 0.72, or 1.05 while archived.
        double angle = age * 0.19D;
        double radius = stage == PerformanceStage.ARCHIVED ? 1.05D : 0.72D;
        double x = pos.getX() + 0.5D + Math.cos(angle) * radius;
        double z = pos.getZ() + 0.5D + Math.sin(angle) * radius;
        double y = pos.getY() + switch (stage) {
            // Writing particles rise 0.025 per tick and wrap every 24 ticks; at age 20 the height
            // is 1.05 + 0.5 = 1.55 above the block.
            case WRITING -> 1.05D + (age % 24) * 0.025D;
            case SEALING -> 1.20D + Math.sin(angle * 2.0D) * 0.22D;
            case ARCHIVED -> 1.55D + Math.sin(angle) * 0.35D;
            default -> 1.00D;
        };

        SimpleParticleType particle = switch (stage) {
            case WRITING -> ParticleTypes.ENCHANT;
            case SEALING -> ParticleTypes.ELECTRIC_SPARK;
            case ARCHIVED -> ParticleTypes.END_ROD;
            default -> ParticleTypes.GLOW;
        };
        // Archived sends three particles per call; the other stages send two.
        level.sendParticles(particle, x, y, z, stage == PerformanceStage.ARCHIVED ? 3 : 2, 0.06D, 0.08D, 0.06D, 0.015D);
    }

    private void setChangedAndSync() {
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            BlockState state = getBlockState();
            // Resends the block to clients without neighbour updates, which triggers the update
            // tag below.
            serverLevel.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An idle table writes no key, and loadAdditional reads that absence as idle.
        if (recordingStartedAt >= 0L) {
            tag.putLong("RecordingStartedAt", recordingStartedAt);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing long key resets to idle, which matters on clients: when the
        // server clears the recording, the sync tag omits the key and this line stops the client
        // animation.
        recordingStartedAt = tag.contains("RecordingStartedAt", Tag.TAG_LONG) ? tag.getLong("RecordingStartedAt") : -1L;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the getUpdateTag output below.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // This is the full saved data without metadata, so the client receives either the start
        // time or its absence.
        return saveWithoutMetadata(registries);
    }

    public enum PerformanceStage {
        IDLE,
        WRITING,
        SEALING,
        ARCHIVED
    }
}
