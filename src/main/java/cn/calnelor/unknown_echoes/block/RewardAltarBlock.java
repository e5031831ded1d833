package cn.calnelor.unknown_echoes.block;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.entity.boss.BossFx;
import cn.calnelor.unknown_echoes.world.MainBossRechallengeData;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The reward altar of the memory pillar courtyard in its plainest form: it gives the Wind Echo to a
 * player who has defeated the Forgotten Colossus, and otherwise summons the colossus again, unless
 * one is still active or the altar is cooling down (see MainBossRechallengeData.trySummon). Its
 * absorb ceremony is also played by the Deep Echoes core altars when they unlock their ability.
 */
public class RewardAltarBlock extends Block {
    public static final MapCodec<RewardAltarBlock> CODEC = simpleCodec(RewardAltarBlock::new);

    public RewardAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return summon(level, pos, player, MainBossRechallengeData.BossKind.FORGOTTEN_COLOSSUS,
                EchoAbilityType.WIND_ECHO, EchoPermission.FORGOTTEN_COLOSSUS_ID);
    }

    /**
     * A main boss altar's use by a player who is not spectating: one who has defeated the altar's
     * boss and lacks its echo absorbs the echo with the ceremony; anyone else (one who holds the
     * echo refights) asks for the boss again.
     */
    public static InteractionResult summon(Level level, BlockPos pos, Player player, MainBossRechallengeData.BossKind kind,
                                           EchoAbilityType echo, ResourceLocation bossId) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer && !serverPlayer.isSpectator()) {
            if (!EchoAbilityManager.hasAbility(serverPlayer, echo) && EchoAbilityManager.hasDefeatedBoss(serverPlayer, bossId)) {
                EchoAbilityManager.unlockAbility(serverPlayer, echo);
                playAbsorbCeremony(level, pos);
            } else {
                MainBossRechallengeData.trySummon(serverPlayer, pos, kind);
            }
        }
        return InteractionResult.CONSUME;
    }

    /**
     * The ceremony of an absorbed echo, seen and heard by the players near the altar: a burst over
     * the altar, two rings closing round it, and the beacon's chime.
     */
    public static void playAbsorbCeremony(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 top = Vec3.atCenterOf(pos).add(0.0D, 0.75D, 0.0D);
        BossFx.impactBurst(serverLevel, top, ParticleTypes.END_ROD);
        BossFx.ring(serverLevel, top, 1.5D, 24, 0.05D, ParticleTypes.ENCHANT);
        BossFx.ring(serverLevel, top.add(0.0D, 0.8D, 0.0D), 0.9D, 16, 0.05D, ParticleTypes.GLOW);
        serverLevel.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.2F, 1.1F);
        serverLevel.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.BLOCKS, 0.9F, 1.3F);
    }
}
