/*
 * Runs the per-tick work of an active addon RCT channel for a server player. Three independent
 * actions are decided up front: a jackpot self heal, output application and brain regeneration. If
 * none is ready, the method returns early. Applied output and brain regeneration each queue a raw
 * CE spend and record it for technique efficiency progression, and output also adds fatigue.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.ce.JjaCEAccountingService;
import com.miravio.jja.jujutsu.progression.TechniqueEfficiencyProgression;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.server.level.ServerPlayer;

final class RCTAddonTickService {
    private RCTAddonTickService() {
    }

    public static void tick(ServerPlayer player) {
        if (player == null || !RCTStateService.isAddonRctChannelActive(player)) {
            return;
        }

        boolean outputTickReady = RCTSettings.outputEnabled() && RCTContextService.canApplyOutput(player);
        boolean jackpot = RCTStateService.hasJackpot(player);
        // Because && binds tighter than ||, a jackpot only opens the alternative path through
        // canUseBrainRegeneration; the settings flag must hold in both cases.
        boolean brainRegenerationReady = RCTSettings.brainRegenerationEnabled()
                && (RCTContextService.canApplyBrainRegeneration(player)
                || jackpot && RCTContextService.canUseBrainRegeneration(player));
        // The jackpot self heal is skipped while the player already has the reverse cursed
        // technique effect or self healing is complete.
        boolean jackpotSelfHealReady = jackpot
                && !player.m_21023_(JjcEffects.get(JjcEffect.REVERSE_CURSED_TECHNIQUE))
                && !RCTContextService.isSelfHealComplete(player);
        if (!outputTickReady && !brainRegenerationReady && !jackpotSelfHealReady) {
            return;
        }

        // The effect level is resolved once and shared by the self heal and brain regeneration
        // amounts.
        int effectLevel = RCTStateService.resolveAddonRctEffectLevel(player);
        if (jackpotSelfHealReady) {
            RCTEffectSupport.applySelfRctHeal(player,
                    RCTMath.getSelfRctFinalAmount(player, effectLevel, false));
        }

        int appliedOutputTicks = outputTickReady
                ? RCTOutputService.applyPlayerOutput(player.m_9236_(), player)
                : 0;
        if (appliedOutputTicks > 0) {
            JjcPlayerState variables = JjcPlayerStates.find(player);
            // Cost scales with the ticks actually applied; for example, an active cost of 4 over 3
            // ticks queues 12.
            double referenceRawCost = RCTMath.getActiveCECost(player) * appliedOutputTicks;
            JjaCEAccountingService.queueRawSpend(variables, referenceRawCost);
            TechniqueEfficiencyProgression.recordTechnicalCESpend(player, referenceRawCost);
            // Fatigue is derived from the applied tick count, then scaled by efficiency
            // progression before it is added.
            int rctFatigueTicks = RCTFatigueConfig.resolveRctFatigueTicks(appliedOutputTicks);
            rctFatigueTicks = RCTEfficiencyProgression.scaleFatigueTicks(player, rctFatigueTicks);
            RCTFatigueHelper.addRctFatigueIfPresent(player, rctFatigueTicks);
        }

        if (brainRegenerationReady) {
            double rctMultiplier = RCTMath.getRctMultiplier(player, effectLevel, true);
            // A jackpot selects the fatigue-free regeneration variant. CE is charged only when
            // regeneration reports that it applied, at one tick's active cost.
            boolean applied = jackpot
                    ? RCTBrainService.applyBrainRegenerationWithoutFatigue(player, rctMultiplier)
                    : RCTBrainService.applyBrainRegeneration(player, rctMultiplier);
            if (applied) {
                JjcPlayerState variables = JjcPlayerStates.find(player);
                double referenceRawCost = RCTMath.getActiveCECost(player);
                JjaCEAccountingService.queueRawSpend(variables, referenceRawCost);
                TechniqueEfficiencyProgression.recordTechnicalCESpend(player, referenceRawCost);
            }
        }
    }
}
