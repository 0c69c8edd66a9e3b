/*
 * Hooks the second Hanami spear procedure: the crouching root chain ends at a fixed threshold, and
 * the first root is planned as a NORMAL root.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.hanami.HanamiRootSpawnService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class HanamiSpear2ProcedureAdapter {
    /**
     * Fixed end value for the crouching root chain, used in place of the procedure's own.
     */
    private static final double JJA_CROUCHING_ROOT_CHAIN_END_THRESHOLD = 3.0D;

    private HanamiSpear2ProcedureAdapter() {
    }

    /**
     * originalThreshold is ignored, so every call returns 3.0.
     */
    public static double resolveCrouchingRootChainEndThreshold(double originalThreshold) {
        return JJA_CROUCHING_ROOT_CHAIN_END_THRESHOLD;
    }

    public static HanamiRootSpawnService.RootSpawnPlan prepareInitialRoot(ServerLevel level, Entity owner,
            Entity root) {
        return HanamiRootSpawnService.prepareRootSpawn(level, owner, root,
                HanamiRootSpawnService.RootKind.NORMAL);
    }
}
