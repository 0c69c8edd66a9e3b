/*
 * Hooks the charged Hanami spear: each charge-counter write lets HanamiRootSpawnService note the
 * root target, and the first root is planned as a CHARGED root.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.hanami.HanamiRootSpawnService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class HanamiSpear1ProcedureAdapter {
    private HanamiSpear1ProcedureAdapter() {
    }

    /**
     * value is returned unchanged; the call only captures the target for the key being written.
     */
    public static double resolveChargeCounterWrite(Entity entity, String key, double value) {
        HanamiRootSpawnService.captureChargedRootTarget(entity, key);
        return value;
    }

    public static HanamiRootSpawnService.RootSpawnPlan prepareInitialRoot(ServerLevel level, Entity owner,
            Entity root) {
        return HanamiRootSpawnService.prepareRootSpawn(level, owner, root,
                HanamiRootSpawnService.RootKind.CHARGED);
    }
}
