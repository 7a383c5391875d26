// Stand-in for Minecraft's Particle: only what ZallaTro's particles use, with simple point physics.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Moves each particle as a point that is stopped only by a non-air block at the point where a step
 * ends, treated as a full cube; Minecraft instead collides a small bounding box with the blocks'
 * collision shapes.
 */
public abstract class Particle {
    protected final ClientLevel f_107208_;
    protected double f_107209_, f_107210_, f_107211_, f_107212_, f_107213_, f_107214_, f_107215_, f_107216_, f_107217_;
    protected boolean f_107218_, f_107219_ = true;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_, f_107225_;
    protected float f_107226_, f_107227_ = 1, f_107228_ = 1, f_107229_ = 1, f_107230_ = 1, f_107231_, f_107204_;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        f_107208_ = level;
        m_107264_(x, y, z);
        f_107209_ = x; f_107210_ = y; f_107211_ = z;
        f_107225_ = (int) (4.0 / (f_107223_.m_188500_() * 0.9 + 0.1));
    }

    /**
     * The given velocity is kept exactly; Minecraft's constructor adds a random spread to it and
     * rescales its speed.
     */
    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        f_107215_ = xd; f_107216_ = yd; f_107217_ = zd;
    }

    public void m_5989_() {
        f_107209_ = f_107212_; f_107210_ = f_107213_; f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) { m_107274_(); return; }
        f_107216_ -= 0.04 * f_107226_;
        m_6257_(f_107215_, f_107216_, f_107217_);
        f_107215_ *= 0.98; f_107216_ *= 0.98; f_107217_ *= 0.98;
        if (f_107218_) { f_107215_ *= 0.7; f_107217_ *= 0.7; }
    }

    /** Moves axis by axis (y, x, z); with physics a non-air block stops the move at its face. */
    public void m_6257_(double dx, double dy, double dz) {
        double wy = f_107213_ + dy, wx = f_107212_ + dx, wz = f_107214_ + dz;
        if (!f_107219_ || f_107208_ == null) { m_107264_(wx, wy, wz); f_107218_ = false; return; }
        f_107213_ = clip(f_107213_, dy, 1);
        f_107212_ = clip(f_107212_, dx, 0);
        f_107214_ = clip(f_107214_, dz, 2);
        f_107218_ = dy < 0 && f_107213_ != wy;
        if (f_107212_ != wx) f_107215_ = 0;
        if (f_107214_ != wz) f_107217_ = 0;
    }

    private double clip(double from, double d, int axis) {
        double to = from + d;
        if (d == 0) return from;
        double px = axis == 0 ? to : f_107212_, py = axis == 1 ? to : f_107213_, pz = axis == 2 ? to : f_107214_;
        BlockState s = f_107208_.m_8055_(BlockPos.m_274561_(px, py, pz));
        if (s == null || s.m_60795_()) return to;
        double face = Math.floor(to);
        return d < 0 ? Math.min(face + 1, from) : Math.max(face - 1.0E-4, from);
    }

    public void m_107264_(double x, double y, double z) { f_107212_ = x; f_107213_ = y; f_107214_ = z; }

    public void m_107253_(float r, float g, float b) { f_107227_ = r; f_107228_ = g; f_107229_ = b; }

    public void m_107274_() { removed = true; }

    public boolean m_107276_() { return !removed; }

    public abstract void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks);

    public abstract ParticleRenderType m_7556_();

    /**
     * This stub always returns this fixed value, where Minecraft reads the light at the particle's
     * block.
     */
    protected int m_6355_(float partialTicks) { return 15728880; }

    // Host-only views.
    public Vec3 position() { return new Vec3(f_107212_, f_107213_, f_107214_); }
    public int age() { return f_107224_; }
    public int lifetime() { return f_107225_; }

    @Override
    public String toString() { return getClass().getSimpleName() + position() + " age " + f_107224_ + "/" + f_107225_; }
}
