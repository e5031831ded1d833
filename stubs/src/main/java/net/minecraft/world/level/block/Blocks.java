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
    public static final Block POPPY = register("poppy", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block DANDELION = register("dandelion", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block FIRE = register("fire", new FireBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block HAY_BLOCK = register("hay_block", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block DIRT = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("dirt"),
            new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block GRASS_BLOCK = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("grass_block"),
            new Block(BlockBehaviour.Properties.of().strength(0.6F)));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
