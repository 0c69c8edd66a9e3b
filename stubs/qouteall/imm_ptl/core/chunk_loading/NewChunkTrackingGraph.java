// Stand-in for Immersive Portals' qouteall.imm_ptl.core.chunk_loading.NewChunkTrackingGraph: only the members this mod calls.
package qouteall.imm_ptl.core.chunk_loading;

import java.util.ArrayList;
import java.util.List;

public class NewChunkTrackingGraph {
    public static final List<ChunkLoader> GLOBAL_ADDITIONAL_LOADERS = new ArrayList<>();

    public static void addGlobalAdditionalChunkLoader(ChunkLoader chunkLoader) {
        // Loaders are only recorded here; no chunks are loaded or sent for them.
        GLOBAL_ADDITIONAL_LOADERS.add(chunkLoader);
    }

    public static void removeGlobalAdditionalChunkLoader(ChunkLoader chunkLoader) {
        GLOBAL_ADDITIONAL_LOADERS.remove(chunkLoader);
    }
}
