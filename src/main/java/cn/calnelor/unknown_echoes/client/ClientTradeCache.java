package cn.calnelor.unknown_echoes.client;

import cn.calnelor.unknown_echoes.client.gui.overview.EchoOverviewScreen;
import cn.calnelor.unknown_echoes.network.TradeListPayload;
import cn.calnelor.unknown_echoes.network.TradeRequestPayload;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The trader the server last opened on this client and its offers. Opening shows them in the
 * overview screen, whose trade buttons ask the server for one offer. The trader is forgotten when
 * that screen closes or the trader is gone, so later screens show no rows of it.
 */
public final class ClientTradeCache {
    @Nullable
    private static TradeListPayload open;

    private ClientTradeCache() {
    }

    /** Closes the open screen first, which forgets the trader before, then shows this one's offers. */
    public static void openFromServer(TradeListPayload payload) {
        Minecraft.getInstance().setScreen(null);
        open = payload;
        Minecraft.getInstance().setScreen(new EchoOverviewScreen(null, null));
    }

    /** Forgets the open trader once it is gone from the client's level; true when it did. */
    public static boolean forgetIfGone() {
        Minecraft minecraft = Minecraft.getInstance();
        if (open == null || minecraft.level != null && minecraft.level.getEntity(open.entityId()) instanceof Entity trader
                && trader.isAlive()) {
            return false;
        }
        open = null;
        return true;
    }

    /** The open trader's offers; none when no trader is open. */
    public static List<TradeListPayload.Offer> getOffers() {
        return open == null ? List.of() : open.offers();
    }

    /** Asks the server to make the open trader's offer of that index. */
    public static void requestTrade(int tradeIndex) {
        if (open != null) {
            PacketDistributor.sendToServer(new TradeRequestPayload(open.entityId(), tradeIndex));
        }
    }

    public static void clear() {
        open = null;
    }
}
