package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Stand-in for Mojang's VertexConsumer, not the class: the buffer of one render type. It draws
 * nothing; it keeps each vertex written to it (already moved by the pose) and each whole model
 * submitted to it, in plain lists a check can read. A consumer may pass what it is given on to
 * others too (as an item's glint buffer does).
 */
public class VertexConsumer {
    private final RenderType renderType;
    private final List<VertexConsumer> also;
    private final List<Vertex> vertices = new ArrayList<>();
    private final List<SubmittedModel> models = new ArrayList<>();
    @Nullable
    private Vertex current;

    /** A buffer of this render type that also passes everything on to {@code also}. */
    public VertexConsumer(RenderType renderType, VertexConsumer... also) {
        this.renderType = renderType;
        this.also = List.of(also);
    }

    public RenderType renderType() {
        return this.renderType;
    }

    public List<Vertex> vertices() {
        return this.vertices;
    }

    public List<SubmittedModel> models() {
        return this.models;
    }

    /** Starts a vertex at this position, moved by the pose's matrix. */
    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f position = pose.pose().transformPosition(x, y, z, new Vector3f());
        this.current = new Vertex(position.x, position.y, position.z);
        this.vertices.add(this.current);
        for (VertexConsumer other : this.also) {
            other.addVertex(pose, x, y, z);
        }
        return this;
    }

    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        this.current.color = alpha << 24 | red << 16 | green << 8 | blue;
        this.also.forEach(other -> other.setColor(red, green, blue, alpha));
        return this;
    }

    public VertexConsumer setUv(float u, float v) {
        this.current.u = u;
        this.current.v = v;
        this.also.forEach(other -> other.setUv(u, v));
        return this;
    }

    public VertexConsumer setOverlay(int overlay) {
        this.current.overlay = overlay;
        this.also.forEach(other -> other.setOverlay(overlay));
        return this;
    }

    public VertexConsumer setLight(int light) {
        this.current.light = light;
        this.also.forEach(other -> other.setLight(light));
        return this;
    }

    /** Sets the vertex normal, turned by the pose's normal matrix and normalised. */
    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.normal().transform(x, y, z, new Vector3f()).normalize();
        this.current.nx = normal.x;
        this.current.ny = normal.y;
        this.current.nz = normal.z;
        this.also.forEach(other -> other.setNormal(pose, x, y, z));
        return this;
    }

    /**
     * Records a whole model drawn into this buffer (the stand-in's models have no geometry), with a
     * copy of the pose matrix it was drawn at.
     */
    public void submitModel(Object model, PoseStack.Pose pose, int packedLight, int packedOverlay, int color) {
        this.models.add(new SubmittedModel(model, new Matrix4f(pose.pose()), packedLight, packedOverlay, color));
        for (VertexConsumer other : this.also) {
            other.submitModel(model, pose, packedLight, packedOverlay, color);
        }
    }

    /** A vertex as written: position after the pose, ARGB colour, uv, overlay, light and normal. */
    public static final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int color;
        public float u;
        public float v;
        public int overlay;
        public int light;
        public float nx;
        public float ny;
        public float nz;

        private Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /** A whole model drawn at a pose, with its packed light, overlay and ARGB colour. */
    public record SubmittedModel(Object model, Matrix4f pose, int packedLight, int packedOverlay, int color) {
    }
}
