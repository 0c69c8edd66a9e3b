/*
 * Bundles the hooks the native player tick delegates. They cover curse energy settlement,
 * body-based health, step height, stopping a pending simple domain animation and CE particle
 * visibility. The settlement helpers share one state and one recovery value. settleNaturalRecovery
 * produces the recovery, and shouldApplySettlement uses it with the native flag and the state to
 * decide whether settlement applies. applyNaturalRecovery then turns the native value into the
 * settled one, so the recovery must be computed before the other two calls.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainInput;
import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.jujutsu.ce.CEParticleVisibilityService;
import com.miravio.jja.jujutsu.ce.PlayerTickCESettlementService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class JjcPlayerTickAdapterSupport {
    private JjcPlayerTickAdapterSupport() {}

    static double settleQueuedSpend(Entity entity, JjcPlayerState state, double nativeQueuedChange) {
        return PlayerTickCESettlementService.settleQueuedSpend(entity, state, nativeQueuedChange);
    }

    static long settleNaturalRecovery(Entity entity, JjcPlayerState state, double requestedRecovery) {
        return PlayerTickCESettlementService.settleNaturalRecovery(entity, state, requestedRecovery);
    }

    static boolean shouldApplySettlement(boolean original, JjcPlayerState state, long recovery) {
        return PlayerTickCESettlementService.shouldApplySettlement(original, state, recovery);
    }

    static double applyNaturalRecovery(Entity entity, JjcPlayerState state, double original, long recovery) {
        return PlayerTickCESettlementService.applyNaturalRecovery(entity, state, original, recovery);
    }

    static float effectiveHealth(Entity entity, float original) {
        // Non-living entities keep the native health; living ones get BodyHealthQuery's figure
        // whatever the native value was.
        return entity instanceof LivingEntity livingEntity ? BodyHealthQuery.effectiveHealth(livingEntity) : original;
    }

    static void applyStepHeight(Entity entity) {
        PlayerMovement.applyCtStepHeight(entity);
    }

    static void tickSimpleDomainAnimation(Entity entity) {
        AntiDomainInput.tickPendingAnimationStop(entity);
    }

    static void tickCEParticleVisibility(Entity entity) {
        CEParticleVisibilityService.tickViewer(entity);
    }
}
