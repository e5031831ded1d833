/*
 * Builds its buttons in init and draws its text lines in render, and it reads the client caches on
 * every call instead of keeping its own copy of synced data. Station buttons come first, one row
 * per artifact type, and one trade button per cached offer follows below them. onJournalSync and
 * onArtifactSync rebuild the widgets of whichever EchoOverviewScreen is showing. tick drops the
 * trade rows once the trader is gone, and removed clears the trade cache.
 */
package cn.calnelor.unknown_echoes.client.gui.overview;

import cn.calnelor.unknown_echoes.artifact.ArtifactStationBlock;
import cn.calnelor.unknown_echoes.artifact.ArtifactType;
import cn.calnelor.unknown_echoes.client.ClientAbilityCache;
import cn.calnelor.unknown_echoes.client.ClientArtifactCache;
import cn.calnelor.unknown_echoes.client.ClientJournalCache;
import cn.calnelor.unknown_echoes.client.ClientTradeCache;
import cn.calnelor.unknown_echoes.journal.DeepEchoesProgressCatalog;
import cn.calnelor.unknown_echoes.journal.ExplorationClue;
import cn.calnelor.unknown_echoes.network.ArtifactActionPayload;
import cn.calnelor.unknown_echoes.network.JournalSyncPayload;
import cn.calnelor.unknown_echoes.network.SyncAbilityPayload;
import cn.calnelor.unknown_echoes.network.TradeListPayload;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The player's overview: echo energy, the journal's clues and research levels, the Deep Echoes
 * progress the client knows (echoes held, bosses defeated, structures known, artifacts claimed, as
 * DeepEchoesProgressCatalog counts them), and the open trader's offers. Opened at an artifact
 * station it also offers that station's actions: record each artifact at a record table; upgrade
 * it, or tune it to one of its words, at a tuning table. Each action goes to the server as an
 * ArtifactActionPayload; syncs redraw the open screen.
 */
public class EchoOverviewScreen extends Screen {
    /**
     * The vertical step between button rows is a 20-pixel button plus a 2-pixel gap.
     */
    private static final int ROW = 22;

    /**
     * Both fields are null for a plain overview, and init adds station buttons only when both are
     * set.
     */
    @Nullable
    private final ArtifactStationBlock.Mode stationMode;
    @Nullable
    private final BlockPos stationPos;

    public EchoOverviewScreen(@Nullable ArtifactStationBlock.Mode stationMode, @Nullable BlockPos stationPos) {
        super(Component.translatable("screen.unknown_echoes.overview"));
        this.stationMode = stationMode;
        this.stationPos = stationPos;
    }

    public static void onJournalSync() {
        refreshOpenScreen();
    }

    public static void onArtifactSync() {
        refreshOpenScreen();
    }

    public static void openArtifactStation(ArtifactStationBlock.Mode mode, BlockPos pos) {
        Minecraft.getInstance().setScreen(new EchoOverviewScreen(mode, pos));
    }

    /**
     * A rebuild happens only when an EchoOverviewScreen is the current screen. Otherwise the sync
     * is ignored here, and the next init reads the updated caches anyway.
     */
    private static void refreshOpenScreen() {
        if (Minecraft.getInstance().screen instanceof EchoOverviewScreen screen) {
            screen.rebuildWidgets();
        }
    }

    @Override
    protected void init() {
        // Buttons start at the screen's horizontal centre and extend to the right; the first row
        // is at y 40.
        int x = this.width / 2;
        int y = 40;
        if (this.stationMode != null && this.stationPos != null) {
            for (ArtifactType type : ArtifactType.values()) {
                int buttonX = x;
                // A record table gives one button per type. Any other mode gives an upgrade button
                // followed by one tune button per word, each 100 pixels further right, so a type
                // with two words fills x, x+100 and x+200.
                if (this.stationMode == ArtifactStationBlock.Mode.RECORD) {
                    // The server tells the actions apart by this id: 0 records, 1 upgrades, 2
                    // tunes. Only tuning sends a non-empty word.
                    addAction("record", type, 0, "", buttonX, y);
                } else {
                    addAction("upgrade", type, 1, "", buttonX, y);
                    for (String word : type.getTunings()) {
                        buttonX += 100;
                        addAction("tune." + word, type, 2, word, buttonX, y);
                    }
                }
                // The row advances once per artifact type, so the trade buttons start below the
                // last station row.
                y += ROW;
            }
        }
        List<TradeListPayload.Offer> offers = ClientTradeCache.getOffers();
        for (int index = 0; index < offers.size(); index++) {
            // This per-iteration copy is what the click lambda captures. It is the offer's
            // position in the cached list, which requestTrade sends back to the server.
            int tradeIndex = index;
            TradeListPayload.Offer offer = offers.get(index);
            // The cost and result items are passed as their toString text, not as translated
            // names.
            addRenderableWidget(Button.builder(Component.translatable("screen.unknown_echoes.overview.trade",
                            offer.cost().getCount(), offer.cost().getItem().toString(),
                            offer.result().getCount(), offer.result().getItem().toString()),
                    button -> ClientTradeCache.requestTrade(tradeIndex)).bounds(x, y, 200, 20).build());
            y += ROW;
        }
    }

    /** A trader gone from the client's level is forgotten, and its rows with it. */
    @Override
    public void tick() {
        // forgetIfGone returns true only on the call that clears the trader. The rebuild then runs
        // init with no offers, so the trade rows disappear once.
        if (ClientTradeCache.forgetIfGone()) {
            rebuildWidgets();
        }
    }

    /** Closing the screen (or leaving it for another) forgets the open trader. */
    @Override
    public void removed() {
        // rebuildWidgets does not call removed, so refreshes keep the trader. Closing this screen
        // or replacing it with another one forgets it.
        ClientTradeCache.clear();
    }

    private void addAction(String action, ArtifactType type, int actionId, String word, int x, int y) {
        // The station position is captured in a local so each button's lambda sends the position
        // fixed when the button was built.
        BlockPos pos = this.stationPos;
        addRenderableWidget(Button.builder(Component.translatable("screen.unknown_echoes.overview." + action,
                        Component.translatable("item.unknown_echoes." + type.getId())),
                button -> PacketDistributor.sendToServer(new ArtifactActionPayload(actionId, type.getId(), pos, word)))
                .bounds(x, y, 96, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Text starts at y 24 on the left edge, and each following line sits one font line plus 2
        // pixels lower.
        int y = 24;
        guiGraphics.drawString(this.font, Component.translatable("screen.unknown_echoes.overview.energy",
                Math.max(0, ClientArtifactCache.getEnergy()), ClientArtifactCache.getMaxEnergy()), 8, y, 0xFFFFFF);
        JournalSyncPayload journal = ClientJournalCache.getJournal();
        y += this.font.lineHeight + 2;
        guiGraphics.drawString(this.font, Component.translatable("screen.unknown_echoes.overview.research",
                journal.researchLevels().toString()), 8, y, 0xFFFFFF);
        SyncAbilityPayload record = ClientAbilityCache.getRecord();
        // Abilities are read as a bitmask indexed by enum ordinal. For example, the ability with
        // ordinal 3 counts when bit 1 << 3, which is 8, is set in record.abilities(), so
        // reordering that enum changes which bits count.
        long echoes = DeepEchoesProgressCatalog.ABILITIES.stream()
                .filter(ability -> (record.abilities() & 1 << ability.ordinal()) != 0).count();
        int bosses = DeepEchoesProgressCatalog.countKnown(record.defeatedBosses(), DeepEchoesProgressCatalog.BOSS_IDS);
        // Structures are counted from the structure ids of the journal's clues, whether or not
        // each clue is visited.
        int structures = DeepEchoesProgressCatalog.countKnown(journal.clues().stream().map(ExplorationClue::structureId).toList(),
                DeepEchoesProgressCatalog.STRUCTURE_IDS);
        int artifacts = DeepEchoesProgressCatalog.countKnown(ClientArtifactCache.getClaimed(),
                DeepEchoesProgressCatalog.ARTIFACTS.stream().map(ArtifactType::getId).toList());
        y += this.font.lineHeight + 2;
        guiGraphics.drawString(this.font, Component.translatable("screen.unknown_echoes.overview.deep_echoes",
                echoes, DeepEchoesProgressCatalog.ABILITIES.size(), bosses, DeepEchoesProgressCatalog.BOSS_IDS.size(),
                structures, DeepEchoesProgressCatalog.STRUCTURE_IDS.size(), artifacts, DeepEchoesProgressCatalog.ARTIFACTS.size()),
                8, y, 0xFFFFFF);
        for (ExplorationClue clue : journal.clues()) {
            y += this.font.lineHeight + 2;
            // Each clue gets its own line with its coordinates, and a visited clue gets a trailing
            // asterisk.
            guiGraphics.drawString(this.font, Component.translatable("screen.unknown_echoes.overview.clue",
                    clue.structureId(), clue.pos().getX(), clue.pos().getY(), clue.pos().getZ(), clue.visited() ? "*" : ""), 8, y, 0xFFFFFF);
        }
    }
}
