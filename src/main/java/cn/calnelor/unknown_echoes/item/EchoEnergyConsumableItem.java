/*
 * Consumable that restores a fixed amount of echo energy after a configurable use time. Use is
 * refused when energy is already at maximum. The client reads ClientArtifactCache and the server
 * reads ArtifactManager. finishUsingItem repeats the server check before the superclass consumes
 * the stack, then refills energy on the server only.
 */
package cn.calnelor.unknown_echoes.item;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.client.ClientArtifactCache;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class EchoEnergyConsumableItem extends Item {
    private final int restoredEnergy;
    private final int useDurationTicks;

    public EchoEnergyConsumableItem(int restoredEnergy, int useDurationTicks, Properties properties) {
        super(properties);
        this.restoredEnergy = restoredEnergy;
        this.useDurationTicks = useDurationTicks;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return useDurationTicks;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client a negative cached energy counts as not full, so the use starts and the
        // server check decides. On the server, a player that is not a ServerPlayer is never
        // treated as full.
        boolean alreadyFull = level.isClientSide
                ? ClientArtifactCache.getEnergy() >= 0 && ClientArtifactCache.getEnergy() >= ClientArtifactCache.getMaxEnergy()
                : player instanceof ServerPlayer serverPlayer
                && ArtifactManager.getEnergy(serverPlayer) >= ArtifactManager.getMaxEnergy(serverPlayer);
        if (alreadyFull) {
            return InteractionResultHolder.fail(stack);
        }
        return super.use(level, player, hand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Energy may have filled during the use, and returning the stack untouched then skips the
        // superclass so nothing is consumed.
        if (!level.isClientSide && entity instanceof ServerPlayer player
                && ArtifactManager.getEnergy(player) >= ArtifactManager.getMaxEnergy(player)) {
            return stack;
        }
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (!level.isClientSide && entity instanceof ServerPlayer player) {
            // The refill runs after consumption and passes restoredEnergy unchanged to
            // ArtifactManager.
            ArtifactManager.refillEnergy(player, restoredEnergy);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip receives restoredEnergy as its format argument.
        tooltip.add(Component.translatable("tooltip.unknown_echoes.echo_candy.energy", restoredEnergy)
                .withStyle(ChatFormatting.AQUA));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
