/*
 * Adjusts the charged spear procedure. A charge counter write is observed so the root target can
 * be captured, and initial roots are added through the growth service as charged roots.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.hanami.HanamiRootGrowthService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class HanamiSpear1ProcedureHook {
    private HanamiSpear1ProcedureHook() {
    }

    /**
     * The capture happens as a side effect keyed by the counter name, and the written value is
     * returned unchanged.
     */
    public static double resolveChargeCounterWrite(Entity entity, String key, double value) {
        HanamiRootGrowthService.captureChargedRootTarget(entity, key);
        return value;
    }

    public static boolean addFreshInitialRoot(
            ServerLevel level,
            Entity owner,
            Entity root,
            HanamiRootGrowthService.AddFreshEntityOperation add
    ) {
        return HanamiRootGrowthService.addFreshRoot(level, owner, root, add, HanamiRootGrowthService.RootKind.CHARGED);
    }
}
