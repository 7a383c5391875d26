// Stand-in for Minecraft's SingleQuadParticle: a camera-facing textured quad.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class SingleQuadParticle extends Particle {
    /**
     * Fixed at 0.1 in this stub; Minecraft's constructor picks a random size between 0.1 and 0.2.
     */
    protected float f_107663_ = 0.1F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /** Corners are camera-relative: interpolated position minus the camera position. */
    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        Vec3 cam = camera.m_90583_();
        float x = (float) (f_107209_ + (f_107212_ - f_107209_) * partialTicks - cam.f_82479_);
        float y = (float) (f_107210_ + (f_107213_ - f_107210_) * partialTicks - cam.f_82480_);
        float z = (float) (f_107211_ + (f_107214_ - f_107211_) * partialTicks - cam.f_82481_);
        Quaternionf rot = new Quaternionf(camera.m_253121_());
        if (f_107231_ != 0 || f_107204_ != 0) rot.rotateZ(f_107204_ + (f_107231_ - f_107204_) * partialTicks);
        float size = m_5902_(partialTicks), u0 = m_5970_(), u1 = m_5952_(), v0 = m_5951_(), v1 = m_5950_();
        int light = m_6355_(partialTicks);
        float[][] corners = {{-1, -1, u1, v1}, {-1, 1, u1, v0}, {1, 1, u0, v0}, {1, -1, u0, v1}};
        for (float[] c : corners) {
            Vector3f v = new Vector3f(c[0], c[1], 0).rotate(rot).mul(size).add(x, y, z);
            consumer.m_5483_(v.x(), v.y(), v.z()).m_7421_(c[2], c[3])
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        }
    }

    public float m_5902_(float partialTicks) { return f_107663_; }

    protected abstract float m_5970_();

    protected abstract float m_5952_();

    protected abstract float m_5951_();

    protected abstract float m_5950_();
}
