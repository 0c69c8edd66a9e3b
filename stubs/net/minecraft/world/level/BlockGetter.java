// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    BlockEntity m_7702_(BlockPos pos);

    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // Samples points every 0.05 blocks instead of the game's exact block-by-block walk, so a
        // ray can slip past a thin block corner; fluids are never hit here.
        int steps = Math.max(1, (int) Math.ceil(length / 0.05D));
        BlockPos previous = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(point);
            if (pos.equals(previous)) {
                continue;
            }
            previous = pos;
            BlockState state = m_8055_(pos);
            if (state == null || state.m_60795_()) {
                continue;
            }
            boolean solid = context.block() == ClipContext.Block.OUTLINE || context.block() == ClipContext.Block.VISUAL
                    ? !state.m_60808_(this, pos).m_83281_()
                    : !state.m_60812_(this, pos).m_83281_();
            if (!solid) {
                continue;
            }
            // Any non-empty shape counts as the whole cube here; the game clips the ray against
            // the block's actual shape.
            AABB box = new AABB(pos);
            Vec3 hit = box.m_82371_(from, to).orElse(point);
            return new BlockHitResult(hit, faceOf(box, hit), pos, box.m_82390_(from));
        }
        Vec3 miss = to.m_82546_(from);
        return BlockHitResult.m_82426_(to, directionOf(miss.m_82548_()), BlockPos.m_274446_(to));
    }

    private static Direction faceOf(AABB box, Vec3 hit) {
        double eps = 1.0E-6D;
        if (Math.abs(hit.f_82479_ - box.f_82288_) < eps) return Direction.WEST;
        if (Math.abs(hit.f_82479_ - box.f_82291_) < eps) return Direction.EAST;
        if (Math.abs(hit.f_82480_ - box.f_82289_) < eps) return Direction.DOWN;
        if (Math.abs(hit.f_82480_ - box.f_82292_) < eps) return Direction.UP;
        if (Math.abs(hit.f_82481_ - box.f_82290_) < eps) return Direction.NORTH;
        return Direction.SOUTH;
    }

    private static Direction directionOf(Vec3 vector) {
        double ax = Math.abs(vector.f_82479_);
        double ay = Math.abs(vector.f_82480_);
        double az = Math.abs(vector.f_82481_);
        if (ax >= ay && ax >= az) return vector.f_82479_ >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return vector.f_82480_ >= 0 ? Direction.UP : Direction.DOWN;
        return vector.f_82481_ >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
