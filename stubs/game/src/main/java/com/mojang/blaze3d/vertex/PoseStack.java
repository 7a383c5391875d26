// Stand-in for PoseStack (Minecraft): only what ZallaTro calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.add(new Pose(new Matrix4f()));
    }

    public void m_85837_(double x, double y, double z) {
        this.poses.getLast().pose.translate((float) x, (float) y, (float) z);
    }

    public void m_85841_(float x, float y, float z) {
        this.poses.getLast().pose.scale(x, y, z);
    }

    public void m_252781_(Quaternionf rotation) {
        this.poses.getLast().pose.rotate(rotation);
    }

    public void m_85836_() {
        this.poses.addLast(new Pose(new Matrix4f(this.poses.getLast().pose)));
    }

    public void m_85849_() {
        this.poses.removeLast();
    }

    public Pose m_85850_() {
        return this.poses.getLast();
    }

    /**
     * Holds only the position matrix; Minecraft's Pose also has a normal matrix, updated by scale
     * and rotation.
     */
    public static final class Pose {
        final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f m_252922_() { return this.pose; }
    }
}
