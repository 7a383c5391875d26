// Stand-in for Jade's overlay renderer: only the shouldShow() the mod's mixin hooks into.
package snownee.jade.overlay;

public class OverlayRenderer {
    /** True while the crosshair is on a block, i.e. the overlay would be drawn. */
    public static boolean shouldShow() {
        return net.minecraft.client.Minecraft.m_91087_().f_91077_ instanceof net.minecraft.world.phys.BlockHitResult;
    }
}
