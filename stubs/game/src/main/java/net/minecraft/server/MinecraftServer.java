// Stand-in for Minecraft's MinecraftServer: the (integrated or dedicated) server that ServerStartingEvent carries.
package net.minecraft.server;

public class MinecraftServer {
}
