// Stand-in for Minecraft's Connection: the game's single in-process connection.
package net.minecraft.network;

public class Connection {
}
