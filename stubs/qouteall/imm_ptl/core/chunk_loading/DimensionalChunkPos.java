// Stand-in for Immersive Portals' qouteall.imm_ptl.core.chunk_loading.DimensionalChunkPos: only the members this mod calls.
package qouteall.imm_ptl.core.chunk_loading;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DimensionalChunkPos(ResourceKey<Level> dimension, int x, int z) {
}
