package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Stand-in for Minecraft's ServerPlayerGameMode, not the class: the player's actions as the game
 * dispatches them when its client says the player used an item, used one on a block or broke a
 * block.
 */
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** The game mode the server gave the player. */
    public GameType getGameModeForPlayer() {
        return this.player.gameType;
    }

    /** Uses the item in the hand in the air; the hand then holds what the item's use leaves. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, player, hand);
        if (result.getObject() != stack || result.getResult().consumesAction()) {
            player.setItemInHand(hand, result.getObject());
        }
        return result.getResult();
    }

    /**
     * Uses the item in the hand on a block: the block's useItemOn first; only when it passes to
     * the default interaction, and for the main hand, the block's useWithoutItem; then the item's
     * useOn. A sneaking player holding something skips the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        boolean skipBlock = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!skipBlock) {
            ItemInteractionResult itemResult = state.getBlock().invokeUseItemOn(stack, state, level, pos, player, hand, hitResult);
            if (itemResult.consumesAction()) {
                return itemResult.result();
            }
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult blockResult = state.getBlock().invokeUseWithoutItem(state, level, pos, player, hitResult);
                if (blockResult.consumesAction()) {
                    return blockResult;
                }
            }
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        return stack.getItem().useOn(new UseOnContext(player, hand, hitResult));
    }

    /**
     * Breaks the block at the position, as a player in survival does once mining finishes: posts
     * BlockEvent.BreakEvent, which may cancel it, then removes the block, and the held tool wears
     * from mining it (ItemStack.mineBlock).
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = this.player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, this.player)).isCanceled()) {
            return false;
        }
        boolean removed = level.removeBlock(pos, false);
        if (removed) {
            this.player.getMainHandItem().mineBlock(level, state, pos, this.player);
        }
        return removed;
    }
}
