/*
 * Makes a flower block whose two interactions, picking it by hand and using bone meal on it, do
 * work only on the server. The client side just returns SUCCESS. Both paths hand the block's own
 * item to the player through giveHarvest and then play particles and a sound through
 * presentHarvest. Picking removes the block before giving the item. Bone meal uses up one item and
 * leaves the flower in place.
 */
package cn.calnelor.unknown_echoes.block.deep;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/// A flower that can also grow on its native ground block. Using it with an
/// empty hand picks it; bone meal yields a harvest item without removing it.
public class DeepBiomePlantBlock extends FlowerBlock {
    /**
     * Only looked up when mayPlaceOn runs, not when the block is constructed.
     */
    private final Supplier<? extends Block> nativeGround;

    public DeepBiomePlantBlock(
            Holder<MobEffect> effect,
            float effectSeconds,
            BlockBehaviour.Properties properties,
            Supplier<? extends Block> nativeGround
    ) {
        super(effect, effectSeconds, properties);
        this.nativeGround = nativeGround;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // The plant stands on its native ground or on any soil the plain FlowerBlock rule accepts.
        return state.is(nativeGround.get()) || super.mayPlaceOn(state, level, pos);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // A level or player that is not the server type ends the interaction without a harvest.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.CONSUME;
        }
        if (serverPlayer.isSpectator()) {
            return InteractionResult.CONSUME;
        }
        Item harvestItem = asItem();
        // The short circuit skips removal when the block has no item. The item is given only when
        // removeBlock actually removed the block.
        if (harvestItem == Items.AIR || !serverLevel.removeBlock(pos, false)) {
            return InteractionResult.CONSUME;
        }
        giveHarvest(serverPlayer, harvestItem);
        presentHarvest(serverLevel, pos);
        return InteractionResult.CONSUME;
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hitResult
    ) {
        // Any other item passes to the default block interaction, which is useWithoutItem, so the
        // plant is picked as with an empty hand.
        if (!stack.is(Items.BONE_MEAL)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return ItemInteractionResult.CONSUME;
        }
        if (serverPlayer.isSpectator()) {
            return ItemInteractionResult.CONSUME;
        }
        Item harvestItem = asItem();
        if (harvestItem == Items.AIR) {
            return ItemInteractionResult.CONSUME;
        }
        // The flower stays, so each bone meal used gives exactly one more harvest item.
        stack.consume(1, player);
        giveHarvest(serverPlayer, harvestItem);
        presentHarvest(serverLevel, pos);
        return ItemInteractionResult.CONSUME;
    }

    private static void giveHarvest(ServerPlayer player, Item harvestItem) {
        ItemStack harvest = new ItemStack(harvestItem);
        // add returns false when the inventory cannot take the single item; it is then dropped at
        // the player.
        if (!player.getInventory().add(harvest)) {
            player.drop(harvest, false);
        }
    }

    private static void presentHarvest(ServerLevel level, BlockPos pos) {
        // Six particles centred on the block, 0.7 up, spread 0.18 horizontally and 0.25
        // vertically, speed 0.02.
        level.sendParticles(
                ParticleTypes.HAPPY_VILLAGER,
                pos.getX() + 0.5D,
                pos.getY() + 0.7D,
                pos.getZ() + 0.5D,
                6,
                0.18D,
                0.25D,
                0.18D,
                0.02D
        );
        // A null player sends the sound to everyone nearby, including the player who harvested.
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.45F, 1.35F);
    }
}
