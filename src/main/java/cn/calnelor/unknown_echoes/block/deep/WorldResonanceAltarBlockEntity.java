/*
 * Runs a boss-fight transaction for one altar, moving through IDLE, STARTING, ACTIVE, SETTLING and
 * COOLDOWN and back to IDLE. While IDLE, resonateNext fills a bitmask one ability at a time. Once
 * the mask is full, beginStarting opens a timed ritual that tickRitual animates and that ends in
 * WorldResonanceAltarBlock.completeSummon with a chosen leader. A boss is then reserved, promoted
 * to ACTIVE by markActive or adoptBoss, and later moved on by onBossSettled and reconcile. Most
 * public entry points call reconcile first so stale or stalled states are recovered before they
 * act, and serverTick calls it every 20 ticks. All transaction fields are saved to NBT and sent to
 * clients as the full update tag.
 */
package cn.calnelor.unknown_echoes.block.deep;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.config.ServerConfig;
import cn.calnelor.unknown_echoes.entity.boss.WorldEcho;
import cn.calnelor.unknown_echoes.registry.ModBlockEntities;
import cn.calnelor.unknown_echoes.world.LoadedAreaCheck;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WorldResonanceAltarBlockEntity extends BlockEntity {
    /**
     * Horizontal half-extent, in blocks, of the boss search box and of the chunk-loaded check that
     * pauses the missing-boss timer.
     */
    private static final int BOSS_RANGE_H = 48;
    /**
     * Vertical half-extent shared by the boss search box and by the player range cylinder.
     */
    private static final int BOSS_RANGE_V = 40;
    /**
     * An ACTIVE altar with no live boss resets to IDLE once this many ticks have passed since the
     * loss was first noticed. Because reconcile runs every 20 ticks, that is the fifth check after
     * the first miss.
     */
    private static final long MISSING_BOSS_GRACE_TICKS = 100L;
    /**
     * SETTLING lasts at least this long before reconcile moves the altar to COOLDOWN.
     */
    private static final long SETTLING_TICKS = 80L;
    /**
     * Ticks after each resonance during which resonateNext refuses another one.
     */
    private static final long RESONANCE_LOCK_TICKS = 14L;
    /**
     * One bit per ability ordinal. For example, five ability types give (1 << 5) - 1 = 31, binary
     * 11111.
     */
    private static final int ALL_RESONANCES = (1 << EchoAbilityType.values().length) - 1;
    /**
     * Heights relative to the altar that findSafeExit tries for each column, closest first,
     * alternating up and down.
     */
    private static final int[] SAFE_EXIT_Y_OFFSETS = {0, 1, -1, 2, -2, 3, -3};

    /**
     * Indexed by resonator, pylon and spiral-arm index. Only five entries exist, so any index of 5
     * or more throws.
     */
    private static final List<ParticleOptions> RITUAL_PARTICLES = List.of(
            ParticleTypes.CLOUD,
            ParticleTypes.SPLASH,
            ParticleTypes.ENCHANT,
            ParticleTypes.PORTAL,
            ParticleTypes.REVERSE_PORTAL
    );

    // Resonator offsets relative to the altar block, indexed by ability ordinal.
    private static final List<Vec3> LOCAL_RESONATORS = List.of(
            new Vec3(0.50, 1.12, -0.19),
            new Vec3(1.25, 1.12, 0.31),
            new Vec3(1.06, 1.12, 1.12),
            new Vec3(-0.06, 1.12, 1.12),
            new Vec3(-0.25, 1.12, 0.31)
    );

    /**
     * Together with worldPosition, this is the binding that WorldEcho.matchesAltar and bindToAltar
     * are checked against. A fresh altar gets a random id, and loadAdditional replaces it with the
     * saved one.
     */
    private UUID arenaId = UUID.randomUUID();
    private TransactionState state = TransactionState.IDLE;
    /**
     * Null until a boss is reserved or adopted. It is cleared again by resetToIdle, by the
     * SETTLING-to-COOLDOWN step and by a rejected binding in findLinkedBoss.
     */
    @Nullable
    private UUID bossUuid;
    /**
     * Player who began the ritual. findQualifiedRitualLeader tries this player first, and in admin
     * test mode only this player.
     */
    @Nullable
    private UUID summonerUuid;
    /**
     * Lets the summoner qualify for the ritual without EchoPermission. It is cleared on every
     * abort and every reset.
     */
    private boolean adminTestMode;
    /**
     * Absolute game time at which COOLDOWN ends. resetToIdle sets it back to 0.
     */
    private long cooldownUntil;
    /**
     * Ritual age, the STARTING timeout and the SETTLING timeout are all measured from this value.
     * resonateNext also updates it.
     */
    private long stateChangedAt;
    /**
     * A value of -1 means the missing-boss timer is not running. It is not saved, so the grace
     * period restarts after a load.
     */
    private long missingBossSince = -1L;
    private int resonanceMask;
    /**
     * -1 means no resonance has happened yet. loadAdditional also forces out-of-range saved values
     * back to -1.
     */
    private int lastResonanceIndex = -1;
    /**
     * -1 disables the resonance lock.
     */
    private long lastResonanceAt = -1L;

    /**
     * Created lazily and never saved. Its viewers are dropped when the ritual ends, on reset and
     * when the block entity is removed.
     */
    @Nullable
    private ServerBossEvent ritualEvent;

    // Cached pylon tops, rebuilt when the facing or arena size changes.
    @Nullable private List<Vec3> cachedPylonTops;
    /**
     * Null together with cachedPylonTops until the first build.
     */
    @Nullable private Direction cachedPylonFacing;
    private boolean cachedPylonGrand;

    public WorldResonanceAltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WORLD_RESONANCE_ALTAR.get(), pos, state);
    }

    public UUID getArenaId() {
        return arenaId;
    }

    /**
     * Only the ritual phase counts. An ACTIVE fight, settling or cooldown returns false.
     */
    public boolean isRitualInProgress() {
        return state == TransactionState.STARTING;
    }

    public boolean isAdminTestMode() {
        return adminTestMode;
    }

    /**
     * Exact equality works because loadAdditional masks stored values down to ALL_RESONANCES, so
     * unknown high bits never stay in the mask.
     */
    public boolean isFullyResonant() {
        return resonanceMask == ALL_RESONANCES;
    }

    public boolean hasResonance(EchoAbilityType ability) {
        return (resonanceMask & bit(ability)) != 0;
    }

    /**
     * Throws for any ordinal with no matching entry in LOCAL_RESONATORS.
     */
    public static Vec3 localResonatorOffset(EchoAbilityType ability) {
        return LOCAL_RESONATORS.get(ability.ordinal());
    }

    public int getResonanceCount() {
        return Integer.bitCount(resonanceMask);
    }

    public int getLastResonanceIndex() {
        return lastResonanceIndex;
    }

    public long getLastResonanceAt() {
        return lastResonanceAt;
    }

    public long getStateChangedAt() {
        return stateChangedAt;
    }

    /**
     * For example, with lastResonanceAt at 1000, ticks 1000 to 1013 are locked and 1014 is free. A
     * gameTime earlier than the last resonance, as after a clock reset, counts as unlocked.
     */
    public boolean isResonanceLocked(long gameTime) {
        return lastResonanceAt >= 0L && gameTime >= lastResonanceAt && gameTime - lastResonanceAt < RESONANCE_LOCK_TICKS;
    }

    /**
     * Adds the lowest-ordinal missing resonance and returns its ability. Returns null when the
     * altar is not IDLE, is already full, or is still inside the resonance lock.
     */
    @Nullable
    public EchoAbilityType resonateNext(ServerLevel level) {
        // Runs first so an expired cooldown or a stale fight has already returned the altar to
        // IDLE before the state check.
        reconcile(level);
        long now = level.getGameTime();
        if (state != TransactionState.IDLE || isFullyResonant() || isResonanceLocked(now)) {
            return null;
        }
        for (EchoAbilityType ability : EchoAbilityType.values()) {
            if (hasResonance(ability)) {
                continue;
            }
            int index = ability.ordinal();
            resonanceMask |= bit(ability);
            lastResonanceIndex = index;
            lastResonanceAt = now;
            stateChangedAt = now;
            // Sync before the effects so clients get the new mask and timestamps in the same tick.
            setChangedAndSync();
            playResonanceFeedback(level, index);
            return ability;
        }
        return null;
    }

    /**
     * Whether the altar's block state marks a grand arena.
     */
    public boolean isGrandArena() {
        return isGrandArena(getBlockState());
    }

    /**
     * Pylon-top positions for the ritual particle beams, cached per facing and arena size.
     */
    public List<Vec3> resonancePylonTops() {
        BlockState state = getBlockState();
        Direction facing = facing(state);
        boolean grand = isGrandArena(state);
        // Rebuilt when nothing is cached yet or when either cache key differs from the current
        // block state. Otherwise the same unmodifiable list is returned.
        if (cachedPylonTops == null || cachedPylonFacing != facing || cachedPylonGrand != grand) {
            int topOffset = WorldResonanceLayout.pylonTopOffset(grand);
            cachedPylonTops = WorldResonanceLayout.pylonPositions(worldPosition, facing, grand).stream()
                    .map(pos -> Vec3.atCenterOf(pos.above(topOffset)))
                    .toList();
            cachedPylonFacing = facing;
            cachedPylonGrand = grand;
        }
        return cachedPylonTops;
    }

    private Direction facing() {
        return facing(getBlockState());
    }

    /**
     * Falls back to NORTH when the block state lacks the FACING property.
     */
    private static Direction facing(BlockState state) {
        return state.hasProperty(WorldResonanceAltarBlock.FACING)
                ? state.getValue(WorldResonanceAltarBlock.FACING)
                : Direction.NORTH;
    }

    /**
     * False when the block state lacks the GRAND property.
     */
    private static boolean isGrandArena(BlockState state) {
        return state.hasProperty(WorldResonanceAltarBlock.GRAND)
                && state.getValue(WorldResonanceAltarBlock.GRAND);
    }

    /**
     * Requires IDLE and a full mask. Clearing bossUuid here is what allows exactly one later
     * reserveStartingBoss call to succeed.
     */
    public boolean beginStarting(ServerLevel level, UUID summoner) {
        reconcile(level);
        if (state != TransactionState.IDLE || !isFullyResonant()) {
            return false;
        }
        state = TransactionState.STARTING;
        bossUuid = null;
        summonerUuid = summoner;
        stateChangedAt = level.getGameTime();
        missingBossSince = -1L;
        setChangedAndSync();
        playRitualOpening(level);
        // Age 0 makes updateRitualBossBar add nearby qualified players straight away.
        updateRitualBossBar(level, 0);
        return true;
    }

    /**
     * Fills the mask, plays every resonator's feedback and then goes through the normal
     * beginStarting path. If that path refuses, the admin flag and the mask are rolled back.
     */
    public boolean beginAdminTestStarting(ServerLevel level, UUID summoner) {
        reconcile(level);
        if (state != TransactionState.IDLE) {
            return false;
        }
        resonanceMask = ALL_RESONANCES;
        lastResonanceIndex = EchoAbilityType.values().length - 1;
        lastResonanceAt = level.getGameTime();
        adminTestMode = true;
        for (int index = 0; index < EchoAbilityType.values().length; index++) {
            playResonanceFeedback(level, index);
        }
        if (beginStarting(level, summoner)) {
            return true;
        }
        adminTestMode = false;
        resetResonances();
        setChangedAndSync();
        return false;
    }

    /**
     * Returns true again for the same boss when the altar is already ACTIVE for it. Otherwise it
     * only promotes STARTING with a reserved boss whose UUID and binding both match. Always
     * returns false off the server.
     */
    public boolean markActive(WorldEcho boss) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (state == TransactionState.ACTIVE
                && bossUuid != null
                && bossUuid.equals(boss.getUUID())
                && boss.matchesAltar(arenaId, worldPosition)) {
            return true;
        }
        if (state != TransactionState.STARTING) {
            return false;
        }
        if (bossUuid == null || !bossUuid.equals(boss.getUUID()) || !boss.matchesAltar(arenaId, worldPosition)) {
            return false;
        }
        state = TransactionState.ACTIVE;
        stateChangedAt = serverLevel.getGameTime();
        missingBossSince = -1L;
        // The fight has begun, so ritual viewers lose the ritual bar.
        clearRitualBossBar();
        setChangedAndSync();
        return true;
    }

    /**
     * Succeeds at most once per STARTING phase, and only if the boss accepts the binding. The
     * state stays STARTING until markActive or an adoption promotes it.
     */
    public boolean reserveStartingBoss(WorldEcho boss) {
        if (state != TransactionState.STARTING || bossUuid != null || !boss.bindToAltar(arenaId, worldPosition)) {
            return false;
        }
        bossUuid = boss.getUUID();
        setChangedAndSync();
        return true;
    }

    /**
     * A STARTING altar adopts the matching reserved boss, which promotes it to ACTIVE. An ACTIVE
     * altar just confirms it, and any other state returns false.
     */
    public boolean registerLoadedBoss(WorldEcho boss) {
        if (!(level instanceof ServerLevel serverLevel) || !boss.matchesAltar(arenaId, worldPosition)) {
            return false;
        }
        if (bossUuid == null || !bossUuid.equals(boss.getUUID())) {
            return false;
        }
        if (state == TransactionState.STARTING) {
            adoptBoss(serverLevel, boss);
            return true;
        }
        return state == TransactionState.ACTIVE;
    }

    /**
     * Has no effect once a boss is reserved; abortSummon handles that case. Resonances are
     * cleared, so players must resonate again. Without a level, stateChangedAt is left as it was.
     */
    public void abortStarting() {
        if (state != TransactionState.STARTING || bossUuid != null) {
            return;
        }
        state = TransactionState.IDLE;
        bossUuid = null;
        summonerUuid = null;
        adminTestMode = false;
        missingBossSince = -1L;
        stateChangedAt = level == null ? stateChangedAt : level.getGameTime();
        resetResonances();
        clearRitualBossBar();
        setChangedAndSync();
    }

    /**
     * Ignores UUIDs other than the recorded boss and ignores states other than STARTING and
     * ACTIVE. In those cases the full reset, resonances included, goes through resetToIdle.
     */
    public void abortSummon(UUID failedBossUuid) {
        if (failedBossUuid == null
                || bossUuid == null
                || !failedBossUuid.equals(bossUuid)
                || (state != TransactionState.STARTING && state != TransactionState.ACTIVE)) {
            return;
        }
        long now = level == null ? stateChangedAt : level.getGameTime();
        resetToIdle(now);
    }

    @Nullable
    public WorldEcho findActiveBoss(ServerLevel level) {
        // The reconcile may adopt a boss, discard extra bosses or reset the altar. The lookup that
        // follows therefore skips adoption and does a single direct lookup.
        reconcile(level);
        return findLinkedBoss(level, false);
    }

    public void onBossSettled(UUID settledArenaId, UUID settledBossUuid) {
        // Only an ACTIVE altar holding this exact arena and boss moves on. The SETTLING timeout
        // then counts from the stateChangedAt set here.
        if (!(level instanceof ServerLevel serverLevel) || !ownsActiveBoss(settledArenaId, settledBossUuid)) {
            return;
        }
        state = TransactionState.SETTLING;
        stateChangedAt = serverLevel.getGameTime();
        missingBossSince = -1L;
        setChangedAndSync();
    }

    public boolean ownsActiveBoss(UUID activeArenaId, UUID activeBossUuid) {
        return state == TransactionState.ACTIVE
                && arenaId.equals(activeArenaId)
                && bossUuid != null
                && bossUuid.equals(activeBossUuid);
    }

    /**
     * STARTING runs every tick. In ACTIVE the boss is looked up every 5 ticks, with adoption only
     * on ticks divisible by 20, and reconcile runs every 20 ticks. SETTLING and COOLDOWN therefore
     * only advance through reconcile, up to 19 ticks late. For example, at tick 40 the lookup
     * adopts and reconcile reuses its result, while at tick 45 only the boundary is checked.
     */
    public static void serverTick(
            Level level,
            BlockPos pos,
            BlockState state,
            WorldResonanceAltarBlockEntity altar
    ) {
        if (!(level instanceof ServerLevel serverLevel) || altar.state == TransactionState.IDLE) {
            return;
        }
        if (altar.state == TransactionState.STARTING) {
            altar.tickRitual(serverLevel);
            return;
        }
        long now = level.getGameTime();
        // Arena boundary every 5 ticks; boss adoption and reconciliation once per second.
        WorldEcho checkedBoss = null;
        boolean checkedActiveBoss = false;
        if (altar.state == TransactionState.ACTIVE && now % 5L == 0L) {
            checkedActiveBoss = true;
            // Without adoption, a boss whose binding does not match yields null here rather than
            // clearing bossUuid.
            checkedBoss = altar.findLinkedBoss(serverLevel, now % 20L == 0L);
            if (checkedBoss != null) {
                altar.enforceArenaBoundary(serverLevel, checkedBoss);
            }
        }
        if (now % 20L == 0L) {
            if (checkedActiveBoss) {
                // Reusing the boss found this tick avoids a second area scan with discards. A null
                // boss starts or advances the missing-boss timer.
                altar.reconcile(serverLevel, checkedBoss);
            } else {
                altar.reconcile(serverLevel);
            }
        }
    }

    private void playRitualOpening(ServerLevel level) {
        Vec3 core = Vec3.atCenterOf(worldPosition).add(0.0, 2.0, 0.0);
        level.sendParticles(ParticleTypes.FLASH, core.x, core.y, core.z, 2, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.END_ROD, core.x, core.y, core.z,
                90, 1.8, 1.4, 1.8, 0.16);
        level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE,
                SoundSource.BLOCKS, 2.4F, 0.55F);
    }

    /**
     * The index must be below five, because both lists are indexed by it. Pitch rises 0.12 per
     * index, for example 0.72 at index 0 and 1.20 at index 4.
     */
    private void playResonanceFeedback(ServerLevel level, int index) {
        Vec3 local = LOCAL_RESONATORS.get(index);
        double x = worldPosition.getX() + local.x;
        double y = worldPosition.getY() + local.y;
        double z = worldPosition.getZ() + local.z;
        ParticleOptions particle = RITUAL_PARTICLES.get(index);
        level.sendParticles(particle, x, y, z, 42, 0.22, 0.42, 0.22, 0.045);
        level.sendParticles(ParticleTypes.END_ROD, x, y + 0.18, z,
                18, 0.12, 0.28, 0.12, 0.025);
        // Index 4 and any higher index share the default sound.
        SoundEvent sound = switch (index) {
            case 0 -> SoundEvents.AMETHYST_BLOCK_CHIME;
            case 1 -> SoundEvents.CONDUIT_ACTIVATE;
            case 2 -> SoundEvents.AMETHYST_BLOCK_RESONATE;
            case 3 -> SoundEvents.RESPAWN_ANCHOR_CHARGE;
            default -> SoundEvents.END_PORTAL_FRAME_FILL;
        };
        float pitch = 0.72F + index * 0.12F;
        level.playSound(null, worldPosition, sound, SoundSource.BLOCKS, 1.7F, pitch);
    }

    /**
     * STARTING never reaches reconcile from serverTick, so this method handles its own end. A
     * clock that moved backwards pulls stateChangedAt forward so age never goes negative, and age
     * is capped at Integer.MAX_VALUE. The exact-age sound cues fire once each, because this runs
     * every tick.
     */
    private void tickRitual(ServerLevel level) {
        long now = level.getGameTime();
        if (now < stateChangedAt) {
            stateChangedAt = now;
            setChangedAndSync();
        }
        int age = (int) Math.min(Integer.MAX_VALUE, now - stateChangedAt);
        updateRitualBossBar(level, age);
        renderRitual(level, age);
        if (age == 45) {
            level.playSound(null, worldPosition, SoundEvents.CONDUIT_ACTIVATE,
                    SoundSource.BLOCKS, 2.5F, 0.72F);
        } else if (age == 105) {
            level.playSound(null, worldPosition, SoundEvents.RESPAWN_ANCHOR_CHARGE,
                    SoundSource.BLOCKS, 2.8F, 0.48F);
        } else if (age == 150) {
            Vec3 core = Vec3.atCenterOf(worldPosition).add(0.0, 7.0, 0.0);
            level.sendParticles(ParticleTypes.FLASH, core.x, core.y, core.z,
                    3, 0.0, 0.0, 0.0, 0.0);
            level.playSound(null, worldPosition, SoundEvents.WARDEN_SONIC_CHARGE,
                    SoundSource.HOSTILE, 3.0F, 0.7F);
        }

        // Before RITUAL_DURATION_TICKS only visuals and the bar run.
        if (age < WorldResonanceLayout.RITUAL_DURATION_TICKS) {
            return;
        }
        // Once a boss is reserved, the ritual waits for it to load and adopts it. If none is found
        // 280 ticks after the ritual began, the whole transaction resets.
        if (bossUuid != null) {
            WorldEcho reservedBoss = findLinkedBoss(level, false);
            if (reservedBoss != null) {
                adoptBoss(level, reservedBoss);
            } else if (elapsed(now, stateChangedAt, 280L)) {
                UnknownEchoes.LOGGER.warn("World resonance altar {} recovered a reserved summon without a live boss",
                        worldPosition);
                resetToIdle(now);
            }
            return;
        }
        // With no boss reserved and no qualified leader, the ritual collapses and resonances are
        // cleared. While bossUuid stays null and the state stays STARTING, each later tick repeats
        // this leader search and completeSummon call.
        ServerPlayer leader = findQualifiedRitualLeader(level);
        if (leader == null) {
            collapseRitual(level);
            abortStarting();
            return;
        }
        WorldResonanceAltarBlock.completeSummon(level, worldPosition, leader, this);
    }

    /**
     * The core sits 4.5 blocks up before age 105 and 7 blocks up afterwards. Beams are drawn on
     * even ages from each pylon top toward the core. Pylon i's reach grows from 0.08 to 1 at age
     * 58 + 6i; for example, pylon 2 at age 41 gives (41 - 12) / 58 = 0.5, so particles cover the
     * first half of the beam.
     */
    private void renderRitual(ServerLevel level, int age) {
        Vec3 core = Vec3.atCenterOf(worldPosition).add(0.0, age < 105 ? 4.5 : 7.0, 0.0);
        if ((age & 1) == 0) {
            List<Vec3> pylons = resonancePylonTops();
            for (int index = 0; index < pylons.size(); index++) {
                Vec3 source = pylons.get(index);
                double reach = Math.min(1.0, Math.max(0.08, (age - index * 6) / 58.0));
                // Ties the pylon count to RITUAL_PARTICLES, so more than five pylons would throw
                // here.
                ParticleOptions particle = RITUAL_PARTICLES.get(index);
                for (int sample = 0; sample < 7; sample++) {
                    double t = level.random.nextDouble() * reach;
                    Vec3 point = source.lerp(core, t);
                    level.sendParticles(particle, point.x, point.y, point.z,
                            1, 0.035, 0.035, 0.035, 0.005);
                }
                level.sendParticles(particle, source.x, source.y, source.z,
                        age >= 45 ? 5 : 2, 0.35, 0.45, 0.35, 0.025);
            }
        }
        // Five arms are spaced 0.4π, or 72 degrees, apart. The spiral height climbs 0.12 per tick
        // from 2 and reaches the 14 cap at age 145. Arm k sits at height × (k + 1) / 5 above the
        // altar.
        if (age >= 45) {
            double spin = age * 0.12;
            double height = Math.min(14.0, 2.0 + (age - 45) * 0.12);
            for (int arm = 0; arm < 5; arm++) {
                double angle = spin + arm * Math.PI * 0.4;
                double radius = 2.5 + Math.sin(age * 0.08 + arm) * 0.8;
                level.sendParticles(
                        RITUAL_PARTICLES.get(arm),
                        core.x + Math.cos(angle) * radius,
                        worldPosition.getY() + 1.0 + height * (arm + 1) / 5.0,
                        core.z + Math.sin(angle) * radius,
                        2, 0.08, 0.15, 0.08, 0.01
                );
            }
        }
        // Every 4 ticks from age 90, the ring radius grows by 0.32 per tick in a 36-tick cycle,
        // from 4.0 up to 15.2. For example, age 128 gives 4.0 + 2 × 0.32 = 4.64.
        if (age >= 90 && age % 4 == 0) {
            double radius = 4.0 + (age - 90) % 36 * 0.32;
            ritualRing(level, core, radius, age >= 145 ? ParticleTypes.END_ROD : ParticleTypes.ENCHANT);
        }
        if (age >= 135) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, core.x, core.y, core.z,
                    18, 2.2, 4.5, 2.2, 0.18);
        }
    }

    /**
     * Places 48 evenly spaced points whose height waves ±0.35 twice around the circle.
     */
    private static void ritualRing(ServerLevel level, Vec3 center, double radius,
                                   ParticleOptions particle) {
        for (int step = 0; step < 48; step++) {
            double angle = step * Math.PI * 2.0 / 48.0;
            level.sendParticles(particle,
                    center.x + Math.cos(angle) * radius,
                    center.y + Math.sin(angle * 2.0) * 0.35,
                    center.z + Math.sin(angle) * radius,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Searches arena radius plus 8 blocks. The summoner wins if qualified and in range. Otherwise,
     * unless in admin test mode, the qualified player with the smallest horizontal distance to the
     * altar center is chosen, or null if there is none.
     */
    @Nullable
    private ServerPlayer findQualifiedRitualLeader(ServerLevel level) {
        double radius = WorldResonanceLayout.arenaRadius(isGrandArena()) + 8.0;
        // The pattern yields null for an unknown UUID and for a player object that is not a
        // ServerPlayer.
        ServerPlayer summoner = summonerUuid == null ? null : level.getPlayerByUUID(summonerUuid) instanceof ServerPlayer player
                ? player : null;
        if (isQualifiedNearby(summoner, radius)) {
            return summoner;
        }
        // An admin test ritual can only be led by its summoner.
        if (adminTestMode) {
            return null;
        }
        ServerPlayer nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (ServerPlayer player : playersInRange(level, radius)) {
            double distance = horizontalDistanceSqr(player.position());
            if (isQualifiedRitualPlayer(player) && distance < nearestDistance) {
                nearest = player;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private boolean isQualifiedNearby(@Nullable ServerPlayer player, double radius) {
        return isWithinPlayerRange(player, radius) && isQualifiedRitualPlayer(player);
    }

    /**
     * Besides being alive, not a spectator and in this level, a player needs either EchoPermission
     * or to be the summoner of an admin test ritual.
     */
    private boolean isQualifiedRitualPlayer(@Nullable ServerPlayer player) {
        return player != null
                && player.isAlive()
                && !player.isSpectator()
                && player.level() == level
                && (isAdminTestPlayer(player) || EchoPermission.canSummonWorldEcho(player));
    }

    private boolean isAdminTestPlayer(@Nullable ServerPlayer player) {
        return adminTestMode
                && player != null
                && summonerUuid != null
                && summonerUuid.equals(player.getUUID());
    }

    /**
     * The range is a cylinder: ±BOSS_RANGE_V in height and a horizontal circle around the block
     * center. For example, with radius 40, a player 30 blocks along each axis gives 1800 > 1600
     * and is out of range.
     */
    private boolean isWithinPlayerRange(@Nullable ServerPlayer player, double radius) {
        return player != null
                && Math.abs(player.getY() - worldPosition.getY()) <= BOSS_RANGE_V
                && horizontalDistanceSqr(player.position()) <= radius * radius;
    }

    /**
     * The box only prefilters candidates. The predicate then applies the exact cylinder test.
     */
    private List<ServerPlayer> playersInRange(ServerLevel level, double radius) {
        AABB bounds = new AABB(worldPosition).inflate(radius, BOSS_RANGE_V, radius);
        return level.getEntitiesOfClass(ServerPlayer.class, bounds,
                player -> isWithinPlayerRange(player, radius));
    }

    private void collapseRitual(ServerLevel level) {
        Vec3 core = Vec3.atCenterOf(worldPosition).add(0.0, 3.0, 0.0);
        level.sendParticles(ParticleTypes.SMOKE, core.x, core.y, core.z,
                80, 1.5, 1.6, 1.5, 0.08);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, core.x, core.y, core.z,
                60, 1.2, 1.2, 1.2, 0.15);
        level.playSound(null, worldPosition, SoundEvents.BEACON_DEACTIVATE,
                SoundSource.BLOCKS, 2.0F, 0.55F);
    }

    /**
     * Progress is clamped to 0..1. The name is only replaced when the stage changes, and the
     * viewer list is refreshed every 5 ticks of age, including age 0.
     */
    private void updateRitualBossBar(ServerLevel level, int age) {
        ServerBossEvent event = ritualEvent();
        float progress = Math.max(0.0F, Math.min(1.0F,
                age / (float) WorldResonanceLayout.RITUAL_DURATION_TICKS));
        event.setProgress(progress);
        Component title = Component.translatable(ritualStageTranslationKey(age));
        if (!title.equals(event.getName())) {
            event.setName(title);
        }
        if (age == 0 || age % 5 == 0) {
            syncRitualViewers(level, event);
        }
    }

    /**
     * Darken and fog are set once, when the event is first created.
     */
    private ServerBossEvent ritualEvent() {
        if (ritualEvent == null) {
            ritualEvent = new ServerBossEvent(
                    Component.translatable("gui.unknown_echoes.world_resonance.ritual.awakening"),
                    BossEvent.BossBarColor.WHITE,
                    BossEvent.BossBarOverlay.NOTCHED_10
            );
            ritualEvent.setDarkenScreen(true);
            ritualEvent.setCreateWorldFog(true);
        }
        return ritualEvent;
    }

    private void syncRitualViewers(ServerLevel level, ServerBossEvent event) {
        double radius = WorldResonanceLayout.arenaRadius(isGrandArena()) + 8.0;
        // Iterates over a copy because removePlayer changes the event's player set.
        for (ServerPlayer viewer : List.copyOf(event.getPlayers())) {
            if (!isQualifiedNearby(viewer, radius)) {
                event.removePlayer(viewer);
            }
        }
        for (ServerPlayer player : playersInRange(level, radius)) {
            if (isQualifiedRitualPlayer(player)) {
                event.addPlayer(player);
            }
        }
    }

    /**
     * The event object is kept and reused by the next ritual.
     */
    private void clearRitualBossBar() {
        if (ritualEvent != null) {
            ritualEvent.removeAllPlayers();
        }
    }

    /**
     * The thresholds 45, 105 and 150 match the sound cues in tickRitual.
     */
    private static String ritualStageTranslationKey(int age) {
        if (age < 45) {
            return "gui.unknown_echoes.world_resonance.ritual.awakening";
        }
        if (age < 105) {
            return "gui.unknown_echoes.world_resonance.ritual.converging";
        }
        if (age < 150) {
            return "gui.unknown_echoes.world_resonance.ritual.folding";
        }
        return "gui.unknown_echoes.world_resonance.ritual.manifesting";
    }

    /**
     * Uses the bare arena radius, without the ritual's 8-block margin. Spectators are ignored.
     * Qualified players are registered with the boss on every check, and everyone else is ejected.
     */
    private void enforceArenaBoundary(ServerLevel level, WorldEcho boss) {
        double radius = WorldResonanceLayout.arenaRadius(isGrandArena());
        for (ServerPlayer player : playersInRange(level, radius)) {
            if (player.isSpectator()) {
                continue;
            }
            if (isQualifiedRitualPlayer(player)) {
                boss.registerParticipant(player);
                continue;
            }
            ejectUnqualifiedPlayer(level, player, radius);
        }
    }

    /**
     * Pushes the player along the line from the altar center to a point radius + 3 blocks out at
     * altar height. For example, with radius 32 and a player at dx 3, dz 4, the direction is (0.6,
     * 0, 0.8) and the target is 21 and 28 blocks out. A player on the exact center uses their look
     * direction, and if that is vertical, +Z.
     */
    private void ejectUnqualifiedPlayer(ServerLevel level, ServerPlayer player, double radius) {
        double dx = player.getX() - (worldPosition.getX() + 0.5);
        double dz = player.getZ() - (worldPosition.getZ() + 0.5);
        Vec3 outward = new Vec3(dx, 0.0, dz);
        if (outward.lengthSqr() < 0.0001) {
            outward = player.getLookAngle().multiply(1.0, 0.0, 1.0);
        }
        if (outward.lengthSqr() < 0.0001) {
            outward = new Vec3(0.0, 0.0, 1.0);
        }
        outward = outward.normalize();

        double distance = radius + 3.0;
        BlockPos horizontal = BlockPos.containing(
                worldPosition.getX() + 0.5 + outward.x * distance,
                worldPosition.getY(),
                worldPosition.getZ() + 0.5 + outward.z * distance
        );
        BlockPos exit = findSafeExit(level, player, horizontal);
        // When no safe spot is found the player is launched outward instead. hurtMarked makes the
        // server send the new velocity to the client.
        if (exit == null) {
            player.setDeltaMovement(outward.x * 1.2, 0.35, outward.z * 1.2);
            player.hurtMarked = true;
            player.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.world_resonance.boundary_reject"), true);
            return;
        }

        Vec3 origin = player.position();
        player.teleportTo(level, exit.getX() + 0.5, exit.getY(), exit.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        player.setDeltaMovement(Vec3.ZERO);
        // Clears momentum and fall distance so the teleport does not cause landing damage.
        player.fallDistance = 0.0F;
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, origin.x, origin.y + 1.0, origin.z,
                36, 0.45, 0.8, 0.45, 0.12);
        player.displayClientMessage(Component.translatable(
                "message.unknown_echoes.world_resonance.boundary_reject"), true);
    }

    /**
     * Searches square rings of radius 0 to 2 around the target column, up to 25 columns, closest
     * ring first. Each column tries the seven heights. A candidate needs a loaded chunk, the moved
     * player box inside the world border, a sturdy top face on the block below and no collision.
     * Returns null when nothing fits.
     */
    @Nullable
    private BlockPos findSafeExit(ServerLevel level, ServerPlayer player, BlockPos horizontal) {
        for (int radius = 0; radius <= 2; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Skips interior cells so each ring only visits its border.
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    for (int offset : SAFE_EXIT_Y_OFFSETS) {
                        BlockPos candidate = horizontal.offset(dx, 0, dz)
                                .atY(worldPosition.getY() + offset);
                        if (!level.hasChunkAt(candidate)) {
                            continue;
                        }
                        BlockPos floor = candidate.below();
                        Vec3 target = Vec3.atBottomCenterOf(candidate);
                        AABB moved = player.getBoundingBox().move(target.subtract(player.position()));
                        if (level.getWorldBorder().isWithinBounds(moved)
                                && level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)
                                && level.noCollision(player, moved)) {
                            return candidate;
                        }
                    }
                }
            }
        }
        return null;
    }

    private double horizontalDistanceSqr(Vec3 position) {
        double dx = position.x - (worldPosition.getX() + 0.5);
        double dz = position.z - (worldPosition.getZ() + 0.5);
        return dx * dx + dz * dz;
    }

    /**
     * Always does the full lookup, including adoption and discarding extra bosses.
     */
    private void reconcile(ServerLevel level) {
        reconcile(level, findLinkedBoss(level, true));
    }

    /**
     * A live boss found during STARTING or ACTIVE is adopted. In any other state it is discarded
     * and the per-state handling still runs. The missing-boss branch is therefore only reached
     * when no boss exists.
     */
    private void reconcile(ServerLevel level, @Nullable WorldEcho boss) {
        if (boss != null) {
            if (state == TransactionState.STARTING || state == TransactionState.ACTIVE) {
                adoptBoss(level, boss);
                return;
            }
            boss.discard();
        }
        long now = level.getGameTime();
        switch (state) {
            case IDLE -> missingBossSince = -1L;
            case STARTING -> {
                // 280 ticks after the ritual began, a ritual still STARTING counts as stalled and
                // resets.
                if (elapsed(now, stateChangedAt, 280L)) {
                    UnknownEchoes.LOGGER.warn(
                            "World resonance altar {} recovered a stalled summoning ritual", worldPosition);
                    resetToIdle(now);
                }
            }
            case ACTIVE -> {
                // The missing-boss grace window does not age while the arena chunks are not all loaded.
                if (!isArenaChunksLoaded(level)) {
                    missingBossSince = -1L;
                    return;
                }
                if (missingBossSince < 0L) {
                    // The first miss only starts the timer. A boss that reappears later resets it
                    // through adoptBoss.
                    missingBossSince = now;
                } else if (elapsed(now, missingBossSince, MISSING_BOSS_GRACE_TICKS)) {
                    UnknownEchoes.LOGGER.warn(
                            "World resonance altar {} recovered {} without a live boss",
                            worldPosition,
                            state
                    );
                    resetToIdle(now);
                }
            }
            case SETTLING -> {
                if (elapsed(now, stateChangedAt, SETTLING_TICKS)) {
                    state = TransactionState.COOLDOWN;
                    bossUuid = null;
                    summonerUuid = null;
                    // safeDeadline keeps the addition from overflowing past Long.MAX_VALUE.
                    cooldownUntil = safeDeadline(now,
                            ServerConfig.WORLD_ECHO_RECHALLENGE_COOLDOWN_TICKS.get());
                    stateChangedAt = now;
                    setChangedAndSync();
                }
            }
            case COOLDOWN -> {
                // Caps a stored deadline at now plus the current config, so lowering the config
                // shortens cooldowns already running.
                long maximum = safeDeadline(now, ServerConfig.WORLD_ECHO_RECHALLENGE_COOLDOWN_TICKS.get());
                if (cooldownUntil > maximum) {
                    cooldownUntil = maximum;
                    setChangedAndSync();
                }
                // A clock that moved backwards also ends the cooldown.
                if (now < stateChangedAt || now >= cooldownUntil) {
                    resetToIdle(now);
                }
            }
        }
    }

    private boolean isArenaChunksLoaded(ServerLevel level) {
        return LoadedAreaCheck.horizontalRadiusLoaded(level, worldPosition, BOSS_RANGE_H);
    }

    /**
     * First looks up the recorded boss by UUID. Without adoption, the result is returned and the
     * search stops there. With adoption, it scans a 48 by 40 box for live bosses bound to this
     * altar, keeps one owner and discards the rest. A bound boss found without adoption is
     * returned; a binding mismatch with adoption clears bossUuid and falls through to the scan.
     */
    @Nullable
    private WorldEcho findLinkedBoss(ServerLevel level, boolean allowAdoption) {
        if (bossUuid != null) {
            Entity entity = level.getEntity(bossUuid);
            if (entity instanceof WorldEcho boss && boss.isAlive() && !boss.isRemoved()) {
                if (boss.matchesAltar(arenaId, worldPosition)) {
                    return boss;
                }
                // A tracked active boss that can still be bound is bound to this altar.
                if (allowAdoption && state == TransactionState.ACTIVE && boss.canBindToAltar()) {
                    boss.bindToAltar(arenaId, worldPosition);
                    return boss;
                }
                if (!allowAdoption) {
                    return null;
                }
                UnknownEchoes.LOGGER.warn(
                        "World resonance altar {} rejected boss {} with a mismatched arena binding",
                        worldPosition,
                        bossUuid
                );
                // Clearing bossUuid makes the scan below treat the altar as having no recorded
                // boss.
                bossUuid = null;
                setChangedAndSync();
            }
        }
        if (!allowAdoption) {
            return null;
        }

        AABB arena = new AABB(worldPosition).inflate(BOSS_RANGE_H, BOSS_RANGE_V, BOSS_RANGE_H);
        List<WorldEcho> nearby = level.getEntitiesOfClass(
                WorldEcho.class,
                arena,
                boss -> boss.isAlive() && !boss.isRemoved()
        );
        WorldEcho owner = null;
        double ownerDistance = Double.MAX_VALUE;
        // Only ACTIVE with no recorded UUID may pick the nearest bound boss. In any other state
        // with a null UUID the owner stays null, so every bound boss nearby is discarded.
        boolean allowLegacyAdoption = bossUuid == null && state == TransactionState.ACTIVE;
        for (WorldEcho boss : nearby) {
            if (!boss.matchesAltar(arenaId, worldPosition)) {
                continue;
            }
            double distance = boss.distanceToSqr(worldPosition.getX() + 0.5,
                    worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5);
            boolean currentOwner = bossUuid != null && bossUuid.equals(boss.getUUID());
            boolean selectedOwner = owner != null && bossUuid != null && bossUuid.equals(owner.getUUID());
            // The recorded boss replaces any earlier pick and is never displaced. Under legacy
            // adoption, a strictly nearer boss replaces the current pick.
            if ((currentOwner && !selectedOwner)
                    || (allowLegacyAdoption && (owner == null || distance < ownerDistance))) {
                owner = boss;
                ownerDistance = distance;
            }
        }
        for (WorldEcho boss : nearby) {
            // Only the selected owner may exist; other bosses bound to this altar are discarded.
            if (boss != owner && boss.matchesAltar(arenaId, worldPosition)) {
                boss.discard();
            }
        }
        return owner;
    }

    /**
     * Forces ACTIVE, the full mask and this boss. stateChangedAt and the sync only change when
     * something differed, so the once-per-second re-adoption does not reset timestamps or flood
     * clients.
     */
    private void adoptBoss(ServerLevel level, WorldEcho boss) {
        boolean changed = state != TransactionState.ACTIVE
                || !boss.getUUID().equals(bossUuid)
                || resonanceMask != ALL_RESONANCES;
        state = TransactionState.ACTIVE;
        bossUuid = boss.getUUID();
        resonanceMask = ALL_RESONANCES;
        missingBossSince = -1L;
        clearRitualBossBar();
        if (changed) {
            stateChangedAt = level.getGameTime();
            setChangedAndSync();
        }
    }

    /**
     * Drops every transaction field, the resonances and the ritual bar in one step.
     */
    private void resetToIdle(long now) {
        state = TransactionState.IDLE;
        bossUuid = null;
        summonerUuid = null;
        adminTestMode = false;
        cooldownUntil = 0L;
        stateChangedAt = now;
        missingBossSince = -1L;
        resetResonances();
        clearRitualBossBar();
        setChangedAndSync();
    }

    private void resetResonances() {
        resonanceMask = 0;
        lastResonanceIndex = -1;
        lastResonanceAt = -1L;
    }

    private static int bit(EchoAbilityType ability) {
        return 1 << ability.ordinal();
    }

    /**
     * setChanged marks the data for saving. The block update with an unchanged state makes the
     * server send getUpdatePacket to clients watching this position.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            BlockState state = getBlockState();
            serverLevel.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void setRemoved() {
        // Removes ritual viewers so no player keeps a bar whose owner is gone.
        clearRitualBossBar();
        super.setRemoved();
    }

    /**
     * Null UUIDs are left out. missingBossSince and the boss bar are not saved.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putUUID("ArenaId", arenaId);
        tag.putString("State", state.name());
        if (bossUuid != null) {
            tag.putUUID("BossUuid", bossUuid);
        }
        if (summonerUuid != null) {
            tag.putUUID("SummonerUuid", summonerUuid);
        }
        tag.putBoolean("AdminTestMode", adminTestMode);
        tag.putLong("CooldownUntil", cooldownUntil);
        tag.putLong("StateChangedAt", stateChangedAt);
        tag.putInt("ResonanceMask", resonanceMask);
        tag.putInt("LastResonanceIndex", lastResonanceIndex);
        tag.putLong("LastResonanceAt", lastResonanceAt);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing arena id gets a new random one, which breaks the link with bosses bound to the
        // old id.
        arenaId = tag.hasUUID("ArenaId") ? tag.getUUID("ArenaId") : UUID.randomUUID();
        state = readState(tag);
        bossUuid = tag.hasUUID("BossUuid") ? tag.getUUID("BossUuid") : null;
        summonerUuid = tag.hasUUID("SummonerUuid") ? tag.getUUID("SummonerUuid") : null;
        adminTestMode = tag.getBoolean("AdminTestMode");
        // Negative saved timestamps are clamped to 0.
        cooldownUntil = Math.max(0L, tag.getLong("CooldownUntil"));
        stateChangedAt = Math.max(0L, tag.getLong("StateChangedAt"));
        boolean hasResonanceData = tag.contains("ResonanceMask", Tag.TAG_INT);
        // Data without a mask is treated as empty when IDLE and full in any other state, so a
        // running fight stays fully resonant.
        resonanceMask = hasResonanceData
                ? tag.getInt("ResonanceMask") & ALL_RESONANCES
                : (state == TransactionState.IDLE ? 0 : ALL_RESONANCES);
        lastResonanceIndex = tag.contains("LastResonanceIndex", Tag.TAG_INT)
                ? tag.getInt("LastResonanceIndex") : -1;
        if (lastResonanceIndex < -1 || lastResonanceIndex >= EchoAbilityType.values().length) {
            lastResonanceIndex = -1;
        }
        lastResonanceAt = tag.contains("LastResonanceAt", Tag.TAG_LONG)
                ? tag.getLong("LastResonanceAt") : -1L;
        // The grace timer restarts from the first reconcile after loading.
        missingBossSince = -1L;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Clients receive the full saved data, so client code can read state, mask and timestamps.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    /**
     * A missing or unknown state name falls back to IDLE. Renaming a TransactionState constant
     * therefore resets altars that saved the old name.
     */
    private static TransactionState readState(CompoundTag tag) {
        if (!tag.contains("State", Tag.TAG_STRING)) {
            return TransactionState.IDLE;
        }
        try {
            return TransactionState.valueOf(tag.getString("State"));
        } catch (IllegalArgumentException ignored) {
            return TransactionState.IDLE;
        }
    }

    /**
     * Also true when the clock went backwards. For example, with start 1000 and duration 80, it is
     * false at 1079, true at 1080 and true at 900.
     */
    private static boolean elapsed(long now, long start, long duration) {
        return now < start || now - start >= duration;
    }

    /**
     * Saturates instead of overflowing. For example, now = Long.MAX_VALUE - 10 with duration 100
     * gives Long.MAX_VALUE.
     */
    private static long safeDeadline(long now, long duration) {
        return now > Long.MAX_VALUE - duration ? Long.MAX_VALUE : now + duration;
    }

    /**
     * Normal cycle: IDLE, STARTING, ACTIVE, SETTLING, COOLDOWN and back to IDLE. Aborts and
     * recoveries jump straight to IDLE. Constant names are stored as strings in NBT.
     */
    private enum TransactionState {
        IDLE,
        STARTING,
        ACTIVE,
        SETTLING,
        COOLDOWN
    }
}
