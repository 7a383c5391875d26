// Stand-in for MultiBufferSource (Minecraft): only what ZallaTro calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import standin.Frame;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);

    /** Collects vertices per render type; ending a batch hands them to Frame.draw and clears them. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Collector> buffers = new LinkedHashMap<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return this.buffers.computeIfAbsent(renderType, type -> new Collector());
        }

        public void m_109911_() {
            for (RenderType renderType : List.copyOf(this.buffers.keySet())) m_109912_(renderType);
        }

        public void m_109912_(RenderType renderType) {
            Collector collector = this.buffers.get(renderType);
            if (collector == null || collector.vertices.isEmpty()) return;
            List<float[]> vertices = collector.vertices;
            collector.vertices = new ArrayList<>();
            Frame.draw(renderType.toString(), renderType.texture(), "none", vertices);
        }

        private static final class Collector implements VertexConsumer {
            List<float[]> vertices = new ArrayList<>();
            private float[] current;

            @Override
            public VertexConsumer m_5483_(double x, double y, double z) {
                this.current = new float[] {(float) x, (float) y, (float) z, 1, 1, 1, 1};
                return this;
            }

            @Override
            public VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
                System.arraycopy(new float[] {red, green, blue, alpha}, 0, this.current, 3, 4);
                return this;
            }

            /**
             * UV and packed light are dropped, so Frame.draw receives only position and colour;
             * Minecraft's buffers write both into each vertex.
             */
            @Override
            public VertexConsumer m_7421_(float u, float v) { return this; }

            @Override
            public VertexConsumer m_85969_(int packedLight) { return this; }

            @Override
            public void m_5752_() { this.vertices.add(this.current); }
        }
    }
}
