// Stand-in for Minecraft's Level: block states and block entities by position, game time and side.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    /** The loaded area: 32 chunks across, from y -64 to 319. */
    private static final int LOADED_RADIUS = 256;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final boolean clientSide;
    private long gameTime;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public boolean m_46805_(BlockPos pos) {
        return pos.y() >= -64 && pos.y() < 320 && Math.abs(pos.x()) <= LOADED_RADIUS && Math.abs(pos.z()) <= LOADED_RADIUS;
    }

    public BlockState m_8055_(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Sets the state and, for an entity block, creates its block entity. */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        // Unlike Minecraft's setBlock, this always returns true, even for an unchanged state or a
        // position outside the loaded area, and it never calls m_7260_ to send a block update.
        states.put(pos, state);
        blockEntities.remove(pos);
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.m_142194_(pos, state);
            if (blockEntity != null) {
                putBlockEntity(blockEntity);
            }
        }
        return true;
    }

    public void putBlockEntity(BlockEntity blockEntity) {
        blockEntity.m_142339_(this);
        blockEntities.put(blockEntity.m_58899_(), blockEntity);
    }

    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    public Map<BlockPos, BlockState> states() {
        return states;
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
