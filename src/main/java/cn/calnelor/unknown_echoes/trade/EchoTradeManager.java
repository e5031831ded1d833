package cn.calnelor.unknown_echoes.trade;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.network.TradeListPayload;
import cn.calnelor.unknown_echoes.registry.ModEntityTags;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Echo trades: a player who right-clicks a trader (an entity whose type is in the
 * unknown_echoes:echo_traders tag) gets its list of offers on the client; the client then asks for
 * one offer by index. A trade needs the trader alive and within TRADE_RANGE, and the cost in the
 * player's main inventory; the cost is taken and the result given.
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID)
public final class EchoTradeManager {
    private static final double TRADE_RANGE = 8.0D;

    private EchoTradeManager() {
    }

    /** The offers every trader makes: echo shards for an echo core, echo dust for a shard. */
    private static List<TradeListPayload.Offer> offers() {
        return List.of(
                new TradeListPayload.Offer(new ItemStack(ModItems.ECHO_SHARD.get(), 8), new ItemStack(ModItems.ECHO_CORE.get())),
                new TradeListPayload.Offer(new ItemStack(ModItems.ECHO_DUST.get(), 4), new ItemStack(ModItems.ECHO_SHARD.get())));
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player && isTrader(event.getTarget())) {
            PacketDistributor.sendToPlayer(player, new TradeListPayload(event.getTarget().getId(), offers()));
            event.setCancellationResult(InteractionResult.CONSUME);
            event.setCanceled(true);
        }
    }

    public static void handleTradeRequest(ServerPlayer player, int entityId, int tradeIndex) {
        Entity trader = player.level().getEntity(entityId);
        List<TradeListPayload.Offer> offers = offers();
        if (trader == null || !isTrader(trader) || !trader.isAlive()
                || trader.distanceToSqr(player) > TRADE_RANGE * TRADE_RANGE
                || tradeIndex < 0 || tradeIndex >= offers.size()) {
            return;
        }
        TradeListPayload.Offer offer = offers.get(tradeIndex);
        Inventory inventory = player.getInventory();
        if (count(inventory, offer.cost()) < offer.cost().getCount()) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.trade.cannot_afford"), true);
            return;
        }
        int left = offer.cost().getCount();
        for (ItemStack stack : inventory.items) {
            if (left > 0 && ItemStack.isSameItemSameComponents(stack, offer.cost())) {
                int taken = Math.min(left, stack.getCount());
                stack.shrink(taken);
                left -= taken;
            }
        }
        if (!inventory.add(offer.result().copy())) {
            inventory.add(offer.cost().copy());
            player.displayClientMessage(Component.translatable("message.unknown_echoes.trade.inventory_full"), true);
            return;
        }
        player.displayClientMessage(Component.translatable("message.unknown_echoes.trade.done"), true);
    }

    private static boolean isTrader(Entity entity) {
        return entity.getType().is(ModEntityTags.ECHO_TRADERS);
    }

    private static int count(Inventory inventory, ItemStack wanted) {
        int count = 0;
        for (ItemStack stack : inventory.items) {
            if (ItemStack.isSameItemSameComponents(stack, wanted)) {
                count += stack.getCount();
            }
        }
        return count;
    }
}
