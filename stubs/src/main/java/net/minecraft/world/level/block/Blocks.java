/*
 * Registers each block in field order under its minecraft name; several are plain Block here where
 * Minecraft uses a dedicated class, so they carry no state properties or special behaviour.
 */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Stand-in for Minecraft's Blocks, not the class: the host's blocks, registered under "minecraft:"
 * when this class loads. Air fills every place of a level where nothing was set.
 */
public final class Blocks {
    public static final Block AIR = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("air"),
            new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of().strength(2.5F)));
    public static final Block SPAWNER = register("spawner", new SpawnerBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    /**
     * These flowers are plain Block here, not FlowerBlock as in Minecraft, so they have no ground
     * rule or stew effect.
     */
    public static final Block POPPY = register("poppy", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block DANDELION = register("dandelion", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block FIRE = register("fire", new FireBlock(BlockBehaviour.Properties.of().noCollission()));
    /** The light block: an invisible light source without collision (the stand-in keeps no light). */
    public static final Block LIGHT = register("light", new Block(BlockBehaviour.Properties.of().noCollission()));
    /** Water, a plain block without collision (the stand-in holds no fluids); an entity standing in it is in water. */
    public static final Block WATER = register("water", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block HAY_BLOCK = register("hay_block", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block DIRT = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("dirt"),
            new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block GRASS_BLOCK = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("grass_block"),
            new Block(BlockBehaviour.Properties.of().strength(0.6F)));

    // The blocks the realm landmarks are built of and furnished with.
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block TUFF_BRICKS = register("tuff_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_TUFF = register("polished_tuff", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHISELED_TUFF_BRICKS = register("chiseled_tuff_bricks", new Block(BlockBehaviour.Properties.of()));
    /**
     * These three are plain Block here, not Minecraft's StairBlock, SlabBlock and WallBlock, so
     * they have no facing, half, type or connection states.
     */
    public static final Block TUFF_BRICK_STAIRS = register("tuff_brick_stairs", new Block(BlockBehaviour.Properties.of()));
    public static final Block TUFF_BRICK_SLAB = register("tuff_brick_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block TUFF_BRICK_WALL = register("tuff_brick_wall", new Block(BlockBehaviour.Properties.of()));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block CUT_COPPER = register("cut_copper", new Block(BlockBehaviour.Properties.of()));
    public static final Block WEATHERED_COPPER = register("weathered_copper", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of()));
    public static final Block TINTED_GLASS = register("tinted_glass", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass", new Block(BlockBehaviour.Properties.of()));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(BlockBehaviour.Properties.of()));
    /**
     * This log is a plain Block, not a RotatedPillarBlock as in Minecraft, so it has no axis
     * state.
     */
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new Block(BlockBehaviour.Properties.of()));
    /**
     * These plain Block furnishings have none of the facing, lit, level or other states that many
     * of them have in Minecraft.
     */
    public static final Block LANTERN = register("lantern", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHTNING_ROD = register("lightning_rod", new Block(BlockBehaviour.Properties.of()));
    public static final Block NOTE_BLOCK = register("note_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block CAMPFIRE = register("campfire", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(BlockBehaviour.Properties.of()));
    public static final Block FURNACE = register("furnace", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLAST_FURNACE = register("blast_furnace", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMOKER = register("smoker", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(BlockBehaviour.Properties.of()));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", new Block(BlockBehaviour.Properties.of()));
    public static final Block LECTERN = register("lectern", new Block(BlockBehaviour.Properties.of()));
    public static final Block LOOM = register("loom", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONECUTTER = register("stonecutter", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRINDSTONE = register("grindstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block ANVIL = register("anvil", new Block(BlockBehaviour.Properties.of()));
    public static final Block COMPOSTER = register("composter", new Block(BlockBehaviour.Properties.of()));
    public static final Block BREWING_STAND = register("brewing_stand", new Block(BlockBehaviour.Properties.of()));
    public static final Block CAULDRON = register("cauldron", new Block(BlockBehaviour.Properties.of()));
    public static final Block WATER_CAULDRON = register("water_cauldron", new Block(BlockBehaviour.Properties.of()));
    public static final Block ENDER_CHEST = register("ender_chest", new Block(BlockBehaviour.Properties.of()));
    public static final Block AZURE_BLUET = register("azure_bluet", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block CORNFLOWER = register("cornflower", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block COPPER_BULB = register("copper_bulb", new CopperBulbBlock(BlockBehaviour.Properties.of()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
