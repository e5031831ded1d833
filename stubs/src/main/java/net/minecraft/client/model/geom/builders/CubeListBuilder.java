package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Stand-in for Minecraft's CubeListBuilder, not the class: collects the cubes of one part. The
 * texture offset and mirroring set here apply to the cubes added after them.
 */
public final class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int texU;
    private int texV;
    private boolean mirror;

    private CubeListBuilder() {
    }

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.texU = u;
        this.texV = v;
        return this;
    }

    public CubeListBuilder mirror() {
        this.mirror = true;
        return this;
    }

    /** Adds a box from (x, y, z) of the given size, grown on every side by the deformation. */
    public CubeListBuilder addBox(float x, float y, float z, int width, int height, int depth,
                                  CubeDeformation deformation, float texScaleU, float texScaleV) {
        float grow = deformation.grow;
        this.cubes.add(new ModelPart.Cube(x - grow, y - grow, z - grow,
                x + width + grow, y + height + grow, z + depth + grow,
                this.texU, this.texV, texScaleU, texScaleV, this.mirror));
        return this;
    }

    List<ModelPart.Cube> cubes() {
        return this.cubes;
    }
}
