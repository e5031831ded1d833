/*
 * Checks echo energy bookkeeping on a fresh login. A spend larger than what is left is refused
 * without charging, and regeneration follows server ticks at one unit per 20 ticks. Both the
 * ticking and a refill push an ArtifactSyncPayload to the player, and a refill caps at the maximum
 * of 100.
 */
package cn.calnelor.unknown_echoes.artifact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.network.ArtifactSyncPayload;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/**
 * Echo energy: spent, refilled, regenerated with the overworld clock, and synced.
 */
class ArtifactManagerTest {
    @Test
    void energyIsSpentRefusedRegeneratesIsRefilledUpToItsMaximumAndSyncs() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Caster");
        // 100 − 80 leaves 20, so the 30-unit spend fails and energy stays at 20.
        assertTrue(ArtifactManager.spendEnergy(player, 80));
        assertFalse(ArtifactManager.spendEnergy(player, 30));
        assertEquals(20, ArtifactManager.getEnergy(player));

        // Clearing the received payloads makes getLast the sync sent during the ticks. 100 ticks
        // give 5 units, so 20 becomes 25. The payload's third field is true at 25 and false after
        // the refill to 100.
        player.receivedPayloads.clear();
        boot.tick(100);
        assertEquals(25, ArtifactManager.getEnergy(player), "one unit a second");
        assertEquals(new ArtifactSyncPayload(25, 100, true, List.of()), player.receivedPayloads.getLast());

        ArtifactManager.refillEnergy(player, 500);
        assertEquals(new ArtifactSyncPayload(100, 100, false, List.of()), player.receivedPayloads.getLast());
    }
}
