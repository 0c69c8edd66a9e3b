/*
 * Pins the crouching root chain end threshold to a fixed value and adds initial roots through the
 * growth service as normal roots.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.hanami.HanamiRootGrowthService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class HanamiSpear2ProcedureHook {
    private static final double JJA_CROUCHING_ROOT_CHAIN_END_THRESHOLD = 3.0D;

    private HanamiSpear2ProcedureHook() {
    }

    /**
     * The threshold passed in is ignored, so every call returns 3.0 whatever the procedure
     * supplied.
     */
    public static double resolveCrouchingRootChainEndThreshold(double vanillaThreshold) {
        return JJA_CROUCHING_ROOT_CHAIN_END_THRESHOLD;
    }

    public static boolean addFreshInitialRoot(
            ServerLevel level,
            Entity owner,
            Entity root,
            HanamiRootGrowthService.AddFreshEntityOperation add
    ) {
        return HanamiRootGrowthService.addFreshRoot(level, owner, root, add, HanamiRootGrowthService.RootKind.NORMAL);
    }
}
