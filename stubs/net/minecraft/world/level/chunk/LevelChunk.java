// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stores no blocks; each read is passed straight to the level.
 */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public BlockState m_8055_(BlockPos blockPos) {
        return level.m_8055_(blockPos);
    }

    public BlockEntity m_7702_(BlockPos blockPos) {
        return level.m_7702_(blockPos);
    }

}
