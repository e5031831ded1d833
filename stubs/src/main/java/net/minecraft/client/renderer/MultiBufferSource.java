package net.minecraft.client.renderer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Stand-in for Minecraft's MultiBufferSource, not the class: hands out one buffer per render type
 * and keeps them, in the order first asked for, so a check can read what was drawn into each.
 */
public class MultiBufferSource {
    private final Map<RenderType, VertexConsumer> buffers = new LinkedHashMap<>();

    /** The buffer of this render type, made on first request. */
    public VertexConsumer getBuffer(RenderType renderType) {
        return this.buffers.computeIfAbsent(renderType, VertexConsumer::new);
    }

    public Map<RenderType, VertexConsumer> buffers() {
        return Collections.unmodifiableMap(this.buffers);
    }
}
