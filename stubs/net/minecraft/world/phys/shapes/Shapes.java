// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D)));

    private Shapes() {
    }

    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    public static VoxelShape m_83064_(AABB box) {
        return new VoxelShape(List.of(box));
    }

    public static VoxelShape m_83048_(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return m_83064_(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    /**
     * Only the AND op tests box overlap here; other ops answer from whether each shape is empty,
     * not from its geometry.
     */
    public static boolean m_83157_(VoxelShape first, VoxelShape second, BooleanOp op) {
        boolean overlap = false;
        for (AABB a : first.m_83299_()) {
            for (AABB b : second.m_83299_()) {
                if (a.m_82381_(b)) {
                    overlap = true;
                }
            }
        }
        if (op == BooleanOp.f_82689_) {
            return overlap;
        }
        boolean a = !first.m_83281_();
        boolean b = !second.m_83281_();
        return op.m_82701_(a, b) || op.m_82701_(a, false) || op.m_82701_(false, b);
    }
}
