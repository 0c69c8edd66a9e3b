// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext m_82749_() {
        return EntityCollisionContext.EMPTY;
    }

    static CollisionContext m_82750_(Entity entity) {
        return new EntityCollisionContext(entity);
    }

    boolean m_6226_();

    boolean m_6513_(VoxelShape shape, BlockPos pos, boolean canAscend);
}
