// Stand-in for Immersive Portals' qouteall.imm_ptl.core.chunk_loading.ChunkLoader: only the members this mod calls.
package qouteall.imm_ptl.core.chunk_loading;

public record ChunkLoader(DimensionalChunkPos center, int radius, boolean isDirectLoader) {
}
