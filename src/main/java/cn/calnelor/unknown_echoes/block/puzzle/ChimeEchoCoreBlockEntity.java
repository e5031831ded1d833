/*
 * Runs a listen-then-repeat puzzle on top of PuzzleCoreBlockEntity. startDemo clears progress and
 * runes, then serverTick plays the stored sequence one rune at a time, lighting each rune briefly
 * and sounding a chime whose pitch rises with the rune's order. Player input arrives through
 * tryActivate, which refuses it while a demo runs and counts it as an answer only once a full demo
 * has been heard; after that the base class judges it. serverTick must run every server tick to
 * advance both the note beat and the flash timeout, and only the heard flag is saved.
 */
package cn.calnelor.unknown_echoes.block.puzzle;

import cn.calnelor.unknown_echoes.registry.ModBlockEntities;
import cn.calnelor.unknown_echoes.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 共鸣水晶：先清空所有铃铛，再按序列顺序逐个点亮并各播一种音调，玩家随后复述。
 */
public class ChimeEchoCoreBlockEntity extends PuzzleCoreBlockEntity {
    /**
     * Ticks between successive notes; the flash length below is shorter, so each rune goes dark
     * before the next one lights.
     */
    private static final int BEAT_TICKS = 14;
    private static final int FLASH_TICKS = 9;
    private static final int RUNE_RADIUS = 10;

    /**
     * -1 means no demo is running; otherwise it is the index into sequence of the next note to
     * play.
     */
    private int demoIndex = -1;
    /**
     * Counts down to the next beat; serverTick acts on the tick it reaches zero.
     */
    private int demoTimer;
    /** 当前亮着的铃铛位置；区块未加载或已不是铃铛时跳过熄灭。 */
    private BlockPos flashPos;
    /**
     * Ticks left before flashPos is switched off; zero means no flash is pending.
     */
    private int flashTimer;
    /**
     * Set when a demo finishes and written to the save, so answers stay accepted after a reload.
     */
    private boolean demoHeard;

    public ChimeEchoCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHIME_ECHO_CORE.get(), pos, state);
    }

    /** 开始回放谜题序列。 */
    public void startDemo(ServerPlayer player) {
        Level level = this.level;
        if (level == null || level.isClientSide || isDemoPlaying()) {
            return;
        }
        // Resetting progress and runes first means every replay starts the player's attempt over.
        progress = 0;
        setChanged();
        resetRunes(level);
        demoIndex = 0;
        // The first note plays on the seventh following tick, a shorter lead-in than the 14-tick
        // beat between notes.
        demoTimer = 7;
        level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.1F, 0.7F);
        if (player != null) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.chime_echo_core.demo"), true);
        }
    }

    public boolean isDemoPlaying() {
        return demoIndex >= 0;
    }

    @Override
    public void tryActivate(int order, BlockPos runePos, ServerPlayer player) {
        if (isDemoPlaying()) {
            if (player != null) {
                player.displayClientMessage(Component.translatable("message.unknown_echoes.chime_echo_core.listening"), true);
            }
            return;
        }
        if (!demoHeard) {
            // 还没听过演示就拨动——纯提示，不算错。
            if (player != null) {
                player.displayClientMessage(Component.translatable("message.unknown_echoes.chime_echo_core.hint"), true);
            }
            if (level != null) {
                level.playSound(null, runePos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.7F, 0.5F);
            }
            return;
        }
        // Only this path lets an input count toward the sequence.
        super.tryActivate(order, runePos, player);
    }

    /** 立即熄灭闪烁的铃铛（计时结束或存档前调用）。 */
    private void extinguishPendingFlash() {
        Level level = this.level;
        if (flashPos != null && level != null) {
            if (level.hasChunkAt(flashPos)) {
                BlockState flashState = level.getBlockState(flashPos);
                // The light is cleared only if the block is still a lit sequence input, so a
                // replaced block is left alone; the tracked position and timer are reset either
                // way.
                if (isSequenceInput(flashState) && flashState.getValue(SequenceRuneBlock.LIT)) {
                    level.setBlock(flashPos, flashState.setValue(SequenceRuneBlock.LIT, false), Block.UPDATE_ALL);
                }
            }
            flashPos = null;
            flashTimer = 0;
        } else {
            flashPos = null;
            flashTimer = 0;
        }
    }

    public void serverTick(Level level) {
        // The decrement happens only while a flash is pending, so the timer never goes negative;
        // reaching zero on this tick turns the light off.
        if (flashTimer > 0 && --flashTimer == 0) {
            extinguishPendingFlash();
        }
        if (!isDemoPlaying()) {
            return;
        }
        if (--demoTimer > 0) {
            return;
        }
        // After the last note one more beat passes before the demo ends, is marked as heard and
        // plays the closing chime.
        if (demoIndex >= sequence.length) {
            demoIndex = -1;
            demoHeard = true;
            setChanged();
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.6F);
            return;
        }
        // Example with a sequence of length 3: notes sound 7, 21 and 35 ticks after startDemo, and
        // the demo ends at tick 49.
        playNote(level, sequence[demoIndex]);
        demoIndex++;
        demoTimer = BEAT_TICKS;
    }

    private void playNote(Level level, int order) {
        BlockPos runePos = findRuneByOrder(level, order);
        // 音高随序号升高，玩家能凭音高回忆。
        float pitch = 0.55F + 0.14F * order;
        if (runePos != null) {
            BlockState runeState = level.getBlockState(runePos);
            level.setBlock(runePos, runeState.setValue(SequenceRuneBlock.LIT, true), Block.UPDATE_ALL);
            flashPos = runePos;
            flashTimer = FLASH_TICKS;
            level.playSound(null, runePos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.3F, pitch);
            if (level instanceof ServerLevel serverLevel) {
                // With a count of zero the offsets are sent as one particle's motion, and the note
                // particle uses the first as its colour, so order/8.0 colours each rune's note
                // differently.
                serverLevel.sendParticles(ParticleTypes.NOTE,
                        runePos.getX() + 0.5, runePos.getY() + 1.2, runePos.getZ() + 0.5,
                        0, order / 8.0, 0.0, 0.0, 1.0);
            }
        } else {
            // If no rune with that order is found nearby, the note still sounds from the core so
            // the melody stays complete, but nothing lights up.
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, pitch);
        }
    }

    private BlockPos findRuneByOrder(Level level, int order) {
        // Scans a box 21 blocks wide on both horizontal axes, from 4 below to 2 above the core,
        // skipping unloaded chunks; the first match in iteration order wins.
        for (BlockPos pos : BlockPos.betweenClosed(worldPosition.offset(-RUNE_RADIUS, -4, -RUNE_RADIUS), worldPosition.offset(RUNE_RADIUS, 2, RUNE_RADIUS))) {
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.is(ModBlocks.SEQUENCE_RUNE.get()) && state.getValue(SequenceRuneBlock.ORDER) == order) {
                // The iterator reuses one mutable position, so it must be copied before being
                // returned.
                return pos.immutable();
            }
        }
        return null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // 不把闪烁中的点亮状态留在存档里：落盘前先灭灯。
        extinguishPendingFlash();
        // Demo progress and the flash are not written, so a demo cut off by a reload does not
        // resume.
        tag.putBoolean("DemoHeard", demoHeard);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        demoHeard = tag.getBoolean("DemoHeard");
    }
}
