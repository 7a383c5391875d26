// Stand-in for Minecraft's Camera: at the world origin with an identity rotation.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private final Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();

    public Camera() {
    }

    public Vec3 m_90583_() { return position; }

    public Quaternionf m_253121_() { return rotation; }
}
