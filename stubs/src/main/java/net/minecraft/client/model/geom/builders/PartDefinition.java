package net.minecraft.client.model.geom.builders;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/**
 * Stand-in for Minecraft's PartDefinition, not the class: the definition of a part (its cubes and
 * pose) and of its named children, baked into a {@link ModelPart}.
 */
public final class PartDefinition {
    private final List<ModelPart.Cube> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<ModelPart.Cube> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    /** Adds (or replaces) the child of that name and answers it. */
    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(List.copyOf(cubes.cubes()), pose);
        this.children.put(name, child);
        return child;
    }

    /** The child of that name; throws when there is none. */
    public PartDefinition getChild(String name) {
        PartDefinition child = this.children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** The baked part, with its children baked too, posed as defined. */
    ModelPart bake() {
        Map<String, ModelPart> bakedChildren = new HashMap<>();
        this.children.forEach((name, child) -> bakedChildren.put(name, child.bake()));
        ModelPart part = new ModelPart(this.cubes, bakedChildren);
        part.x = this.pose.x();
        part.y = this.pose.y();
        part.z = this.pose.z();
        part.xRot = this.pose.xRot();
        part.yRot = this.pose.yRot();
        part.zRot = this.pose.zRot();
        return part;
    }
}
