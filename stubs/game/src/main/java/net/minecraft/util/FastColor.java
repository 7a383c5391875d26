// Stand-in for Minecraft's FastColor: the ABGR alpha reader ZallaTro calls.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    public static final class ABGR32 {
        private ABGR32() {
        }

        public static int m_266503_(int abgr) {
            return abgr >>> 24;
        }
    }
}
