// Stand-in for Minecraft's net.minecraft.client.Camera: only the members this mod calls.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);

    public Vec3 m_90583_() {
        return position;
    }

    public BlockPos m_90588_() {
        return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
