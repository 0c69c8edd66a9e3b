// Stand-in for Minecraft's net.minecraft.world.phys.shapes.EntityCollisionContext: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    static final CollisionContext EMPTY = new EntityCollisionContext(null);

    private final Entity entity;

    public EntityCollisionContext(Entity entity) {
        this.entity = entity;
    }

    public Entity m_193113_() {
        return entity;
    }

    /**
     * Always false in this stub; the game's context reports whether the entity was descending.
     */
    @Override
    public boolean m_6226_() {
        return false;
    }

    @Override
    public boolean m_6513_(VoxelShape shape, BlockPos pos, boolean canAscend) {
        return entity == null ? false : entity.m_20186_() > pos.m_123342_() + (shape.m_83281_() ? 0.0D : shape.m_83215_().f_82292_) - 1.0E-5D;
    }
}
