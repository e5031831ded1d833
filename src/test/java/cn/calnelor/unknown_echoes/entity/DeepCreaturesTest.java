/*
 * Puts the Deep Echoes mobs on a stone floor and checks their behaviour: lurkers hunt a player
 * under a roof, share the target with the pack, pounce and bite, while a lurker in the open is
 * slowed and ignores players. A second test checks the anchor shell beast. It takes a shard only
 * near a space anchor, gives protective effects and refuses a repeat use. When hurt it sends a
 * pulse that pushes close creatures away and pulls farther ones in. Each test boots its own level
 * through floor and spawns mobs with spawn.
 */
package cn.calnelor.unknown_echoes.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.entity.mob.AbyssLurker;
import cn.calnelor.unknown_echoes.entity.mob.AnchorShellBeast;
import cn.calnelor.unknown_echoes.entity.mob.EchoCreature;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModItems;
import cn.calnelor.unknown_echoes.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * The Deep Echoes creatures, on a floor at y 63; blocks at y 68 roof part of it.
 */
class DeepCreaturesTest {
    /**
     * Lays bricks at y 63 over x -10..30 and z -10..10. Every column with x at most roofedUpToX
     * also gets a roof block five above, at y 68. For example, 12 roofs x -10..12 and leaves x
     * 13..30 open, while -100 roofs nothing.
     */
    private static ServerLevel floor(ExampleBoot boot, int roofedUpToX) {
        ServerLevel level = boot.overworld();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-10, 63, -10), new BlockPos(30, 63, 10))) {
            level.setBlockAndUpdate(pos, ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState());
            if (pos.getX() <= roofedUpToX) {
                level.setBlockAndUpdate(pos.above(5), ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState());
            }
        }
        return level;
    }

    /**
     * Places the mob at y 64, directly on the floor, before adding it, so it starts standing
     * rather than falling.
     */
    private static <T extends Mob> T spawn(ServerLevel level, EntityType<T> type, double x, double z) {
        T mob = type.create(level);
        mob.setPos(x, 64, z);
        level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void lurkersHuntInTheDarkWithThePackAndPounceButNotInTheLight() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel level = floor(boot, 12);
        ServerPlayer player = boot.login("Prey");
        // The player stands at x 8.5, inside the roofed part, six blocks from the hunter.
        player.teleportTo(level, 8.5, 64, 0.5, 0, 0);
        AbyssLurker hunter = spawn(level, ModEntities.ABYSS_LURKER.get(), 2.5, 0.5);
        AbyssLurker packmate = spawn(level, ModEntities.ABYSS_LURKER.get(), 2.5, 6.5);
        // At x 28.5 this lurker is past the roof's edge at x 12, so it stands open to the sky.
        AbyssLurker lit = spawn(level, ModEntities.ABYSS_LURKER.get(), 28.5, 0.5);
        // Waits at most 100 ticks and stops as soon as the hunter picks a target, so the next
        // assertions run on the first tick a target exists.
        for (int tick = 0; tick < 100 && hunter.getTarget() == null; tick++) {
            boot.tick(1);
        }
        assertSame(player, hunter.getTarget());
        assertSame(player, packmate.getTarget(), "the pack shares the target");
        // After 20 more ticks a pounce sound is expected among the sounds the level recorded.
        // Health is restored first so the later loop can tell a fresh bite from earlier damage.
        boot.tick(20);
        player.setHealth(player.getMaxHealth());
        assertTrue(level.playedSounds.stream().anyMatch(sound -> sound.sound() == ModSounds.ABYSS_LURKER_POUNCE.get()));
        assertNull(lit.getTarget(), "a lurker in the light leaves players alone");
        assertTrue(lit.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // Runs at most 40 ticks and stops on the first tick the player loses health.
        for (int tick = 0; tick < 40 && player.getHealth() == player.getMaxHealth(); tick++) {
            boot.tick(1);
        }
        assertTrue(player.getHealth() < player.getMaxHealth(), "the hunters bite");
    }

    @Test
    void anAnchoredBeastTakesAShardToShieldPlayersAndPulsesWhenHurt() {
        ExampleBoot boot = ExampleBoot.boot();
        // A roof limit of -100 leaves the whole floor open.
        ServerLevel level = floor(boot, -100);
        ServerPlayer player = boot.login("Keeper");
        // The anchor sits at x 3, a block and a half from the beast at 1.5. The stray beast at
        // 20.5 is far from any anchor.
        level.setBlockAndUpdate(new BlockPos(3, 64, 0), ModBlocks.SPACE_ANCHOR.get().defaultBlockState());
        AnchorShellBeast anchored = spawn(level, ModEntities.ANCHOR_SHELL_BEAST.get(), 1.5, 0.5);
        AnchorShellBeast stray = spawn(level, ModEntities.ANCHOR_SHELL_BEAST.get(), 20.5, 0.5);
        boot.tick(20);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SPACE_ANCHOR_SHARD.get(), 3));

        // Without an anchor nearby the beast refuses with the no_anchor message. The three shards
        // in hand are what the next use consumes.
        player.interactOn(stray, InteractionHand.MAIN_HAND);
        assertEquals("message.unknown_echoes.anchor_shell_beast.no_anchor", player.receivedMessages.getLast().getKey());
        // A successful use takes exactly one shard (3 to 2) and grants slow falling and
        // resistance.
        player.interactOn(anchored, InteractionHand.MAIN_HAND);
        assertEquals(2, player.getMainHandItem().getCount());
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING) && player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        // An immediate second use is refused as not ready and leaves the count at 2, so a refused
        // use consumes nothing.
        player.interactOn(anchored, InteractionHand.MAIN_HAND);
        assertEquals("message.unknown_echoes.anchor_shell_beast.not_ready", player.receivedMessages.getLast().getKey());
        assertEquals(2, player.getMainHandItem().getCount());

        // The deer are placed 2 blocks east and 4 blocks south of the beast. Their y is then
        // matched to the beast's, so only horizontal distance decides whether each is pushed or
        // pulled.
        EchoCreature close = spawn(level, ModEntities.ECHO_DEER.get(), anchored.getX() + 2.0, anchored.getZ());
        EchoCreature outer = spawn(level, ModEntities.ECHO_DEER.get(), anchored.getX(), anchored.getZ() + 4.0);
        close.setPos(close.getX(), anchored.getY(), close.getZ());
        outer.setPos(outer.getX(), anchored.getY(), outer.getZ());
        anchored.hurt(player.damageSources().playerAttack(player), 2.0F);
        // The deer 2 blocks east lies inside 2.5 blocks, so it is pushed outward along +x at 0.85.
        // The deer 4 blocks south lies between 2.5 and 4.5, so it is pulled back toward the beast
        // along -z at 0.42.
        assertEquals(0.85D, close.getDeltaMovement().x, 1.0E-9, "pushed away within 2.5 blocks");
        assertEquals(-0.42D, outer.getDeltaMovement().z, 1.0E-9, "pulled in from 2.5 to 4.5 blocks");
    }
}
