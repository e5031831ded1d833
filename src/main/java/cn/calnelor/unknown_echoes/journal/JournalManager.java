package cn.calnelor.unknown_echoes.journal;

import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.network.JournalSyncPayload;
import cn.calnelor.unknown_echoes.registry.ModAttachments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A player's journal (JournalData): the clues found and the research levels that strengthen the
 * abilities.
 */
public final class JournalManager {
    private JournalManager() {
    }

    /** Adds a clue; false when the journal already holds the same structure at the same place. */
    public static boolean addClue(ServerPlayer player, ExplorationClue clue) {
        List<ExplorationClue> clues = player.getData(ModAttachments.JOURNAL).getClues();
        for (ExplorationClue known : clues) {
            if (known.sameSite(clue)) {
                return false;
            }
        }
        clues.add(clue);
        return true;
    }

    public static Collection<ExplorationClue> getClues(ServerPlayer player) {
        return Collections.unmodifiableList(player.getData(ModAttachments.JOURNAL).getClues());
    }

    public static int getResearchLevel(ServerPlayer player, EchoAbilityType ability) {
        return player.getData(ModAttachments.JOURNAL).getResearchLevel(ability);
    }

    /** Sends the clues and research levels to the client. */
    public static void syncJournal(ServerPlayer player) {
        JournalData journal = player.getData(ModAttachments.JOURNAL);
        List<Integer> research = new ArrayList<>();
        for (EchoAbilityType ability : EchoAbilityType.values()) {
            research.add(journal.getResearchLevel(ability));
        }
        PacketDistributor.sendToPlayer(player, new JournalSyncPayload(List.copyOf(journal.getClues()), research));
    }
}
