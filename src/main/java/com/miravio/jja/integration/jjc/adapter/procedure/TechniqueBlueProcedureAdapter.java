/*
 * Serves three points of the Blue technique procedure. It reports whether the chant step is ready
 * from cnt5 and the zone-divided chant threshold, chooses which configured branch runs for
 * GOJO_BLUE, and prepares the projectile through GojoLimitlessProjectileRuntime before it spawns.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.zone.ZoneChargeThresholds;
import com.miravio.jja.jujutsu.ct.character.gojo.GojoLimitlessProjectileRuntime;
import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;

import net.minecraft.world.entity.Entity;

@SuppressWarnings("unused")
public final class TechniqueBlueProcedureAdapter {
    private TechniqueBlueProcedureAdapter() {}

    public static boolean isChantStepReady(Entity entity, boolean vanilla) {
        return ZoneChargeThresholds.isCnt5PastZoneDividedChantThreshold(entity, vanilla);
    }

    public static boolean resolveConfiguredBlueBranch(Entity entity, boolean vanilla) {
        return TechniqueBranchRoutingService.resolveBranchSelection(entity, BranchAssignableTechnique.GOJO_BLUE, vanilla);
    }

    /**
     * Both the caster and the projectile are passed, so the runtime can set the projectile up from
     * its caster before spawning.
     */
    public static void prepareBlueBeforeSpawn(Entity caster, Entity projectile) {
        GojoLimitlessProjectileRuntime.prepareBlueBeforeSpawn(caster, projectile);
    }
}
