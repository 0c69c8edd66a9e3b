// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource: only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Every chunk reports as loaded here, and each lookup builds a fresh view.
 */
public class ChunkSource {
    private final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    public boolean m_5563_(int chunkX, int chunkZ) {
        return true;
    }

    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return new LevelChunk(level, new ChunkPos(chunkX, chunkZ));
    }

}
