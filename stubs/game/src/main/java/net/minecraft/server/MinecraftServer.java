// Stand-in for Minecraft's MinecraftServer: the (integrated or dedicated) server and its one level.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final ServerLevel level;
    private final boolean dedicated;

    public MinecraftServer(ServerLevel level, boolean dedicated) {
        this.level = level;
        this.dedicated = dedicated;
    }

    public ServerLevel m_129783_() {
        return level;
    }

    public boolean m_6982_() {
        return dedicated;
    }
}
