/*
 * When a puzzle core is solved, settle sets the core to the lit state given by the caller, plays
 * an activation sound, removes sealed stone around the core, then refills artifact energy for
 * nearby players. The block change and stone removal happen on whichever side calls it, while
 * particles and energy refill happen only on a server level.
 */
package cn.calnelor.unknown_echoes.block.puzzle;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.config.ServerConfig;
import cn.calnelor.unknown_echoes.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Shared effects applied when a puzzle core is solved.
 */
final class PuzzleSolveEffects {
    /**
     * The stone-clearing box is 21 by 21 blocks, from 4 below the core to 6 above it.
     */
    static final int EFFECT_RADIUS = 10;
    /**
     * Players are refilled inside a sphere of this radius around the core centre.
     */
    private static final double REFILL_RADIUS = 32.0;

    private PuzzleSolveEffects() {
    }

    static void settle(Level level, BlockPos corePos, BlockState litCoreState) {
        level.setBlock(corePos, litCoreState, Block.UPDATE_ALL);
        level.playSound(null, corePos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.5F, 1.2F);
        clearSealedStone(level, corePos);
        refillNearby(level, corePos);
    }

    private static void clearSealedStone(Level level, BlockPos corePos) {
        for (BlockPos pos : BlockPos.betweenClosed(
                corePos.offset(-EFFECT_RADIUS, -4, -EFFECT_RADIUS),
                corePos.offset(EFFECT_RADIUS, 6, EFFECT_RADIUS))) {
            // Each sealed stone block becomes air, with a small particle burst at its centre when
            // on the server.
            if (level.hasChunkAt(pos) && level.getBlockState(pos).is(ModBlocks.SEALED_STONE.get())) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                if (level instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(ParticleTypes.END_ROD,
                            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                            6, 0.3, 0.3, 0.3, 0.02);
                }
            }
        }
    }

    private static void refillNearby(Level level, BlockPos corePos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // The AABB is a cube, so the filter also compares squared distance to the core centre; a
        // player at offset (30,0,30) is inside the cube but about 42.4 blocks away and is skipped.
        // Spectators get nothing, and the amount comes from server config.
        double radiusSqr = REFILL_RADIUS * REFILL_RADIUS;
        for (ServerPlayer nearby : serverLevel.getEntitiesOfClass(ServerPlayer.class,
                new AABB(corePos).inflate(REFILL_RADIUS),
                player -> !player.isSpectator()
                        && player.distanceToSqr(corePos.getX() + 0.5, corePos.getY() + 0.5, corePos.getZ() + 0.5) <= radiusSqr)) {
            ArtifactManager.refillEnergy(nearby, ServerConfig.ENERGY_REFILL_PUZZLE.get());
        }
    }
}
