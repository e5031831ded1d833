/*
 * Runs each item's active skill directly on the held item and checks energy costs, cooldowns,
 * effects on the player and nearby mobs, and the refusal messages. activate puts the item in hand
 * and calls the main or alternate skill. lastMessage reads the key of the newest chat message.
 * place plants a one-piece structure start in a loaded chunk so the fracture surveyor has
 * something to find.
 */
package cn.calnelor.unknown_echoes.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.TestFoe;
import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.journal.ExplorationClue;
import cn.calnelor.unknown_echoes.journal.JournalManager;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

import org.junit.jupiter.api.Test;

/**
 * The items' active skills, as the item skill key's payload runs them on the held item.
 */
class ItemSkillsTest {
    /**
     * The stack is replaced only when the hand holds a different item, so repeated calls use the
     * same stack. The item must implement the skill interface for the cast to work, and alternate
     * picks the secondary skill.
     */
    static boolean activate(ServerPlayer player, Item item, boolean alternate) {
        if (!player.getMainHandItem().is(item)) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        }
        ItemActiveSkill skill = (ItemActiveSkill) item;
        return alternate ? skill.activateAlternateItemSkill(player.serverLevel(), player, player.getMainHandItem(), InteractionHand.MAIN_HAND)
                : skill.activateItemSkill(player.serverLevel(), player, player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    static String lastMessage(ServerPlayer player) {
        return player.receivedMessages.getLast().getKey();
    }

    @Test
    void echoRealmCoreRefillsEnergyThenCoolsDownAndWhenFullHealsUnlessThatGainsNothing() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Core");
        // 100 - 70 leaves 30 energy. The core adds 60, giving 90, and then starts a cooldown, so
        // the next use fails. The 800 ticks wait that cooldown out.
        ArtifactManager.spendEnergy(player, 70);
        assertTrue(activate(player, ModItems.ECHO_REALM_CORE.get(), false));
        assertEquals(90, ArtifactManager.getEnergy(player));
        assertFalse(activate(player, ModItems.ECHO_REALM_CORE.get(), false));
        boot.tick(800);

        player.setHealth(10.0F);
        // With energy no longer short, the core heals instead: 10 health becomes 18, plus 8
        // absorption.
        assertTrue(activate(player, ModItems.ECHO_REALM_CORE.get(), false));
        assertEquals(18.0F, player.getHealth());
        assertEquals(8.0F, player.getAbsorptionAmount());
        boot.tick(800);
        player.setHealth(player.getMaxHealth());
        // With full health and absorption already at amplifier 1, the heal would add nothing. The
        // skill refuses with the full message and starts no cooldown.
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 200, 1));
        assertFalse(activate(player, ModItems.ECHO_REALM_CORE.get(), false));
        assertEquals("message.unknown_echoes.echo_realm_core.full", lastMessage(player));
        assertFalse(player.getCooldowns().isOnCooldown(ModItems.ECHO_REALM_CORE.get()));
    }

    @Test
    void pilgrimageBellWeakensAndPushesEnemiesButOnlyWeakensBosses() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Bell");
        ServerLevel level = player.serverLevel();
        // The plain foe stands 4 blocks east, the boss 4 blocks west, and the far foe 30 blocks
        // east, outside the bell's reach.
        TestFoe foe = TestFoe.spawn(TestFoe.PLAIN, level, 4.5, 64, 0.5);
        TestFoe boss = TestFoe.spawn(TestFoe.BOSS, level, -3.5, 64, 0.5);
        TestFoe far = TestFoe.spawn(TestFoe.PLAIN, level, 30.5, 64, 0.5);
        // The bell costs 12 energy (100 to 88) and gives 8 absorption. It slows the plain foe at
        // amplifier 1 and pushes it east, away from the player. The boss is only weakened, and the
        // far foe is untouched.
        assertTrue(activate(player, ModItems.HUSHED_PILGRIMAGE_BELL.get(), false));
        assertEquals(88, ArtifactManager.getEnergy(player));
        assertEquals(8.0F, player.getAbsorptionAmount());
        assertEquals(1, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(foe.getDeltaMovement().x > 0.6, "pushed away from the player");
        assertTrue(boss.hasEffect(MobEffects.WEAKNESS));
        assertFalse(boss.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertFalse(far.hasEffect(MobEffects.WEAKNESS));
        assertFalse(activate(player, ModItems.HUSHED_PILGRIMAGE_BELL.get(), false), "cooling down");
    }

    @Test
    void riftwingRelayLaunchesAlongTheLookFartherWithTheWings() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Relay");
        // A yaw of -90 faces +x, so the launch shows up entirely in the x velocity: 1.65 without
        // wings, for 6 energy.
        player.setYRot(-90.0F);
        assertTrue(activate(player, ModItems.RIFTWING_RELAY.get(), false));
        assertEquals(1.65D, player.getDeltaMovement().x, 1.0E-6);
        assertEquals(94, ArtifactManager.getEnergy(player));
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING));
        assertFalse(activate(player, ModItems.RIFTWING_RELAY.get(), false), "cooling down");

        // Thirty ticks are enough for the cooldown to end. With the wings on, the same launch
        // reaches 2.05, which is 0.4 farther.
        boot.tick(30);
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.WORLD_ECHO_WINGS.get()));
        assertTrue(activate(player, ModItems.RIFTWING_RELAY.get(), false));
        assertEquals(2.05D, player.getDeltaMovement().x, 1.0E-6);
    }

    @Test
    void landmarkPickaxeGivesHasteThenCoolsDownWithoutSpendingEnergy() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Chisel");
        // The chisel gives haste at amplifier 1 for 6 energy. A use during the cooldown fails with
        // the cooldown message and leaves energy at 94.
        assertTrue(activate(player, ModItems.ARCHIVE_CHISEL.get(), false));
        assertEquals(1, player.getEffect(MobEffects.DIG_SPEED).getAmplifier());
        assertEquals(94, ArtifactManager.getEnergy(player));
        player.removeEffect(MobEffects.DIG_SPEED);
        assertFalse(activate(player, ModItems.ARCHIVE_CHISEL.get(), false));
        assertEquals("message.unknown_echoes.landmark_gear.cooldown", lastMessage(player));
        assertEquals(94, ArtifactManager.getEnergy(player));
    }

    @Test
    void fractureSurveyorRecordsTheNearestLoadedStructureAndSpendsNothingOnAMiss() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Surveyor");
        ServerLevel level = player.serverLevel();
        // With this seed no landmark stands within view of this spot.
        player.teleportTo(level, -599.5, 64, 0.5, 0, 0);
        // A miss sends no_echo and leaves energy at the full 100.
        assertFalse(activate(player, ModItems.FRACTURE_SURVEYOR.get(), false));
        assertEquals("message.unknown_echoes.fracture_surveyor.no_echo", lastMessage(player));
        assertEquals(100, ArtifactManager.getEnergy(player));

        // World generation placed a harbor to the north-west, and a nearer one to the east while
        // another player was there, in a chunk that is no longer loaded.
        Structure harbor = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(UnknownEchoes.id("far_bell_wayfarer_harbor"));
        // This harbor's box is centred at (-750, 70, -150), about 212 blocks north-west of the
        // player.
        place(level, harbor, new BoundingBox(-760, 60, -160, -740, 80, -140));
        // place needs a loaded chunk. The scout's presence keeps the eastern harbor's chunk at x
        // -424 loaded while it is placed there, about 180 blocks from the player. After logout and
        // 20 ticks that chunk is unloaded again.
        ServerPlayer scout = boot.login("Scout");
        scout.teleportTo(level, -299.5, 64, 0.5, 0, 0);
        place(level, harbor, new BoundingBox(-424, 60, 0, -414, 80, 10));
        boot.server.logout(scout);
        boot.tick(20);
        // The survey skips the unloaded eastern harbor and reports the north-west one. It costs 4
        // energy and records a clue at the centre of the box.
        assertTrue(activate(player, ModItems.FRACTURE_SURVEYOR.get(), false));
        Component result = player.receivedMessages.getLast();
        assertEquals("message.unknown_echoes.fracture_surveyor.result", result.getKey());
        assertEquals("direction.unknown_echoes.northwest", ((Component) result.getArgs()[1]).getKey());
        assertEquals(96, ArtifactManager.getEnergy(player));
        assertEquals(List.of(new ExplorationClue("unknown_echoes:far_bell_wayfarer_harbor", "minecraft:overworld",
                new BlockPos(-750, 70, -150), false)), List.copyOf(JournalManager.getClues(player)));

        // The alternate skill answers with the selected message.
        assertTrue(activate(player, ModItems.FRACTURE_SURVEYOR.get(), true));
        assertEquals("message.unknown_echoes.fracture_surveyor.selected", lastMessage(player));
    }

    /** World generation places a structure with one piece, starting in the (loaded) chunk of the box's corner. */
    private static void place(ServerLevel level, Structure structure, BoundingBox box) {
        // The start goes in the chunk that holds the box's minimum corner. getChunkNow gives a
        // chunk only when it is already loaded.
        ChunkPos chunk = new ChunkPos(new BlockPos(box.minX(), 0, box.minZ()));
        // The piece saves no extra data and its postProcess does nothing, so only the structure
        // start is recorded and no blocks are placed.
        StructurePiece piece = new StructurePiece(null, 0, box) {
            @Override
            protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            }

            @Override
            public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random,
                    BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
            }
        };
        level.getChunkSource().getChunkNow(chunk.x, chunk.z).setStartForStructure(structure, new StructureStart(structure, chunk, List.of(piece)));
    }
}
