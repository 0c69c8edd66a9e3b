package com.miravio.jja.integration.jjc.adapter;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

/**
 * Gives JJC's nyoi staff placement a direction to work with. The clicked face is kept; when JJC
 * passes none, the placing entity's horizontal facing stands in for it.
 */
public final class NyoiStaffItemAdapter {
    private static final Direction[] HORIZONTAL_BY_YAW = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};

    private NyoiStaffItemAdapter() {
    }

    public static Direction resolvePlacementDirection(@Nullable Direction original, @Nullable Entity entity) {
        if (original != null) {
            return original;
        }
        return entity == null ? Direction.UP : horizontalFacing(entity.m_146908_());
    }

    /**
     * Yaw 0 faces south and each quarter turn moves one step west, north, east: yaw 90 gives WEST.
     */
    static Direction horizontalFacing(float yaw) {
        int index = Math.floorMod((int) Math.floor(yaw / 90.0D + 0.5D), 4);
        return HORIZONTAL_BY_YAW[index];
    }
}
