/*
 * Hooks for the player tick routine. Resource steps (queued spend, natural recovery, whether to
 * settle, applying recovery) are forwarded to JjcPlayerTickAdapterSupport with the player
 * variables converted through JjcPlayerStateAdapter.copyFrom on every call. Other hooks adjust
 * effective health, step height, simple domain animation and particle visibility. Per-character
 * technique ticks go to PlayerTickTechniqueAdapterSupport. The routine is forced to run every
 * tick.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerStateAdapter;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public final class PlayerTickEventProcedureAdapter {
    private PlayerTickEventProcedureAdapter() {
    }

    /**
     * The original interval is ignored and 1 is always returned, so the hooked routine runs on
     * every tick.
     */
    public static int modifyTickInterval(int originalInterval) {
        return 1;
    }

    public static double settleQueuedSpend(
            Entity entity,
            JujutsucraftModVariables.PlayerVariables playerVars,
            double jjcSpend) {
        return JjcPlayerTickAdapterSupport.settleQueuedSpend(
                entity,
                JjcPlayerStateAdapter.copyFrom(playerVars),
                jjcSpend);
    }

    /**
     * Returns recovery as a long. shouldApplySettlement and applyNaturalRecovery take a value of
     * this same type as their naturalRecovery argument.
     */
    public static long settleNaturalRecovery(
            Entity entity,
            JujutsucraftModVariables.PlayerVariables playerVars,
            double jjcRecovery) {
        return JjcPlayerTickAdapterSupport.settleNaturalRecovery(
                entity,
                JjcPlayerStateAdapter.copyFrom(playerVars),
                jjcRecovery);
    }

    /**
     * Combines the incoming flag, the converted state and the recovery amount; the support class
     * decides how they weigh.
     */
    public static boolean shouldApplySettlement(
            boolean jjcShouldApply,
            JujutsucraftModVariables.PlayerVariables playerVars,
            long naturalRecovery) {
        return JjcPlayerTickAdapterSupport.shouldApplySettlement(
                jjcShouldApply,
                JjcPlayerStateAdapter.copyFrom(playerVars),
                naturalRecovery);
    }

    /**
     * The current power and the recovery amount both go through to the support class, which
     * returns the power value to use.
     */
    public static double applyNaturalRecovery(
            Entity entity,
            JujutsucraftModVariables.PlayerVariables playerVars,
            double jjcPower,
            long naturalRecovery) {
        return JjcPlayerTickAdapterSupport.applyNaturalRecovery(
                entity,
                JjcPlayerStateAdapter.copyFrom(playerVars),
                jjcPower,
                naturalRecovery);
    }

    public static float getEffectiveHealth(Entity entity, float jjcHealth) {
        return JjcPlayerTickAdapterSupport.effectiveHealth(entity, jjcHealth);
    }

    public static void applyCTStepHeight(Entity entity) {
        JjcPlayerTickAdapterSupport.applyStepHeight(entity);
    }

    public static void tickSimpleDomainAnimationStop(Entity entity) {
        JjcPlayerTickAdapterSupport.tickSimpleDomainAnimation(entity);
    }

    public static void tickCEParticleVisibility(Entity entity) {
        JjcPlayerTickAdapterSupport.tickCEParticleVisibility(entity);
    }

    /**
     * The three technique ticks below go to PlayerTickTechniqueAdapterSupport rather than the
     * general tick support.
     */
    public static void tickHanamiEyeDefenseRefresh(Entity entity) {
        PlayerTickTechniqueAdapterSupport.tickHanamiEyeDefenseRefresh(entity);
    }

    public static void tickOkkotsuRikaHudSync(Entity entity) {
        PlayerTickTechniqueAdapterSupport.tickOkkotsuRikaHudSync(entity);
    }

    public static void tickMiguelPrayerSong(Entity entity) {
        PlayerTickTechniqueAdapterSupport.tickMiguelPrayerSong(entity);
    }
}
