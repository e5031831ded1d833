package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's ClipContext, not the class: a ray from one point to another, with the
 * block shapes that stop it. The stand-in has no fluids, so the fluid setting changes nothing.
 */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 getFrom() {
        return this.from;
    }

    public Vec3 getTo() {
        return this.to;
    }

    /** Whether a block state stops this ray (its shape is a full cube when it has one). */
    public boolean stopsAt(BlockState state) {
        return this.block == Block.COLLIDER ? state.blocksMotion() : !state.isAir();
    }

    /** The shape of a block that the ray meets. */
    public enum Block {
        /** What entities collide with. */
        COLLIDER,
        /** The outline a player aims at. */
        OUTLINE
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE
    }
}
