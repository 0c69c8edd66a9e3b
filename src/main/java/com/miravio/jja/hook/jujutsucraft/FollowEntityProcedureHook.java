package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Jujutsucraft 跟随实体程序 Hook.
 *
 * <p>处理召唤物的跟随逻辑，包括空闲消失判定、跟随传送指令和跟随目标坐标。
 */
public final class FollowEntityProcedureHook {

    /**
     * Thin forwarders to the technique API; every summon and target argument may be null.
     */
    private FollowEntityProcedureHook() {
    }

    /**
     * 判定召唤物是否应阻止因空闲而消失.
     *
     * @param originalResult 原始判定结果
     * @param summon 召唤物实体
     * @return true 表示阻止消失
     */
    public static boolean shouldPreventIdleDespawn(boolean originalResult, @Nullable Entity summon) {
        // The original result is passed in, and the API returns the final answer.
        return JjaTechniqueApi.shouldPreventIdleDespawn(originalResult, summon);
    }

    /**
     * 重映射跟随传送指令.
     *
     * @param summon 召唤物实体
     * @param originalCommand 原始传送指令
     * @return 重映射后的传送指令
     */
    public static String remapFollowTeleportInstruction(@Nullable Entity summon,
                                                        @Nullable String originalCommand) {
        // Both arguments may be null; the API returns the instruction used instead of the
        // original.
        return JjaTechniqueApi.remapFollowTeleportInstruction(summon, originalCommand);
    }

    /**
     * 解析召唤物跟随目标的 X 坐标.
     *
     * @param summon 召唤物实体
     * @param originalTarget 原始跟随目标
     * @param originalX 原始目标 X 坐标
     * @return 解析后的 X 坐标
     */
    public static double resolveAssignedFollowTargetX(@Nullable Entity summon,
                                                      @Nullable Entity originalTarget,
                                                      double originalX) {
        // The X, Y and Z resolvers take the same summon and target; keep all three in step so the
        // follow point stays consistent.
        return JjaTechniqueApi.resolveAssignedFollowTargetX(summon, originalTarget, originalX);
    }

    /**
     * 解析召唤物跟随目标的 Y 坐标.
     *
     * @param summon 召唤物实体
     * @param originalTarget 原始跟随目标
     * @param originalY 原始目标 Y 坐标
     * @return 解析后的 Y 坐标
     */
    public static double resolveAssignedFollowTargetY(@Nullable Entity summon,
                                                      @Nullable Entity originalTarget,
                                                      double originalY) {
        // Same inputs as the X resolver, with the original Y coordinate.
        return JjaTechniqueApi.resolveAssignedFollowTargetY(summon, originalTarget, originalY);
    }

    /**
     * 解析召唤物跟随目标的 Z 坐标.
     *
     * @param summon 召唤物实体
     * @param originalTarget 原始跟随目标
     * @param originalZ 原始目标 Z 坐标
     * @return 解析后的 Z 坐标
     */
    public static double resolveAssignedFollowTargetZ(@Nullable Entity summon,
                                                      @Nullable Entity originalTarget,
                                                      double originalZ) {
        // Same inputs as the X resolver, with the original Z coordinate.
        return JjaTechniqueApi.resolveAssignedFollowTargetZ(summon, originalTarget, originalZ);
    }
}
