/*
 * Generates the two beacon ruins and checks their built blocks. visit finds the chunk where a
 * structure's random-spread placement puts a start for the level's seed, teleports a player there
 * and ticks once, so the server generates the chunks in view, and then answers the start. The test
 * checks blocks at fixed offsets from each ruin's bounding box corner and counts the spawners
 * inside the box by entity type. Both the echo realm and the overworld are used, each reached
 * through the same booted server.
 */
package cn.calnelor.unknown_echoes.world.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

import org.junit.jupiter.api.Test;

/**
 * The beacon ruins: each generates where its structure set places it and builds its pieces, chunk
 * by chunk, into the level.
 */
class BeaconStructureTest {
    static final ResourceKey<Level> ECHO_REALM = ResourceKey.create(Registries.DIMENSION, UnknownEchoes.id("echo_realm"));

    /**
     * Uses the placement region that contains chunk x 0.
     */
    static StructureStart visit(ExampleBoot boot, ServerPlayer player, ServerLevel level, String path) {
        return visit(boot, player, level, path, 0);
    }

    /**
     * Teleports the player to the chunk where the structure's placement starts it in the region
     * of that chunk x (and chunk z 0) and ticks once: the server builds the chunks in view.
     * Answers the start.
     */
    static StructureStart visit(ExampleBoot boot, ServerPlayer player, ServerLevel level, String path, int chunkX) {
        // orElseThrow fails if the id is not a registered structure. The first placement is cast
        // to a random-spread placement, so any other placement type throws.
        Holder<Structure> structure = boot.structures.getHolder(ResourceKey.create(Registries.STRUCTURE, UnknownEchoes.id(path))).orElseThrow();
        RandomSpreadStructurePlacement placement = (RandomSpreadStructurePlacement)
                level.getChunkSource().getGeneratorState().getPlacementsForStructure(structure).getFirst();
        ChunkPos startChunk = placement.getPotentialStructureChunk(level.getSeed(), chunkX, 0);
        player.teleportTo(level, startChunk.getMiddleBlockX(), 64.0D, startChunk.getMiddleBlockZ(), 0.0F, 0.0F);
        boot.tick(1);
        // getChunkNow reads only an already loaded chunk, which the single tick is relied on to
        // provide. assertNotNull fails if no start was generated there.
        StructureStart start = level.getChunkSource().getChunkNow(startChunk.x, startChunk.z).getStartForStructure(structure.value());
        assertNotNull(start);
        return start;
    }

    @Test
    void eachBeaconRuinBuildsItsBeaconAndSpawnerIntoItsLevel() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Walker");

        StructureStart abyss = visit(boot, player, boot.server.getLevel(ECHO_REALM), "abyss_beacon");
        BoundingBox box = abyss.getBoundingBox();
        ServerLevel realm = boot.server.getLevel(ECHO_REALM);
        // The abyss ruin's centre is 24 blocks in from the minimum x and z corner: its beacon is 5
        // above the base with bricks 4 above. The resonance ruin is offset 15, with its beacon at
        // 4 and glass at 3.
        BlockPos centre = new BlockPos(box.minX() + 24, box.minY(), box.minZ() + 24);
        assertSame(ModBlocks.ABYSS_BEACON.get(), realm.getBlockState(centre.above(5)).getBlock());
        assertSame(ModBlocks.ECHO_STONE_BRICKS.get(), realm.getBlockState(centre.above(4)).getBlock());
        assertEquals(1, countSpawners(realm, box, ModEntities.CRYSTAL_NOISE_WISP.get()));

        StructureStart resonance = visit(boot, player, boot.overworld(), "resonance_beacon");
        BoundingBox resonanceBox = resonance.getBoundingBox();
        BlockPos resonanceCentre = new BlockPos(resonanceBox.minX() + 15, resonanceBox.minY(), resonanceBox.minZ() + 15);
        assertSame(ModBlocks.RESONANCE_BEACON.get(), boot.overworld().getBlockState(resonanceCentre.above(4)).getBlock());
        assertSame(ModBlocks.SKY_LAMP_GLASS.get(), boot.overworld().getBlockState(resonanceCentre.above(3)).getBlock());
        assertEquals(1, countSpawners(boot.overworld(), resonanceBox, ModEntities.ECHO_WANDERER.get()));
    }

    /**
     * Scans every position in the inclusive box and counts spawner blocks whose entity type is the
     * given one by reference. The cost grows with the box volume.
     */
    private static int countSpawners(ServerLevel level, BoundingBox box, Object type) {
        int found = 0;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()))) {
            if (level.getBlockState(pos).is(Blocks.SPAWNER) && level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner
                    && spawner.getEntityType() == type) {
                found++;
            }
        }
        return found;
    }
}
