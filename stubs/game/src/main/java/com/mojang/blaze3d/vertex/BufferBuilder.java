// Stand-in for Mojang's BufferBuilder: collects vertices as {x,y,z, r,g,b,a}.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** Host-only: what the batch is, shown in the draw log. */
    public String label;
    private boolean building;
    private final List<float[]> vertices = new ArrayList<>();
    private float[] current = fresh();

    private static float[] fresh() { return new float[]{0, 0, 0, 1, 1, 1, 1}; }

    /**
     * Mode and format are ignored; Minecraft lays each vertex out by the format.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true;
        vertices.clear();
        current = fresh();
    }

    public VertexConsumer m_5483_(double x, double y, double z) {
        current[0] = (float) x; current[1] = (float) y; current[2] = (float) z;
        return this;
    }

    /**
     * UV here and light below are dropped, unlike Minecraft, which writes them into the vertex.
     */
    public VertexConsumer m_7421_(float u, float v) { return this; }

    public VertexConsumer m_85950_(float r, float g, float b, float a) {
        current[3] = r; current[4] = g; current[5] = b; current[6] = a;
        return this;
    }

    public VertexConsumer m_85969_(int light) { return this; }

    public void m_5752_() {
        if (!building) throw new IllegalStateException("Not building!");
        vertices.add(current);
        current = fresh();
    }

    /** Host-only: finishes the batch and hands over its vertices. */
    public List<float[]> end() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        List<float[]> out = new ArrayList<>(vertices);
        vertices.clear();
        return out;
    }
}
