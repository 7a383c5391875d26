// Stand-in for Minecraft's BlockPos: an integer block position.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public int m_123341_() {
        return x;
    }

    public int m_123343_() {
        return z;
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public boolean m_123314_(BlockPos other, double distance) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }

    /**
     * Prints "x y z", unlike Minecraft's "BlockPos{x=…, y=…, z=…}".
     */
    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
