/*
 * Turns held items into other items or effects. The recipe set comes from a MODE block-state
 * property, which must match the realm mode derived from the current dimension. Server-side clicks
 * with an item go through useItemOn, which checks the realm, sends the click to one of three
 * per-mode service methods, and falls back to a hint message. Empty-hand clicks go to
 * useWithoutItem, which hands off to RealmFacilityCircuitManager.tryTune. All recipes share craft,
 * consume and playSuccess, so cost removal (skipped in creative), output delivery and feedback
 * work the same in every mode. The mode is fixed at placement from the dimension and also drives
 * idle client particles.
 */
package cn.calnelor.unknown_echoes.block;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.ecology.RealmFacilityCircuitManager;
import cn.calnelor.unknown_echoes.registry.ModItems;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Service block whose recipes depend on its MODE, and which only works in the realm matching that
 * mode. Every server-side use with an item returns CONSUME, so the held item's own use never
 * fires, even when no recipe matched.
 */
public final class RealmServicePlinthBlock extends Block {
    /**
     * Rebuilds the block from its Properties alone, so the mode lives only in block state and not
     * in codec data.
     */
    public static final MapCodec<RealmServicePlinthBlock> CODEC = simpleCodec(RealmServicePlinthBlock::new);
    /**
     * Values are written with the Mode serialized names ("wayfarer", "confluence", "interlayer"),
     * so changing one of those strings changes how saved block states read back.
     */
    public static final EnumProperty<Mode> MODE = EnumProperty.create("mode", Mode.class);

    /**
     * Minimum count the held stack must have before a recipe fires; with a smaller stack the
     * service method returns false and the player gets the hint instead.
     */
    public static final int TRACING_PAPER_COST = 3;
    public static final int BREAD_COST = 4;
    public static final int BONE_MEAL_COST = 2;
    /**
     * Energy requested per echo shard. The refill call always gets this full amount, while the
     * message reports only what fits: at 8 of 10 energy, restored = min(6, 10 - 8) = 2.
     */
    public static final int ENERGY_REFILL = 6;
    public static final int DEEP_SAMPLE_COST = 2;

    /**
     * Four boxes in sixteenths of a block: a 14x3x14 base, a 10x7x10 column up to y=10, a 16x5x14
     * slab overlapping it from y=9 to 14, and a 6x2x6 cap reaching the top.
     */
    private static final VoxelShape SHAPE = Shapes.or(
        Block.box(1.0D, 0.0D, 1.0D, 15.0D, 3.0D, 15.0D),
        Block.box(3.0D, 3.0D, 3.0D, 13.0D, 10.0D, 13.0D),
        Block.box(0.0D, 9.0D, 1.0D, 16.0D, 14.0D, 15.0D),
        Block.box(5.0D, 14.0D, 5.0D, 11.0D, 16.0D, 11.0D));

    public RealmServicePlinthBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // WAYFARER is only the fallback; getStateForPlacement replaces it with the dimension's
        // mode whenever there is one.
        registerDefaultState(stateDefinition.any().setValue(MODE, Mode.WAYFARER));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MODE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Outside the three realms the mode is null, so the block is placed as WAYFARER. Such a
        // block always answers with wrong_realm there, because the live mode is also null.
        Mode mode = modeForDimension(context.getLevel());
        return defaultBlockState().setValue(MODE, mode == null ? Mode.WAYFARER : mode);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // An empty hand passes on to useWithoutItem, which tunes the circuit.
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client reports SUCCESS so the hand swings at once; every recipe runs on the server
        // only.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        // Clicks that are not from a server player, and clicks from spectators, are absorbed with
        // no message.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)
            || serverPlayer.isSpectator()) {
            return ItemInteractionResult.CONSUME;
        }
        Mode mode = modeForDimension(serverLevel);
        // The dimension must map to a mode and the stored MODE must equal it, so a wayfarer plinth
        // carried into the confluence realm refuses every item.
        if (mode == null || state.getValue(MODE) != mode) {
            serverPlayer.displayClientMessage(
                Component.translatable("message.unknown_echoes.realm_service_plinth.wrong_realm"), true);
            return ItemInteractionResult.CONSUME;
        }
        // Each service returns true when it ran a recipe or already showed its own message, as the
        // full-energy case does; false leads to the mode hint.
        boolean handled = switch (mode) {
            case WAYFARER -> useWayfarerService(serverLevel, pos, serverPlayer, stack);
            case CONFLUENCE -> useConfluenceService(serverLevel, pos, serverPlayer, stack);
            case INTERLAYER -> useInterlayerService(serverLevel, pos, serverPlayer, stack, hand);
        };
        if (!handled) showHint(serverPlayer, mode);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)
            || serverPlayer.isSpectator()) {
            return InteractionResult.CONSUME;
        }
        Mode mode = modeForDimension(level);
        if (mode == null || state.getValue(MODE) != mode) {
            serverPlayer.displayClientMessage(
                Component.translatable("message.unknown_echoes.realm_service_plinth.wrong_realm"), true);
            return InteractionResult.CONSUME;
        }
        // Only NOT_LINKED triggers the hint; other results produce no message from this method.
        RealmFacilityCircuitManager.Result result = RealmFacilityCircuitManager.tryTune(serverLevel, pos, serverPlayer, mode);
        if (result == RealmFacilityCircuitManager.Result.NOT_LINKED) showHint(serverPlayer, mode);
        return InteractionResult.CONSUME;
    }

    private static boolean useWayfarerService(ServerLevel level, BlockPos pos, ServerPlayer player, ItemStack stack) {
        // Checks run in order and the first match wins; the item type and the count are tested
        // together, so 2 tracing papers fall through to the hint.
        if (stack.is(ModItems.RECORD_TRACING_PAPER.get()) && stack.getCount() >= TRACING_PAPER_COST) {
            craft(level, pos, player, stack, TRACING_PAPER_COST, ModItems.CLUE_MAP.get());
            return true;
        }
        if (stack.is(Items.BREAD) && stack.getCount() >= BREAD_COST) {
            craft(level, pos, player, stack, BREAD_COST, ModItems.FAR_BELL_TRAIL_LOAF.get());
            return true;
        }
        return false;
    }

    private static boolean useConfluenceService(ServerLevel level, BlockPos pos, ServerPlayer player, ItemStack stack) {
        if (stack.is(Items.BONE_MEAL) && stack.getCount() >= BONE_MEAL_COST) {
            // One of the four flowers is picked uniformly with the player's random source:
            // nextInt(4) = 2 yields the star mist bloom.
            Item[] cuttings = {
                ModItems.ECHO_FLOWER.get(), ModItems.DREAM_FLOWER.get(),
                ModItems.STAR_MIST_BLOOM.get(), ModItems.CRYSTAL_BELLFLOWER.get()
            };
            craft(level, pos, player, stack, BONE_MEAL_COST, cuttings[player.getRandom().nextInt(cuttings.length)]);
            return true;
        }
        if (stack.is(ModItems.ECHO_SHARD.get())) {
            int current = ArtifactManager.getEnergy(player);
            int maximum = ArtifactManager.getMaxEnergy(player);
            // A full bar returns before the shard is taken, yet still returns true, so no hint
            // follows the energy_full message.
            if (current >= maximum) {
                player.displayClientMessage(
                    Component.translatable("message.unknown_echoes.realm_service_plinth.energy_full"), true);
                return true;
            }
            // The shard is spent even when only part of the refill fits.
            consume(player, stack, 1);
            int restored = Math.min(ENERGY_REFILL, maximum - current);
            ArtifactManager.refillEnergy(player, ENERGY_REFILL);
            player.displayClientMessage(Component.translatable(
                "message.unknown_echoes.realm_service_plinth.energy", restored), true);
            playSuccess(level, pos, Mode.CONFLUENCE);
            return true;
        }
        return false;
    }

    private static boolean useInterlayerService(ServerLevel level, BlockPos pos, ServerPlayer player, ItemStack stack,
                                                InteractionHand hand) {
        // Five harvested items map to deep foods; null means the stack is none of them.
        Item food = deepFoodFor(stack);
        if (food != null && stack.getCount() >= DEEP_SAMPLE_COST) {
            Item container = containerFor(food);
            // Tea and stew also need one empty bottle or bowl anywhere in the inventory, except in
            // creative. A missing container returns false before anything is spent.
            if (container != null && !player.getAbilities().instabuild) {
                ItemStack containerStack = findInventoryItem(player, container);
                if (containerStack.isEmpty()) return false;
                containerStack.shrink(1);
            }
            craft(level, pos, player, stack, DEEP_SAMPLE_COST, food);
            return true;
        }
        if (!stack.is(ModItems.RESONANCE_ALLOY_INGOT.get())) return false;
        // The ingot repairs whatever is held in the other hand
        InteractionHand otherHand = hand == InteractionHand.MAIN_HAND
            ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack target = player.getItemInHand(otherHand);
        // Only damageable items that are already damaged qualify; one ingot restores full
        // durability however worn the item is.
        if (target.isDamageableItem() && target.isDamaged()) {
            consume(player, stack, 1);
            target.setDamageValue(0);
            playSuccess(level, pos, Mode.INTERLAYER);
            return true;
        }
        return false;
    }

    private static Item deepFoodFor(ItemStack stack) {
        if (stack.is(ModItems.FOLDED_SPOREBLOOM.get())) return ModItems.FOLDED_SPORE_CRISP.get();
        if (stack.is(ModItems.GRAVITY_BELL.get())) return ModItems.GRAVITY_BELL_JELLY.get();
        if (stack.is(ModItems.HUSH_THORN.get())) return ModItems.HUSH_THORN_CANDY.get();
        if (stack.is(ModItems.WEIGHTLESS_BLOOM.get())) return ModItems.WEIGHTLESS_BLOOM_TEA.get();
        if (stack.is(ModItems.VOIDCAP.get())) return ModItems.VOIDCAP_STEW.get();
        return null;
    }

    /**
     * Only tea and stew name a container; every other deep food needs none.
     */
    private static Item containerFor(Item food) {
        if (food == ModItems.WEIGHTLESS_BLOOM_TEA.get()) return Items.GLASS_BOTTLE;
        if (food == ModItems.VOIDCAP_STEW.get()) return Items.BOWL;
        return null;
    }

    /**
     * Searches the main inventory (hotbar included), then the offhand, and returns the live stack,
     * so shrinking it edits the inventory directly; armor slots are not searched.
     */
    private static ItemStack findInventoryItem(ServerPlayer player, Item item) {
        for (ItemStack stack : player.getInventory().items) if (stack.is(item)) return stack;
        for (ItemStack stack : player.getInventory().offhand) if (stack.is(item)) return stack;
        return ItemStack.EMPTY;
    }

    private static void craft(ServerLevel level, BlockPos pos, ServerPlayer player, ItemStack input, int cost,
                              Item outputItem) {
        consume(player, input, cost);
        ItemStack output = new ItemStack(outputItem);
        // When the inventory cannot take the result, it is dropped at the player rather than lost.
        if (!player.addItem(output)) player.drop(output, false);
        // The feedback uses the dimension's mode, which equals the block's MODE here because
        // useItemOn already checked that they match.
        playSuccess(level, pos, modeForDimension(level));
    }

    private static void consume(ServerPlayer player, ItemStack stack, int count) {
        // Creative players keep their items, both for recipe costs and for shards and ingots.
        if (!player.getAbilities().instabuild) stack.shrink(count);
    }

    private static void showHint(Player player, Mode mode) {
        // The key ends in the mode's serialized name, for example "...hint.confluence".
        player.displayClientMessage(Component.translatable(
            "message.unknown_echoes.realm_service_plinth.hint." + mode.getSerializedName()), true);
    }

    /**
     * Maps the chime block's dimension lookup onto this block's enum constant by constant, so both
     * blocks treat the same dimensions as the same realms; a dimension with no realm gives null.
     */
    private static Mode modeForDimension(Level level) {
        RealmHabitatChimeBlock.Mode shared = RealmHabitatChimeBlock.modeForDimension(level);
        if (shared == null) return null;
        return switch (shared) {
            case WAYFARER -> Mode.WAYFARER;
            case CONFLUENCE -> Mode.CONFLUENCE;
            case INTERLAYER -> Mode.INTERLAYER;
        };
    }

    private static void playSuccess(ServerLevel level, BlockPos pos, Mode mode) {
        // A null mode (no realm dimension) skips both particles and sound.
        if (mode == null) return;
        // Sends 32 particles spread about 0.45 blocks sideways and 0.35 vertically around a point
        // 0.1 above the block's top.
        level.sendParticles(particleFor(mode), pos.getX() + 0.5D, pos.getY() + 1.1D, pos.getZ() + 0.5D,
            32, 0.45D, 0.35D, 0.45D, 0.035D);
        SoundEvent event = switch (mode) {
            case WAYFARER -> SoundEvents.BOOK_PAGE_TURN;
            case CONFLUENCE -> SoundEvents.AMETHYST_BLOCK_CHIME;
            case INTERLAYER -> SoundEvents.ANVIL_USE;
        };
        // Passing a null player means the user hears the sound too. Volume is fixed at 0.8, and
        // the pitch is chosen per mode.
        level.playSound(null, pos, event, SoundSource.BLOCKS, 0.8F,
            switch (mode) {
                case WAYFARER -> 1.2F;
                case CONFLUENCE -> 1.5F;
                case INTERLAYER -> 0.8F;
            });
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Fires on roughly one tick in three. It emits one particle on a ring 0.18 to 0.48 blocks
        // from the centre and 0 to 0.5 above the top, drifting up at 0.012 per tick.
        if (random.nextInt(3) != 0) return;
        Mode mode = state.getValue(MODE);
        double angle = random.nextDouble() * Math.PI * 2.0D;
        double radius = 0.18D + random.nextDouble() * 0.30D;
        level.addParticle(particleFor(mode),
            pos.getX() + 0.5D + Math.cos(angle) * radius,
            pos.getY() + 1.0D + random.nextDouble() * 0.5D,
            pos.getZ() + 0.5D + Math.sin(angle) * radius, 0.0D, 0.012D, 0.0D);
    }

    /**
     * The same per-mode particle serves both the success burst and the idle effect.
     */
    private static ParticleOptions particleFor(Mode mode) {
        return switch (mode) {
            case WAYFARER -> ParticleTypes.WAX_ON;
            case CONFLUENCE -> ParticleTypes.HAPPY_VILLAGER;
            case INTERLAYER -> ParticleTypes.REVERSE_PORTAL;
        };
    }

    /**
     * The serialized names feed both the block-state values and the hint translation keys, so each
     * name must stay stable.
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
            return name;
        }
    }
}
