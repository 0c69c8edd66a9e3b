/*
 * Gives the Hanami wooden ball AI a JJA tick hook and a gate that decides whether its native AI
 * may run.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.hanami.HanamiWoodenBallService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AIWoodenBallProcedureAdapter {
    private AIWoodenBallProcedureAdapter() {
    }

    public static boolean tickJjaHanamiWoodenBall(LevelAccessor world, double x, double y, double z, Entity entity) {
        return HanamiWoodenBallService.tickJjaWoodenBall(world, x, y, z, entity);
    }

    /**
     * Returns the inverse of the service's check, so native AI runs only for balls that the
     * service does not report as JJA ones.
     */
    public static boolean allowNativeAi(Entity entity) {
        return !HanamiWoodenBallService.isJjaWoodenBall(entity);
    }
}
