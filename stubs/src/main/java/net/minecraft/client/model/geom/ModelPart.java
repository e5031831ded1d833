package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Stand-in for Minecraft's ModelPart, not the class: a baked part of a model, with its cubes, its
 * named children and its pose (offset in model units, rotation in radians).
 */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.children = Map.copyOf(children);
    }

    /** The child of that name; throws when there is none. */
    public ModelPart getChild(String name) {
        ModelPart child = this.children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public List<Cube> cubes() {
        return this.cubes;
    }

    /**
     * One box of a part: its corners (grown by the cube's deformation) in model units, where its
     * texture starts, its texture scale and whether its texture is mirrored.
     */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
                       int texU, int texV, float texScaleU, float texScaleV, boolean mirror) {
    }
}
