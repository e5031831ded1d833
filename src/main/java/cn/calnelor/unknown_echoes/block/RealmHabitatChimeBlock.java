/*
 * A chime block that calls nearby mobs of its realm to walk to a ring around it, then rests in an
 * active state for a fixed time. Its mode is set at placement from the current dimension. Using it
 * on the server checks that the stored mode matches the dimension and that the chime is not
 * resting, then hands off to activateFromFacility. That method filters and moves up to six nearest
 * mobs, sets ACTIVE, schedules a tick, and plays a mode-specific sound and particles. The
 * scheduled tick clears ACTIVE, and while ACTIVE the client emits ambient particles and further
 * calls are refused.
 */
package cn.calnelor.unknown_echoes.block;

import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.registry.ModEntities;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RealmHabitatChimeBlock extends Block {
	public static final MapCodec<RealmHabitatChimeBlock> CODEC = simpleCodec(RealmHabitatChimeBlock::new);
	public static final EnumProperty<Mode> MODE = EnumProperty.create("mode", Mode.class);
	public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
	/**
	 * Delay passed to scheduleTick before the chime stops resting; 200 ticks is ten seconds at the
	 * standard 20 ticks per second.
	 */
	public static final int ACTIVE_TICKS = 200;
	/**
	 * Used both to inflate the search box and as a spherical cutoff from the block centre, so mobs
	 * in the box corners beyond 24 blocks are dropped.
	 */
	public static final double CALL_RADIUS = 24.0D;
	/**
	 * Caps how many mobs are moved, and also splits the ring into equal angles, so six responders
	 * stand 60 degrees apart.
	 */
	public static final int MAX_RESPONDERS = 6;
	/**
	 * Shape in 1/16 block units: a base slab, a plinth, four corner posts, a top cap and a central
	 * core. The same shape is returned for every state.
	 */
	private static final VoxelShape SHAPE = Shapes.or(
		Block.box(1.0D, 0.0D, 1.0D, 15.0D, 3.0D, 15.0D),
		Block.box(3.0D, 3.0D, 3.0D, 13.0D, 6.0D, 13.0D),
		Block.box(2.0D, 6.0D, 2.0D, 5.0D, 14.0D, 5.0D),
		Block.box(11.0D, 6.0D, 2.0D, 14.0D, 14.0D, 5.0D),
		Block.box(2.0D, 6.0D, 11.0D, 5.0D, 14.0D, 14.0D),
		Block.box(11.0D, 6.0D, 11.0D, 14.0D, 14.0D, 14.0D),
		Block.box(3.0D, 12.0D, 3.0D, 13.0D, 15.0D, 13.0D),
		Block.box(6.0D, 7.0D, 6.0D, 10.0D, 13.0D, 10.0D));

	public RealmHabitatChimeBlock(BlockBehaviour.Properties properties) {
		super(properties);
		this.registerDefaultState(this.stateDefinition.any().setValue(MODE, Mode.WAYFARER).setValue(ACTIVE, false));
	}

	@Override
	protected MapCodec<? extends Block> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(MODE, ACTIVE);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Outside the three known dimensions this is null and the chime falls back to WAYFARER,
		// but useWithoutItem still rejects it there because the live mode is null.
		Mode mode = modeForDimension(context.getLevel());
		return this.defaultBlockState().setValue(MODE, mode == null ? Mode.WAYFARER : mode);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// The client only reports success; all checks and effects run on the server.
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer) || serverPlayer.isSpectator()) {
			return InteractionResult.CONSUME;
		}
		Mode mode = modeForDimension(serverLevel);
		// The mode stored at placement must equal the current dimension's mode, so a chime in an
		// unrecognised dimension always shows the wrong-realm message.
		if (mode == null || state.getValue(MODE) != mode) {
			serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.realm_habitat_chime.wrong_realm"), true);
			return InteractionResult.CONSUME;
		}
		// ACTIVE means resting; only the scheduled tick clears it.
		if (state.getValue(ACTIVE)) {
			serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.realm_habitat_chime.resting"), true);
			return InteractionResult.CONSUME;
		}
		activateFromFacility(serverLevel, pos, mode);
		return InteractionResult.CONSUME;
	}

	/**
	 * Gathers candidates with the same tests that callNearbyResidents repeats, and passes a no-op
	 * callback. Returns the number of mobs whose path was accepted.
	 */
	public static int activateFromFacility(ServerLevel level, BlockPos pos, Mode expectedMode) {
		List<PathfinderMob> residents = level.getEntitiesOfClass(PathfinderMob.class, new AABB(pos).inflate(CALL_RADIUS),
			mob -> mob.isAlive() && mob.getTarget() == null && !mob.isLeashed() && !mob.isPassenger() && !mob.isVehicle()
				&& mob.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= CALL_RADIUS * CALL_RADIUS
				&& matchesMode(mob, expectedMode));
		return activateFromFacility(level, pos, expectedMode, residents, mob -> {
		});
	}

	/**
	 * Lets callers supply their own candidate list and a per-responder callback; the list is
	 * filtered again, so unfiltered lists are accepted.
	 */
	public static int activateFromFacility(ServerLevel level, BlockPos pos, Mode expectedMode, List<PathfinderMob> residents,
			Consumer<PathfinderMob> onResponder) {
		BlockState state = level.getBlockState(pos);
		// Every condition is rechecked because callers can reach this without useWithoutItem; on
		// any mismatch, or if already active, nothing changes and 0 is returned.
		if (!(state.getBlock() instanceof RealmHabitatChimeBlock block) || state.getValue(MODE) != expectedMode
			|| state.getValue(ACTIVE) || modeForDimension(level) != expectedMode) {
			return 0;
		}
		// The chime activates and starts resting even when no mob responds, so a call with zero
		// responders still uses up the cooldown.
		int responders = callNearbyResidents(pos, expectedMode, residents, onResponder);
		level.setBlock(pos, state.setValue(ACTIVE, true), Block.UPDATE_ALL);
		// This scheduled tick is what runs tick() to clear ACTIVE; without it the chime would stay
		// resting.
		level.scheduleTick(pos, block, ACTIVE_TICKS);
		playCall(level, pos, expectedMode);
		return responders;
	}

	private static int callNearbyResidents(BlockPos pos, Mode mode, List<PathfinderMob> residents,
			Consumer<PathfinderMob> onResponder) {
		// Works on a copy so removeIf and sort leave the caller's list untouched.
		List<PathfinderMob> responders = new ArrayList<>(residents);
		double callRadiusSqr = CALL_RADIUS * CALL_RADIUS;
		responders.removeIf(mob -> !mob.isAlive() || mob.getTarget() != null || mob.isLeashed() || mob.isPassenger() || mob.isVehicle()
			|| !matchesMode(mob, mode) || mob.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > callRadiusSqr);
		// Nearest first, so the cap keeps the closest mobs.
		responders.sort(Comparator.comparingDouble(mob -> mob.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D)));
		int moved = 0;
		// Mobs whose moveTo fails are skipped without using a ring slot; moved counts only
		// successes and also picks the angle.
		for (PathfinderMob mob : responders) {
			if (moved >= MAX_RESPONDERS) {
				break;
			}
			// Spread responders evenly on a ring of radius 3 around the chime.
			double angle = moved * Math.PI * 2.0D / MAX_RESPONDERS;
			double targetX = pos.getX() + 0.5D + Math.cos(angle) * 3.0D;
			double targetZ = pos.getZ() + 0.5D + Math.sin(angle) * 3.0D;
			// Faces the mob toward a point half a block above the chime's centre.
			mob.getLookControl().setLookAt(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D);
			// Targets the chime's own Y at base speed; false means navigation found no path.
			if (mob.getNavigation().moveTo(targetX, pos.getY(), targetZ, 1.0D)) {
				onResponder.accept(mob);
				moved++;
			}
		}
		return moved;
	}

	/**
	 * WAYFARER takes the lost traveler or any Animal that is not tame, so untamed tamable animals
	 * count too. CONFLUENCE and INTERLAYER each accept a fixed set of eight mod entity types.
	 */
	public static boolean matchesMode(PathfinderMob mob, Mode mode) {
		return switch (mode) {
			case WAYFARER -> mob.getType() == ModEntities.LOST_TRAVELER.get()
				|| mob instanceof Animal animal && (!(animal instanceof TamableAnimal tamable) || !tamable.isTame());
			case CONFLUENCE -> mob.getType() == ModEntities.CRYSTAL_CHIME_SPIRIT.get()
				|| mob.getType() == ModEntities.CRYSTAL_FEATHER_BIRD.get()
				|| mob.getType() == ModEntities.ECHO_DEER.get()
				|| mob.getType() == ModEntities.GLOW_RABBIT.get()
				|| mob.getType() == ModEntities.MOSS_BACK_TURTLE.get()
				|| mob.getType() == ModEntities.DREAMING_DEER.get()
				|| mob.getType() == ModEntities.BROKEN_BELL_CROW.get()
				|| mob.getType() == ModEntities.WIND_SAC_MOTH.get();
			case INTERLAYER -> mob.getType() == ModEntities.FOLDPAGE_BUG.get()
				|| mob.getType() == ModEntities.ANCHOR_SHELL_BEAST.get()
				|| mob.getType() == ModEntities.ASHBACK_GRAZER.get()
				|| mob.getType() == ModEntities.ASHVEIL_STALKER.get()
				|| mob.getType() == ModEntities.FOLDED_MANTIS.get()
				|| mob.getType() == ModEntities.GRAVITY_RAM.get()
				|| mob.getType() == ModEntities.HUSHLIGHT_JELLY.get()
				|| mob.getType() == ModEntities.RIFT_GLIDER.get();
		};
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		// A tick on a state that is already inactive does nothing.
		if (!state.getValue(ACTIVE)) {
			return;
		}
		level.setBlock(pos, state.setValue(ACTIVE, false), Block.UPDATE_ALL);
		// A small puff of eight particles marks the end of the rest.
		level.sendParticles(ParticleTypes.POOF, pos.getX() + 0.5D, pos.getY() + 0.9D, pos.getZ() + 0.5D, 8, 0.3D, 0.2D, 0.3D, 0.01D);
	}

	@Override
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
		// Client-side only; while active, about half of display ticks emit one particle.
		if (!state.getValue(ACTIVE) || random.nextInt(2) != 0) {
			return;
		}
		// Picks a random point on a ring 0.25 to 0.75 blocks from the centre and 0.8 to 1.45 above
		// the block base. The horizontal velocity is perpendicular to the radius, so particles
		// drift around the chime while rising slightly.
		double angle = random.nextDouble() * Math.PI * 2.0D;
		double radius = 0.25D + random.nextDouble() * 0.5D;
		level.addParticle(particleFor(state.getValue(MODE)), pos.getX() + 0.5D + Math.cos(angle) * radius,
			pos.getY() + 0.8D + random.nextDouble() * 0.65D, pos.getZ() + 0.5D + Math.sin(angle) * radius,
			-Math.sin(angle) * 0.01D, 0.02D, Math.cos(angle) * 0.01D);
	}

	/**
	 * Maps the dimension id to a mode, returning null for any other dimension; both placement and
	 * activation depend on this.
	 */
	public static Mode modeForDimension(Level level) {
		ResourceLocation dimensionId = level.dimension().location();
		if (dimensionId.equals(Level.OVERWORLD.location())) {
			return Mode.WAYFARER;
		}
		if (dimensionId.equals(EchoPermission.ECHO_REALM_ID)) {
			return Mode.CONFLUENCE;
		}
		if (dimensionId.equals(EchoPermission.DEEP_ECHOES_ID)) {
			return Mode.INTERLAYER;
		}
		return null;
	}

	private static void playCall(ServerLevel level, BlockPos pos, Mode mode) {
		// Spreads 36 particles in a wide cloud above the chime.
		level.sendParticles(particleFor(mode), pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D, 36, 0.85D, 0.5D, 0.85D, 0.05D);
		SoundEvent event = switch (mode) {
			case WAYFARER -> SoundEvents.BELL_BLOCK;
			case CONFLUENCE -> SoundEvents.AMETHYST_BLOCK_RESONATE;
			case INTERLAYER -> SoundEvents.RESPAWN_ANCHOR_AMBIENT;
		};
		float pitch = switch (mode) {
			case WAYFARER -> 1.15F;
			case CONFLUENCE -> 1.45F;
			case INTERLAYER -> 0.75F;
		};
		// A null player sends the sound to everyone nearby, including the one who used the chime.
		level.playSound(null, pos, event, SoundSource.BLOCKS, 0.9F, pitch);
	}

	private static ParticleOptions particleFor(Mode mode) {
		return switch (mode) {
			case WAYFARER -> ParticleTypes.WAX_ON;
			case CONFLUENCE -> ParticleTypes.GLOW;
			case INTERLAYER -> ParticleTypes.SCULK_SOUL;
		};
	}

	/**
	 * The serialized names are the values stored in the mode block state property.
	 */
	public enum Mode implements StringRepresentable {
		WAYFARER("wayfarer"),
		CONFLUENCE("confluence"),
		INTERLAYER("interlayer");

		private final String name;

		Mode(String name) {
			this.name = name;
		}

		@Override
		public String getSerializedName() {
			return this.name;
		}
	}
}
