/*
 * Checks world events on a floored test level by ticking the server in whole multiples of the
 * manager's interval constants, and by querying the nearest travel and ambient events within 64
 * blocks of a player. The first test follows one cycle: events start one at a time, a guest gets
 * the ambient event's effects, flora and a resident respond to the procession, and the first event
 * ends. The second checks which foes an echo storm strengthens, and that a stronger existing
 * effect is left as it is.
 */
package cn.calnelor.unknown_echoes.worldevent;

import static cn.calnelor.unknown_echoes.RealmTestSupport.flooredLevel;
import static cn.calnelor.unknown_echoes.RealmTestSupport.playerIn;
import static cn.calnelor.unknown_echoes.RealmTestSupport.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.TestAnimal;
import cn.calnelor.unknown_echoes.TestFoe;
import cn.calnelor.unknown_echoes.example.ExampleBoot;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * World events over the server's ticks in the overworld, and the ambient events' effects.
 */
class WorldEventManagerTest {
    @Test
    void eventsStartNearPlayersHaveFloraResidentsAndPlayersAnswerAndEnd() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel level = flooredLevel(boot, null);
        ServerPlayer watcher = playerIn(boot, level, "Watcher");
        BlockPos origin = watcher.blockPosition();
        // After one start interval exactly one kind of event exists near the watcher; the !=
        // between the two null checks acts as exclusive or.
        boot.tick(WorldEventManager.START_INTERVAL_TICKS);
        boolean travelFirst = WorldEventManager.findNearestTravelEvent(level, origin, 64) != null;
        assertTrue(travelFirst != (WorldEventManager.findNearestAmbientEvent(level, origin, 64) != null), "one event at a time starts");
        // After a second interval both kinds run: a far-bell procession and a meteor afterglow.
        boot.tick(WorldEventManager.START_INTERVAL_TICKS);
        WorldEventManager.WorldEventSignal travel = WorldEventManager.findNearestTravelEvent(level, origin, 64);
        WorldEventManager.WorldEventSignal ambient = WorldEventManager.findNearestAmbientEvent(level, origin, 64);
        assertEquals(WorldEventType.FAR_BELL_PROCESSION, travel.type());
        assertEquals(WorldEventType.METEOR_AFTERGLOW, ambient.type());

        ServerPlayer guest = playerIn(boot, level, "Guest");
        guest.teleportTo(level, ambient.center().getX() + 0.5D, 64.0D, ambient.center().getZ() + 0.5D, 0.0F, 0.0F);
        // A poppy four blocks east of the procession's centre should give off a cloud particle
        // 0.35 above its centre, and a resident animal spawned west of it should be walking.
        BlockPos poppy = travel.center().offset(4, 0, 0);
        level.setBlockAndUpdate(poppy, Blocks.POPPY.defaultBlockState());
        TestAnimal resident = spawn(level, TestAnimal.TYPE, travel.center().getX() - 5.5D, travel.center().getZ() + 0.5D);
        boot.tick(WorldEventManager.RESPONSE_INTERVAL_TICKS);
        assertTrue(guest.hasEffect(MobEffects.LUCK) && guest.hasEffect(MobEffects.NIGHT_VISION));
        Vec3 bloom = Vec3.atCenterOf(poppy).add(0.0D, 0.35D, 0.0D);
        assertTrue(level.sentParticles.stream().anyMatch(sent -> sent.type() == ParticleTypes.CLOUD && sent.position().distanceTo(bloom) < 1.0E-6));
        assertFalse(resident.getNavigation().isDone(), "the resident walks to the procession");

        // This brings the total to three start intervals. The first event, started after one
        // interval, has ended, while the second, started after two, still runs; so exactly one of
        // the travel and ambient queries finds nothing, depending on which came first.
        boot.tick(WorldEventManager.START_INTERVAL_TICKS - WorldEventManager.RESPONSE_INTERVAL_TICKS);
        assertEquals(travelFirst, WorldEventManager.findNearestTravelEvent(level, origin, 64) == null, "the first event ended");
        assertEquals(travelFirst, WorldEventManager.findNearestAmbientEvent(level, origin, 64) != null);
    }

    @Test
    void anEchoStormKeepsFoesWithinItsCircleStrengthenedButNotBossesOrStrongerEffects() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel realm = flooredLevel(boot, "echo_realm");
        ServerPlayer watcher = playerIn(boot, realm, "Stormwatch");
        boot.tick(2 * WorldEventManager.START_INTERVAL_TICKS);
        WorldEventManager.WorldEventSignal storm = WorldEventManager.findNearestAmbientEvent(realm, watcher.blockPosition(), 64);
        assertEquals(WorldEventType.ECHO_STORM, storm.type());
        BlockPos center = storm.center();
        // near is 10 blocks east of the centre, corner 30 blocks off on both axes (about 42.4
        // blocks away), and the boss 10 blocks west.
        TestFoe near = TestFoe.spawn(TestFoe.PLAIN, realm, center.getX() + 10.5D, 64.0D, center.getZ() + 0.5D);
        TestFoe corner = TestFoe.spawn(TestFoe.PLAIN, realm, center.getX() + 30.5D, 64.0D, center.getZ() + 30.5D);
        TestFoe boss = TestFoe.spawn(TestFoe.BOSS, realm, center.getX() - 10.5D, 64.0D, center.getZ() + 0.5D);
        // Strength with amplifier 1 is given to near beforehand, so the storm's own boost must not
        // replace it.
        near.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 400, 1));
        boot.tick(WorldEventManager.PRESENT_INTERVAL_TICKS);
        // Glowing is checked on each of 60 consecutive ticks, so the effect must be renewed before
        // it runs out.
        for (int tick = 0; tick < 60; tick++) {
            assertTrue(near.hasEffect(MobEffects.GLOWING), "the storm's glow does not lapse");
            boot.tick(1);
        }
        assertNotNull(near.getEffect(MobEffects.MOVEMENT_SPEED));
        assertEquals(1, near.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier(), "a stronger effect is kept");
        // Only near gains speed; the far corner foe and the boss stay without it.
        assertNull(corner.getEffect(MobEffects.MOVEMENT_SPEED), "beyond 32 blocks across");
        assertNull(boss.getEffect(MobEffects.MOVEMENT_SPEED));
    }
}
