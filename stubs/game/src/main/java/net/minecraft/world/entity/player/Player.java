// Stand-in for Minecraft's Player: level, position, sneaking, UUID and permission level.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class Player {
    private final Level level;
    private final UUID uuid;
    public BlockPos position = new BlockPos(0, 64, 0);
    public boolean sneaking;
    /**
     * Held as a plain field here, while the game takes a player's permission level from the
     * server's operator list.
     */
    public int permissionLevel;

    protected Player(Level level, UUID uuid, int permissionLevel) {
        this.level = level;
        this.uuid = uuid;
        this.permissionLevel = permissionLevel;
    }

    public Level m_9236_() {
        return level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public BlockPos m_20183_() {
        return position;
    }

    public boolean m_6144_() {
        return sneaking;
    }

    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }
}
