package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.dhruv.DhruvTrailPlacementContext;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Jujutsucraft 领域方块行为 Hook.
 *
 * <p>处理领域相关的方块级别逻辑，如自定义发光等级和定时任务延迟。
 */
public final class DomainBlockHook {

    private DomainBlockHook() {
    }

    /**
     * 解析方块发光等级.
     *
     * @param originalLightLevel 原始发光等级函数
     * @return 始终返回 0 (无发光)
     */
    public static ToIntFunction<BlockState> resolveLightLevel(ToIntFunction<BlockState> originalLightLevel) {
        // The original function is ignored; every block state gets light level 0.
        return state -> 0;
    }

    /**
     * 解析定时任务延迟.
     *
     * @param originalDelay 原始延迟 tick 数
     * @return 调整后的延迟
     */
    public static int resolveScheduledTickDelay(int originalDelay) {
        // The Dhruv trail placement context decides the delay; the original tick count is passed
        // to it unchanged.
        return DhruvTrailPlacementContext.resolveScheduledTickDelay(originalDelay);
    }
}
