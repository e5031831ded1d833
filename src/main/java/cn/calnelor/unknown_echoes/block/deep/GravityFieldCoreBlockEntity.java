/*
 * Runs a timed gravity field around the core block. activate() starts a 240-tick run, and
 * serverTick then counts it down. Every 60 ticks it flips the block's INVERTED state, which
 * switches the vertical push between lifting and pulling down. On even game ticks it changes the
 * vertical velocity of eligible entities inside a radius-8 cylinder. The block's ACTIVE and
 * INVERTED properties are what decide whether the field runs and in which direction, while the two
 * counters only time the run. The counters are saved with the block so a run survives reloading.
 */
package cn.calnelor.unknown_echoes.block.deep;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.entity.boss.BossFx;
import cn.calnelor.unknown_echoes.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GravityFieldCoreBlockEntity extends BlockEntity {
    /**
     * With 240 active ticks and a flip every 60, a run starts lifting, turns to pulling down when
     * 180 ticks remain, lifts at 120, pulls at 60, and flips once more on its last tick just
     * before it shuts off.
     */
    private static final int ACTIVE_TICKS = 240;
    private static final int PHASE_TICKS = 60;
    private static final double FIELD_RADIUS = 8.0D;
    private static final double FIELD_HEIGHT = 6.0D;
    private static final double FULL_ACCELERATION = 0.19D;
    private static final double ATTUNED_ACCELERATION = 0.17D;
    /**
     * remainingTicks counts down to shutdown, and phaseTicks counts up from 0 toward the next
     * direction flip.
     */
    private int remainingTicks;
    private int phaseTicks;

    public GravityFieldCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GRAVITY_FIELD_CORE.get(), pos, state);
    }

    /**
     * Does nothing until the block entity has a level. Each call restarts the full run and always
     * begins in the lifting (inverted) direction.
     */
    public void activate() {
        if (level == null) {
            return;
        }
        remainingTicks = ACTIVE_TICKS;
        phaseTicks = 0;
        level.setBlock(
                worldPosition,
                getBlockState()
                        .setValue(GravityFieldCoreBlock.ACTIVE, true)
                        .setValue(GravityFieldCoreBlock.INVERTED, true),
                Block.UPDATE_ALL
        );
        level.playSound(null, worldPosition, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 1.0F, 0.75F);
        setChanged();
    }

    /**
     * Clears both counters and drops both block properties, so the next tick leaves the field
     * idle.
     */
    public void deactivate() {
        if (level == null) {
            return;
        }
        remainingTicks = 0;
        phaseTicks = 0;
        level.setBlock(
                worldPosition,
                getBlockState()
                        .setValue(GravityFieldCoreBlock.ACTIVE, false)
                        .setValue(GravityFieldCoreBlock.INVERTED, false),
                Block.UPDATE_ALL
        );
        level.playSound(null, worldPosition, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.BLOCKS, 0.8F, 1.15F);
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, GravityFieldCoreBlockEntity core) {
        // When the ACTIVE property is off, for example because something else changed the block,
        // stale counters are zeroed and the field stays off.
        if (!state.getValue(GravityFieldCoreBlock.ACTIVE)) {
            if (core.remainingTicks > 0 || core.phaseTicks > 0) {
                core.remainingTicks = 0;
                core.phaseTicks = 0;
                core.setChanged();
            }
            return;
        }
        // Covers a block that is marked active but has no time left, such as one loaded with a
        // saved count of 0; it is shut off instead of running.
        if (core.remainingTicks <= 0) {
            if (state.getValue(GravityFieldCoreBlock.ACTIVE)) {
                core.deactivate();
            }
            return;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        core.remainingTicks--;
        core.phaseTicks++;
        // Flips direction once every PHASE_TICKS ticks and restarts the phase count from 0.
        if (core.phaseTicks >= PHASE_TICKS) {
            core.phaseTicks = 0;
            level.setBlock(pos, state.setValue(GravityFieldCoreBlock.INVERTED, !state.getValue(GravityFieldCoreBlock.INVERTED)), Block.UPDATE_ALL);
            // The state parameter still holds the value from before the flip. It is reloaded so
            // the sound pitch, the ring particles and the push direction below all use the new
            // direction.
            state = level.getBlockState(pos);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.85F, state.getValue(GravityFieldCoreBlock.INVERTED) ? 1.35F : 0.65F);
        }
        // This check comes after the flip, so the last tick flips and then deactivates, and no
        // push happens on that tick.
        if (core.remainingTicks == 0) {
            core.deactivate();
            return;
        }
        // Once per 20 ticks of the countdown it saves progress, draws the ring at the field edge
        // and calls the anchor guidance.
        if (core.remainingTicks % 20 == 0) {
            core.setChanged();
            Vec3 center = Vec3.atCenterOf(pos);
            BossFx.ring(serverLevel, center, FIELD_RADIUS, 24, 0.12D,
                    state.getValue(GravityFieldCoreBlock.INVERTED) ? ParticleTypes.END_ROD : ParticleTypes.REVERSE_PORTAL);
            GravityFieldCoreBlock.emitAnchorGuidance(serverLevel, pos);
        }

        // The field only pushes entities on even game ticks.
        long gameTime = level.getGameTime();
        if ((gameTime & 1L) != 0L) {
            return;
        }

        boolean inverted = state.getValue(GravityFieldCoreBlock.INVERTED);
        AABB field = fieldBounds(pos);
        // The box is 16 blocks wide and runs from 2 below the core to 6 above it. The filter then
        // cuts it to a circle of radius 8 around the block centre, and keeps only living entities,
        // items, experience orbs and projectiles that are alive and affected by gravity.
        List<Entity> entities = serverLevel.getEntitiesOfClass(
                Entity.class,
                field,
                entity -> entity.isAlive()
                        && !entity.isNoGravity()
                        && horizontalDistanceSqr(entity, pos) <= FIELD_RADIUS * FIELD_RADIUS
                        && (entity instanceof LivingEntity
                        || entity instanceof ItemEntity
                        || entity instanceof ExperienceOrb
                        || entity instanceof Projectile)
        );
        for (Entity entity : entities) {
            // Spectators and flying players are left out of the push.
            if (entity instanceof ServerPlayer player && (player.isSpectator() || player.getAbilities().flying)) {
                continue;
            }
            boolean attuned = entity instanceof ServerPlayer player
                    && EchoAbilityManager.hasAbility(player, EchoAbilityType.GRAVITY_ECHO);
            // Players with the gravity echo ability get the weaker 0.17 push instead of 0.19.
            // Lifting adds the push but caps vertical speed at 0.38, and pulling subtracts it down
            // to no less than -0.55. For example, a falling motion of -0.5 becomes -0.31 when
            // lifting and -0.55 when pulling.
            double acceleration = attuned ? ATTUNED_ACCELERATION : FULL_ACCELERATION;
            Vec3 motion = entity.getDeltaMovement();
            double nextY = inverted
                    ? Math.min(0.38D, motion.y + acceleration)
                    : Math.max(-0.55D, motion.y - acceleration);
            entity.setDeltaMovement(motion.x, nextY, motion.z);
            entity.hasImpulse = true;
            // Fall distance is cleared while lifting, and for attuned players in either direction,
            // so landing after the push deals no fall damage.
            if (entity instanceof LivingEntity living && (inverted || attuned)) {
                living.fallDistance = 0.0F;
            }
            if (entity instanceof ServerPlayer player) {
                // Marks the player so the server sends the new velocity to their client, because
                // the client controls player movement.
                player.hurtMarked = true;
            }
        }

        // Pushes only happen on even ticks, so this fires every 4th tick. The height steps through
        // offsets 0, 0.8, 1.6, 2.4 and 3.2 above the block top as the game time modulo 20 cycles.
        if (Math.floorMod(gameTime, 4L) == 0L) {
            double y = pos.getY() + 1.0D + (Math.floorMod(gameTime, 20L) * 0.2D);
            serverLevel.sendParticles(
                    inverted ? ParticleTypes.REVERSE_PORTAL : ParticleTypes.PORTAL,
                    pos.getX() + 0.5D,
                    y,
                    pos.getZ() + 0.5D,
                    8,
                    1.6D,
                    1.1D,
                    1.6D,
                    0.04D
            );
        }
    }

    private static double horizontalDistanceSqr(Entity entity, BlockPos pos) {
        double dx = entity.getX() - (pos.getX() + 0.5D);
        double dz = entity.getZ() - (pos.getZ() + 0.5D);
        return dx * dx + dz * dz;
    }

    private static AABB fieldBounds(BlockPos pos) {
        return new AABB(
                pos.getX() + 0.5D - FIELD_RADIUS,
                pos.getY() - 2.0D,
                pos.getZ() + 0.5D - FIELD_RADIUS,
                pos.getX() + 0.5D + FIELD_RADIUS,
                pos.getY() + FIELD_HEIGHT,
                pos.getZ() + 0.5D + FIELD_RADIUS
        );
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("RemainingTicks", remainingTicks);
        tag.putInt("PhaseTicks", phaseTicks);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Loaded values are clamped to the ranges the tick logic expects, which keeps a corrupt or
        // oversized tag from producing an overlong run or a missed flip.
        remainingTicks = Math.max(0, Math.min(ACTIVE_TICKS, tag.getInt("RemainingTicks")));
        phaseTicks = Math.max(0, Math.min(PHASE_TICKS - 1, tag.getInt("PhaseTicks")));
    }
}
