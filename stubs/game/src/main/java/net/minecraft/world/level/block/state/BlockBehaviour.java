// Stand-in for Minecraft's BlockBehaviour: its Properties builder.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    public static class Properties {
        public float strength;
        public boolean occludes = true;

        public static Properties m_284310_() {
            return new Properties();
        }

        /**
         * Minecraft sets destroy time and explosion resistance; this keeps one value.
         */
        public Properties m_60978_(float strength) {
            this.strength = strength;
            return this;
        }

        public Properties m_60955_() {
            this.occludes = false;
            return this;
        }
    }
}
