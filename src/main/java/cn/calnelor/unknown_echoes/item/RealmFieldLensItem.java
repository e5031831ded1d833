/*
 * Implements a handheld lens with three server-side uses. Using it in the air points the player
 * toward the nearer of the closest travel and ambient world events within 64 blocks. Using it on
 * flora that matches the dimension's habitat mode, near an active chime of that mode, observes the
 * nearest rested resident mob and hands out a mode- and species-specific reward. Using it on an
 * eligible resident sends that mob walking to the nearest forage block and starts a living trail.
 * Every path shares the per-player item cooldown, so failures get a short cooldown and successes
 * get a longer one plus one point of durability loss; observations also stamp a readiness deadline
 * into the observed mob's persistent data.
 */
package cn.calnelor.unknown_echoes.item;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.block.RealmHabitatChimeBlock;
import cn.calnelor.unknown_echoes.ecology.RealmLivingTrailManager;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModItems;
import cn.calnelor.unknown_echoes.worldevent.WorldEventManager;
import cn.calnelor.unknown_echoes.worldevent.WorldEventType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RealmFieldLensItem extends Item
{
    /**
     * Horizontal radius of the circular column search for a habitat chime around the clicked
     * flora; vertical reach is CHIME_VERTICAL_RADIUS.
     */
    public static final int CHIME_RADIUS = 12;
    /**
     * Spherical radius around the flora block's center within which residents count for an
     * observation.
     */
    public static final double RESIDENT_RADIUS = 10.0D;

    /**
     * Squared so candidates can be compared against distanceToSqr results without a square root.
     */
    private static final double RESIDENT_RADIUS_SQR = RESIDENT_RADIUS * RESIDENT_RADIUS;

    /**
     * Player-wide item cooldown after a successful observation: 200 ticks, or 10 seconds at the
     * normal 20 ticks per second.
     */
    public static final int OBSERVATION_COOLDOWN_TICKS = 200;
    /**
     * Per-mob rest period written into the mob's persistent data after it has been observed; until
     * it elapses that mob cannot be chosen again.
     */
    public static final int RESIDENT_RECOVERY_TICKS = 1200;

    /**
     * Horizontal Manhattan reach of the forage search around a resident; TRACE_VERTICAL_RADIUS
     * limits the Y reach.
     */
    public static final int TRACE_RADIUS = 20;
    public static final int TRACE_VERTICAL_RADIUS = 6;
    public static final int TRACE_COOLDOWN_TICKS = 40;

    /**
     * Block radius handed to both world-event lookups when the lens is used in the air.
     */
    public static final int EVENT_TRACE_RADIUS = 64;
    public static final int EVENT_TRACE_COOLDOWN_TICKS = 40;

    private static final int CHIME_VERTICAL_RADIUS = 6;
    /**
     * Short cooldown applied whenever an attempt fails for lack of an event, chime, resident,
     * forage block or path, so repeated clicks are throttled without the full success cooldown.
     */
    private static final int FAILURE_COOLDOWN_TICKS = 20;
    /**
     * Persistent-data key on the resident holding the game time at which it may be observed again.
     */
    private static final String RESIDENT_READY_AT_KEY = "ue_field_lens_ready_at";

    /**
     * Block tags are looked up by id, so which blocks count as flora or forage for each mode is
     * decided by tag data, not by this class.
     */
    private static final TagKey<Block> WAYFARER_FLORA = floraTag("realm_field_lens_wayfarer_flora");
    private static final TagKey<Block> CONFLUENCE_FLORA = floraTag("realm_field_lens_confluence_flora");
    private static final TagKey<Block> INTERLAYER_FLORA = floraTag("realm_field_lens_interlayer_flora");
    private static final TagKey<Block> WAYFARER_FORAGE = floraTag("realm_field_lens_wayfarer_forage");
    private static final TagKey<Block> CONFLUENCE_FORAGE = floraTag("realm_field_lens_confluence_forage");
    private static final TagKey<Block> INTERLAYER_FORAGE = floraTag("realm_field_lens_interlayer_forage");

    public RealmFieldLensItem(Properties properties)
    {
        super(properties);
    }

    /**
     * The lens can be repaired with echo metal ingots, in addition to whatever the base item
     * accepts.
     */
    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate)
    {
        return repairCandidate.is(ModItems.ECHO_METAL_INGOT.get()) || super.isValidRepairItem(stack, repairCandidate);
    }

    /**
     * Air use: the client only returns a sided success for the hand animation, and all searching,
     * cooldowns and durability happen on the server. A cooldown check comes first so a resting
     * lens costs nothing, and a missed search applies only the failure cooldown, with no
     * durability loss.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.getItemInHand(hand);
        if (!(level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer))
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());

        if (serverPlayer.isSpectator())
            return InteractionResultHolder.pass(stack);

        if (serverPlayer.getCooldowns().isOnCooldown(this))
        {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.realm_field_lens.resting"), true);
            return InteractionResultHolder.consume(stack);
        }

        // Both event kinds are queried with the same radius and the nearer one is chosen, so a
        // close ambient event beats a farther travel event.
        WorldEventManager.WorldEventSignal travelSignal = WorldEventManager.findNearestTravelEvent(serverLevel, serverPlayer.blockPosition(), EVENT_TRACE_RADIUS);
        WorldEventManager.WorldEventSignal ambientSignal = WorldEventManager.findNearestAmbientEvent(serverLevel, serverPlayer.blockPosition(), EVENT_TRACE_RADIUS);
        WorldEventManager.WorldEventSignal signal = nearestSignal(serverPlayer.blockPosition(), travelSignal, ambientSignal);
        if (signal == null)
        {
            serverPlayer.getCooldowns().addCooldown(this, FAILURE_COOLDOWN_TICKS);
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.realm_field_lens.event_trace.none"), true);
            serverLevel.playSound(null, serverPlayer.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.4F, 0.45F);
            return InteractionResultHolder.consume(stack);
        }

        // The success cooldown and durability cost are applied only once a signal exists. The
        // message key is built from the event type's id, so every type needs a matching
        // translation.
        serverPlayer.getCooldowns().addCooldown(this, EVENT_TRACE_COOLDOWN_TICKS);
        stack.hurtAndBreak(1, serverPlayer, ServerPlayer.getSlotForHand(hand));
        presentEventTrace(serverLevel, serverPlayer, signal);
        serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.realm_field_lens.event_trace." + signal.type().getId()), true);
        serverPlayer.swing(hand, true);
        return InteractionResultHolder.consume(stack);
    }

    /**
     * Returns whichever signal is non-null, or the one whose center is closer to origin; on a tie
     * the left (travel) signal wins because of the <= comparison. For example, squared distances
     * of 400 and 400 return left, while 401 and 400 return right.
     */
    private static WorldEventManager.WorldEventSignal nearestSignal(BlockPos origin, WorldEventManager.WorldEventSignal left, WorldEventManager.WorldEventSignal right)
    {
        if (left == null)
            return right;
        if (right == null)
            return left;
        return left.center().distSqr(origin) <= right.center().distSqr(origin) ? left : right;
    }

    /**
     * Flora observation. The flora check runs on both sides, so the client also returns SUCCESS
     * for any clicked block, but only the server sends the invalid-flora message. The steps go in
     * a fixed order: cooldown, then a matching active chime, then a ready resident. Only when all
     * three succeed is the long cooldown applied, the resident stamped, durability taken and the
     * reward given.
     */
    @Override
    public InteractionResult useOn(UseOnContext context)
    {
        Level rawLevel = context.getLevel();
        BlockPos floraPos = context.getClickedPos();
        // A null mode means the current dimension has no habitat mode, and that is treated like
        // clicking the wrong flora.
        RealmHabitatChimeBlock.Mode mode = RealmHabitatChimeBlock.modeForDimension(rawLevel);
        if (mode == null || !rawLevel.getBlockState(floraPos).is(floraTag(mode)))
        {
            if (context.getPlayer() instanceof ServerPlayer player)
                player.displayClientMessage(Component.translatable("message.unknown_echoes.realm_field_lens.invalid_flora"), true);
            return InteractionResult.SUCCESS;
        }
        if (rawLevel.isClientSide)
            return InteractionResult.SUCCESS;

        if (!(rawLevel instanceof ServerLevel level && context.getPlayer() instanceof ServerPlayer player) || player.isSpectator())
            return InteractionResult.PASS;
        if (player.getCooldowns().isOnCooldown(this))
        {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.realm_field_lens.resting"), true);
            return InteractionResult.SUCCESS;
        }

        BlockPos chimePos = findActiveChime(level, floraPos, mode);
        if (chimePos == null)
        {
            player.getCooldowns().addCooldown(this, FAILURE_COOLDOWN_TICKS);
            player.displayClientMessage(Component.translatable("message.unknown_echoes.realm_field_lens.chime_required"), true);
            return InteractionResult.SUCCESS;
        }
        // The selection tells "mobs present but all still recovering" apart from "no eligible mobs
        // at all", so the player gets a different message for each.
        ResidentSelection selection = findResident(level, floraPos, mode);
        PathfinderMob resident = selection.resident();
        if (resident == null)
        {
            player.getCooldowns().addCooldown(this, FAILURE_COOLDOWN_TICKS);
            player.displayClientMessage(Component.translatable(selection.hasEligibleResident()
                    ? "message.unknown_echoes.realm_field_lens.resident_recovering"
                    : "message.unknown_echoes.realm_field_lens.resident_required"), true);
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.getItemInHand();
        ItemStack reward = rewardFor(mode, resident);
        player.getCooldowns().addCooldown(this, OBSERVATION_COOLDOWN_TICKS);
        // Stamps the resident with now + 1200 ticks, saturating at Long.MAX_VALUE, so findResident
        // skips it until that game time.
        resident.getPersistentData().putLong(RESIDENT_READY_AT_KEY, safeDeadline(level.getGameTime(), RESIDENT_RECOVERY_TICKS));
        stack.hurtAndBreak(1, player, ServerPlayer.getSlotForHand(context.getHand()));
        give(player, reward);
        presentObservation(level, floraPos, chimePos, resident);
        return InteractionResult.SUCCESS;
    }

    /**
     * Resident trail: the target must be a PathfinderMob that is eligible for the dimension's
     * mode. Both checks run on both sides, but only the server messages the player. The forage
     * search and pathing run only on the server. If the mob cannot find a path, only the failure
     * cooldown applies, with no durability cost and no trail.
     */
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand)
    {
        if (!(target instanceof PathfinderMob resident))
        {
            if (player instanceof ServerPlayer serverPlayer)
                serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.realm_field_lens.invalid_resident"), true);
            return InteractionResult.SUCCESS;
        }

        RealmHabitatChimeBlock.Mode mode = RealmHabitatChimeBlock.modeForDimension(player.level());
        if (mode == null || !isEligibleResident(resident, mode))
        {
            if (player instanceof ServerPlayer serverPlayer)
                serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.realm_field_lens.invalid_resident"), true);
            return InteractionResult.SUCCESS;
        }
        if (player.level().isClientSide)
            return InteractionResult.SUCCESS;

        if (!(player.level() instanceof ServerLevel level && player instanceof ServerPlayer serverPlayer) || player.isSpectator())
            return InteractionResult.PASS;
        if (serverPlayer.getCooldowns().isOnCooldown(this))
        {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.realm_field_lens.resting"), true);
            return InteractionResult.SUCCESS;
        }
        BlockPos forageTarget = findNearestForageTarget(level, resident.blockPosition(), mode);
        if (forageTarget == null)
        {
            serverPlayer.getCooldowns().addCooldown(this, FAILURE_COOLDOWN_TICKS);
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.realm_field_lens.no_forage"), true);
            return InteractionResult.SUCCESS;
        }

        // The resident is turned toward the block center before navigation starts; the look target
        // is set even if moveTo then fails.
        resident.getLookControl().setLookAt(
                forageTarget.getX() + 0.5D,
                forageTarget.getY() + 0.5D,
                forageTarget.getZ() + 0.5D);
        // moveTo aims at the block's horizontal center at its base Y, at the mode's trail speed; a
        // false result means no path was found.
        if (!resident.getNavigation().moveTo(forageTarget.getX() + 0.5D, forageTarget.getY(), forageTarget.getZ() + 0.5D, trailSpeed(mode)))
        {
            serverPlayer.getCooldowns().addCooldown(this, FAILURE_COOLDOWN_TICKS);
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.realm_field_lens.path_blocked"), true);
            return InteractionResult.SUCCESS;
        }

        serverPlayer.getCooldowns().addCooldown(this, TRACE_COOLDOWN_TICKS);
        stack.hurtAndBreak(1, serverPlayer, ServerPlayer.getSlotForHand(hand));
        // The trail manager is started only after navigation has accepted the path, so a trail is
        // begun only for a mob that is already moving.
        RealmLivingTrailManager.startTrail(level, serverPlayer, resident, forageTarget, mode);
        presentLivingTrail(level, resident, forageTarget, mode);
        return InteractionResult.SUCCESS;
    }

    /**
     * A mob qualifies only when it is alive, has no attack target, is not leashed, is neither
     * riding nor carrying a rider, and matches the mode. In WAYFARER mode it must also be an
     * Animal. The same test gates both observation candidates and trail targets.
     */
    private static boolean isEligibleResident(PathfinderMob resident, RealmHabitatChimeBlock.Mode mode)
    {
        return resident.isAlive() && resident.getTarget() == null && !resident.isLeashed() && !resident.isPassenger() && !resident.isVehicle()
                && RealmHabitatChimeBlock.matchesMode(resident, mode)
                && (mode != RealmHabitatChimeBlock.Mode.WAYFARER || resident instanceof Animal);
    }

    /**
     * Scans positions in Manhattan order out to 20 horizontally and 6 vertically, keeping the one
     * with the smallest Euclidean squared distance. Blocks with a squared distance below 16, that
     * is closer than 4 blocks, are skipped so the trail has some length. A block at offset
     * (3,0,2), with squared distance 13, is ignored, while (4,0,0), at 16, is accepted. Unloaded
     * chunks are skipped rather than loaded, and on equal distances the first one found is kept.
     */
    private static BlockPos findNearestForageTarget(ServerLevel level, BlockPos origin, RealmHabitatChimeBlock.Mode mode)
    {
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        TagKey<Block> tag = forageTag(mode);
        for (BlockPos cursor : BlockPos.withinManhattan(origin, TRACE_RADIUS, TRACE_VERTICAL_RADIUS, TRACE_RADIUS))
        {
            double distance = cursor.distSqr(origin);
            if (distance < 16.0D || distance >= nearestDistance || !level.hasChunkAt(cursor) || !level.getBlockState(cursor).is(tag))
                continue;
            nearestDistance = distance;
            // The iterator hands out a reused mutable position, so the winner must be copied
            // before iteration continues.
            nearest = cursor.immutable();
        }
        return nearest;
    }

    /**
     * Navigation speed multiplier for the trail: WAYFARER residents move fastest and INTERLAYER
     * residents slowest.
     */
    public static double trailSpeed(RealmHabitatChimeBlock.Mode mode)
    {
        return switch (mode)
        {
            case WAYFARER -> 1.05D;
            case CONFLUENCE -> 0.95D;
            case INTERLAYER -> 0.80D;
        };
    }

    /**
     * Draws a particle line from 65% of the resident's height toward the forage block, capped at
     * 14 blocks, with one particle every 0.8 blocks starting at the mob. A 14-block line gives 18
     * particles, at 0, 0.8 and so on up to 13.6. When the two points are within 0.1 blocks the
     * line is skipped, but the burst at the target and both sounds still play.
     */
    private static void presentLivingTrail(ServerLevel level, PathfinderMob resident, BlockPos target, RealmHabitatChimeBlock.Mode mode)
    {
        Vec3 start = resident.position().add(0.0D, resident.getBbHeight() * 0.65D, 0.0D);
        Vec3 destination = Vec3.atCenterOf(target).add(0.0D, 0.45D, 0.0D);
        Vec3 delta = destination.subtract(start);
        // Capping the length keeps the particle count bounded for distant targets: at most 18
        // points with this spacing.
        double length = Math.min(delta.length(), 14.0D);
        if (length > 0.1D)
        {
            Vec3 direction = delta.normalize();
            for (double distance = 0.0D; distance <= length; distance += 0.8D)
            {
                Vec3 point = start.add(direction.scale(distance));
                level.sendParticles(trailParticle(mode), point.x, point.y, point.z, 1, 0.025D, 0.025D, 0.025D, 0.0D);
            }
        }
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, destination.x, destination.y, destination.z, 8, 0.25D, 0.20D, 0.25D, 0.015D);
        level.playSound(null, resident.blockPosition(), SoundEvents.SPYGLASS_USE, SoundSource.PLAYERS, 0.65F, 1.25F);
        level.playSound(null, target, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.45F,
                mode == RealmHabitatChimeBlock.Mode.INTERLAYER ? 0.70F : 1.45F);
    }

    private static ParticleOptions trailParticle(RealmHabitatChimeBlock.Mode mode)
    {
        return switch (mode)
        {
            case WAYFARER -> ParticleTypes.WAX_ON;
            case CONFLUENCE -> ParticleTypes.GLOW;
            case INTERLAYER -> ParticleTypes.SCULK_SOUL;
        };
    }

    /**
     * Draws a line from just below the player's eyes toward the event center, capped at 14 blocks.
     * The first particle is placed 0.8 blocks out instead of at the eye, so a 14-block line gives
     * 17 particles. One type-specific sound plays at the player's position.
     */
    private static void presentEventTrace(ServerLevel level, ServerPlayer player, WorldEventManager.WorldEventSignal signal)
    {
        Vec3 start = player.getEyePosition().add(0.0D, -0.20D, 0.0D);
        Vec3 destination = Vec3.atCenterOf(signal.center()).add(0.0D, 0.60D, 0.0D);
        Vec3 delta = destination.subtract(start);
        double length = Math.min(delta.length(), 14.0D);
        if (length > 0.1D)
        {
            Vec3 direction = delta.normalize();
            for (double distance = 0.8D; distance <= length; distance += 0.8D)
            {
                Vec3 point = start.add(direction.scale(distance));
                level.sendParticles(eventTraceParticle(signal.type()), point.x, point.y, point.z, 1, 0.025D, 0.025D, 0.025D, 0.0D);
            }
        }
        level.playSound(null, player.blockPosition(), eventTraceSound(signal.type()), SoundSource.PLAYERS, 0.70F, eventTracePitch(signal.type()));
    }

    /**
     * Event types without their own case fall back to END_ROD particles, a spyglass sound and
     * pitch 1.0 in the three matching switches.
     */
    private static ParticleOptions eventTraceParticle(WorldEventType type)
    {
        return switch (type)
        {
            case FAR_BELL_PROCESSION -> ParticleTypes.WAX_ON;
            case MEMORY_FIREFLY_TIDE -> ParticleTypes.GLOW;
            case INTERLAYER_RESPITE -> ParticleTypes.SCULK_SOUL;
            case METEOR_AFTERGLOW -> ParticleTypes.END_ROD;
            case ECHO_STORM -> ParticleTypes.ELECTRIC_SPARK;
            case STRATA_AFTERSHOCK -> ParticleTypes.WHITE_ASH;
            default -> ParticleTypes.END_ROD;
        };
    }

    private static SoundEvent eventTraceSound(WorldEventType type)
    {
        return switch (type)
        {
            case FAR_BELL_PROCESSION -> SoundEvents.BELL_BLOCK;
            case MEMORY_FIREFLY_TIDE -> SoundEvents.AMETHYST_BLOCK_CHIME;
            case INTERLAYER_RESPITE -> SoundEvents.RESPAWN_ANCHOR_AMBIENT;
            case METEOR_AFTERGLOW -> SoundEvents.AMETHYST_BLOCK_RESONATE;
            case ECHO_STORM -> SoundEvents.BREEZE_WIND_CHARGE_BURST.value();
            case STRATA_AFTERSHOCK -> SoundEvents.SCULK_CLICKING;
            default -> SoundEvents.SPYGLASS_USE;
        };
    }

    private static float eventTracePitch(WorldEventType type)
    {
        return switch (type)
        {
            case FAR_BELL_PROCESSION -> 1.25F;
            case MEMORY_FIREFLY_TIDE -> 1.55F;
            case INTERLAYER_RESPITE -> 0.72F;
            case METEOR_AFTERGLOW -> 1.70F;
            case ECHO_STORM -> 0.85F;
            case STRATA_AFTERSHOCK -> 0.55F;
            default -> 1.0F;
        };
    }

    /**
     * Searches a vertical cylinder of radius 12 around the flora, reaching 6 blocks up and down,
     * for an active chime whose mode matches. Columns outside the circle are skipped: offset
     * (12,0) gives 144 and is kept, while (9,9) gives 162 and is dropped. Each column is checked
     * for a loaded chunk once at the flora's Y. The nearest chime by 3D squared distance wins,
     * with earlier positions in x, z, y order kept on ties.
     */
    private static BlockPos findActiveChime(ServerLevel level, BlockPos origin, RealmHabitatChimeBlock.Mode mode)
    {
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = origin.getX() - CHIME_RADIUS; x <= origin.getX() + CHIME_RADIUS; x++)
        {
            int dx = x - origin.getX();
            for (int z = origin.getZ() - CHIME_RADIUS; z <= origin.getZ() + CHIME_RADIUS; z++)
            {
                int dz = z - origin.getZ();
                if (dx * dx + dz * dz > CHIME_RADIUS * CHIME_RADIUS) continue;
                cursor.set(x, origin.getY(), z);
                if (!level.hasChunkAt(cursor)) continue;
                for (int y = origin.getY() - CHIME_VERTICAL_RADIUS; y <= origin.getY() + CHIME_VERTICAL_RADIUS; y++)
                {
                    cursor.set(x, y, z);
                    BlockState state = level.getBlockState(cursor);
                    if (!state.is(ModBlocks.REALM_HABITAT_CHIME.get())
                            || !state.getValue(RealmHabitatChimeBlock.ACTIVE)
                            || state.getValue(RealmHabitatChimeBlock.MODE) != mode)
                        continue;
                    double distance = cursor.distSqr(origin);
                    if (distance < nearestDistance)
                    {
                        nearestDistance = distance;
                        // The cursor is mutated on every iteration, so the best position is stored
                        // as an immutable copy.
                        nearest = cursor.immutable();
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Queries an axis-aligned box inflated by 10 around the flora block, then filters candidates
     * to the sphere and to eligibility. Among those, the closest mob whose readiness deadline has
     * passed is chosen. hasEligibleResident is true whenever any eligible mob was in range, even
     * if every one of them is still recovering.
     */
    private static ResidentSelection findResident(ServerLevel level, BlockPos floraPos, RealmHabitatChimeBlock.Mode mode)
    {
        Vec3 center = Vec3.atCenterOf(floraPos);
        List<PathfinderMob> residents = level.getEntitiesOfClass(
                PathfinderMob.class,
                new AABB(floraPos).inflate(RESIDENT_RADIUS),
                mob -> isEligibleResident(mob, mode) && mob.distanceToSqr(center) <= RESIDENT_RADIUS_SQR);

        PathfinderMob nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        long now = level.getGameTime();
        for (PathfinderMob resident : residents)
        {
            double distance = resident.distanceToSqr(center);
            if (distance >= nearestDistance || !isResidentReady(resident, now)) continue;
            nearest = resident;
            nearestDistance = distance;
        }
        return new ResidentSelection(nearest, !residents.isEmpty());
    }

    /**
     * Pairs the chosen resident, which may be null, with whether any eligible resident was present
     * at all.
     */
    private record ResidentSelection(PathfinderMob resident, boolean hasEligibleResident) {}

    /**
     * A mob that has never been observed has no stored key, which reads as 0, so it counts as
     * ready. This check also rewrites the stored value when it is clamped.
     */
    private static boolean isResidentReady(PathfinderMob resident, long now)
    {
        long readyAt = resident.getPersistentData().getLong(RESIDENT_READY_AT_KEY);
        long maximumReadyAt = safeDeadline(now, RESIDENT_RECOVERY_TICKS);
        // Deadlines further ahead than one full recovery (e.g. after a clock change) are pulled back.
        if (readyAt > maximumReadyAt)
        {
            resident.getPersistentData().putLong(RESIDENT_READY_AT_KEY, maximumReadyAt);
            readyAt = maximumReadyAt;
        }
        return readyAt <= now;
    }

    /**
     * Adds the duration without overflowing. For example, with now = Long.MAX_VALUE - 100 and a
     * duration of 1200, it returns Long.MAX_VALUE instead of wrapping to a negative deadline that
     * would make the mob ready at once.
     */
    private static long safeDeadline(long now, int duration)
    {
        return now > Long.MAX_VALUE - duration ? Long.MAX_VALUE : now + duration;
    }

    /**
     * Picks the observation reward. Every WAYFARER resident gives 2 echo dust. CONFLUENCE gives 2
     * of a species-specific item, falling back to echo fiber. INTERLAYER gives a single
     * species-specific item, falling back to a space anchor shard, which is also what gravity rams
     * and rift gliders give.
     */
    private static ItemStack rewardFor(RealmHabitatChimeBlock.Mode mode, PathfinderMob resident)
    {
        return switch (mode)
        {
            case WAYFARER -> new ItemStack(ModItems.ECHO_DUST.get(), 2);
            case CONFLUENCE ->
            {
                if (resident.getType() == ModEntities.CRYSTAL_CHIME_SPIRIT.get()
                        || resident.getType() == ModEntities.CRYSTAL_FEATHER_BIRD.get())
                    yield new ItemStack(ModItems.CRYSTAL_SONG_SHARD.get(), 2);
                if (resident.getType() == ModEntities.GLOW_RABBIT.get())
                    yield new ItemStack(ModItems.GLOW_HIDE.get(), 2);
                if (resident.getType() == ModEntities.MOSS_BACK_TURTLE.get())
                    yield new ItemStack(ModItems.SILENCE_MOSS.get(), 2);
                if (resident.getType() == ModEntities.WIND_SAC_MOTH.get())
                    yield new ItemStack(ModItems.WIND_SAC_MEMBRANE.get(), 2);
                if (resident.getType() == ModEntities.BROKEN_BELL_CROW.get())
                    yield new ItemStack(ModItems.BROKEN_BELL_GEAR.get(), 2);
                yield new ItemStack(ModItems.ECHO_FIBER.get(), 2);
            }
            case INTERLAYER ->
            {
                if (resident.getType() == ModEntities.FOLDPAGE_BUG.get())
                    yield new ItemStack(ModItems.PALIMPSEST_LEAF.get());
                if (resident.getType() == ModEntities.ASHBACK_GRAZER.get())
                    yield new ItemStack(ModItems.ASHBACK_MOSS_MEAT.get());
                if (resident.getType() == ModEntities.ASHVEIL_STALKER.get())
                    yield new ItemStack(ModItems.DEEP_ORE_SCRAP.get());
                if (resident.getType() == ModEntities.FOLDED_MANTIS.get())
                    yield new ItemStack(ModItems.FOLDED_CARAPACE.get());
                if (resident.getType() == ModEntities.GRAVITY_RAM.get()
                        || resident.getType() == ModEntities.RIFT_GLIDER.get())
                    yield new ItemStack(ModItems.SPACE_ANCHOR_SHARD.get());
                if (resident.getType() == ModEntities.HUSHLIGHT_JELLY.get())
                    yield new ItemStack(ModItems.HUSHLIGHT_GEL.get());
                yield new ItemStack(ModItems.SPACE_ANCHOR_SHARD.get());
            }
        };
    }
    /**
     * Shows the observation as two particle lines, flora to chime and creature to flora, plus a
     * burst at the flora and one sound each at the flora and the chime.
     */
    private static void presentObservation(ServerLevel level, BlockPos floraPos, BlockPos chimePos, PathfinderMob resident)
    {
        Vec3 flora = Vec3.atCenterOf(floraPos).add(0.0D, 0.45D, 0.0D);
        Vec3 chime = Vec3.atCenterOf(chimePos).add(0.0D, 0.55D, 0.0D);
        Vec3 creature = resident.position().add(0.0D, resident.getBbHeight() * 0.60D, 0.0D);
        sendTrace(level, flora, chime, ParticleTypes.WAX_ON);
        sendTrace(level, creature, flora, ParticleTypes.GLOW);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, flora.x, flora.y, flora.z, 14, 0.35D, 0.25D, 0.35D, 0.02D);
        level.playSound(null, floraPos, SoundEvents.SPYGLASS_USE, SoundSource.PLAYERS, 0.70F, 1.35F);
        level.playSound(null, chimePos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.60F, 1.55F);
    }

    /**
     * Always emits 11 particles at fractions 0.0 through 1.0 of the segment, both ends included,
     * so spacing grows with distance instead of staying fixed as in the other trace helpers.
     */
    private static void sendTrace(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions particle)
    {
        Vec3 delta = to.subtract(from);
        for (int step = 0; step <= 10; step++)
        {
            Vec3 point = from.add(delta.scale(step / 10.0D));
            level.sendParticles(particle, point.x, point.y, point.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    /**
     * Builds a block tag under this mod's namespace; it is used for both the flora and the forage
     * tags.
     */
    private static TagKey<Block> floraTag(String id)
    {
        return TagKey.create(Registries.BLOCK, UnknownEchoes.id(id));
    }

    /**
     * Maps a mode to its flora tag; exhaustive over the three modes, so a new mode will not
     * compile until it is added here.
     */
    private static TagKey<Block> floraTag(RealmHabitatChimeBlock.Mode mode)
    {
        return switch (mode)
        {
            case WAYFARER -> WAYFARER_FLORA;
            case CONFLUENCE -> CONFLUENCE_FLORA;
            case INTERLAYER -> INTERLAYER_FLORA;
        };
    }

    private static TagKey<Block> forageTag(RealmHabitatChimeBlock.Mode mode)
    {
        return switch (mode)
        {
            case WAYFARER -> WAYFARER_FORAGE;
            case CONFLUENCE -> CONFLUENCE_FORAGE;
            case INTERLAYER -> INTERLAYER_FORAGE;
        };
    }

    /**
     * Exposes the same forage tag test used by the trail search, so other code judges forage
     * blocks identically.
     */
    public static boolean isForageTarget(BlockState state, RealmHabitatChimeBlock.Mode mode)
    {
        return state.is(forageTag(mode));
    }

    /**
     * When the inventory does not accept the stack, the stack is dropped at the player instead of
     * being lost.
     */
    private static void give(ServerPlayer player, ItemStack stack)
    {
        if (!player.addItem(stack))
            player.drop(stack, false);
    }

    /**
     * Adds five fixed translated tooltip lines, colored by their role, regardless of stack state
     * or tooltip flag.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag)
    {
        tooltip.add(Component.translatable("tooltip.unknown_echoes.realm_field_lens.observe").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.realm_field_lens.trail").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.realm_field_lens.anomaly").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.realm_field_lens.reward").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.realm_field_lens.cooldown").withStyle(ChatFormatting.DARK_GRAY));
    }
}
