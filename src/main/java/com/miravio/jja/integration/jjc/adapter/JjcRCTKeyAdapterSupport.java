/*
 * Adjusts native reverse cursed technique key handling. resolveManualStartAlreadyActive can report
 * a manual start as already active, releasing the manual input, for a player who can reach the
 * start branch and has mastery. It does so only when the resolver, told whether revive flow is
 * waiting, says to suppress. hasUsableStartFormer gates a start on grade or stored former power.
 * shouldSuppressRemoval keeps the key held during revive special-branch handling or while auto RCT
 * runs.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.character.itadori.EffectiveSukunaService;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.rct.RCTAdvancementHelper;
import com.miravio.jja.jujutsu.rct.RCTChannelTransitionResolver;
import com.miravio.jja.jujutsu.rct.RCTManualInput;
import com.miravio.jja.jujutsu.rct.RCTMath;
import com.miravio.jja.jujutsu.rct.RCTRuntimeQuery;
import com.miravio.jja.jujutsu.revival.ReviveFlowService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

final class JjcRCTKeyAdapterSupport {
    /**
     * Former-power floor shared by the start gate and the mastery check.
     */
    private static final double MINIMUM_FORMER_POWER = 100.0D;

    private JjcRCTKeyAdapterSupport() {}

    static boolean resolveManualStartAlreadyActive(Entity entity, boolean original) {
        // Any failed precondition leaves the native answer unchanged; returning true only happens
        // after the manual input is released.
        if (!(entity instanceof Player player) || !canReachStartBranch(player) || !hasMastery(player)) {
            return original;
        }
        if (!RCTChannelTransitionResolver.shouldSuppressManualStart(ReviveFlowService.isWaiting(player))) {
            return original;
        }
        RCTManualInput.release(player);
        return true;
    }

    static boolean hasUsableStartFormer(Entity entity, boolean jjaGrade) {
        JjcPlayerState state = JjcPlayerStates.find(entity);
        // && binds tighter than ||, so jjaGrade alone is enough; otherwise state must exist with
        // former ≥ 100, so 99.9 fails.
        return jjaGrade || state != null && state.PlayerCursePowerFormer >= MINIMUM_FORMER_POWER;
    }

    static boolean shouldSuppressRemoval(LivingEntity entity, boolean original) {
        return original && (ReviveFlowService.shouldSuppressSpecialBranchRctKeyRelease(entity)
                || RCTRuntimeQuery.isAutoRctRunning(entity));
    }

    private static boolean canReachStartBranch(Player player) {
        // Reachable only without the CURSED_TECHNIQUE effect and with current skill exactly 0.
        return !player.m_21023_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE))
                && JjcTechniqueState.currentSkill(player) == 0.0D;
    }

    private static boolean hasMastery(Player player) {
        // Cursed spirits pass at once. Others need a state, former ≥ 100 and PlayerCursePower ≥
        // 10, then effective Sukuna or either RCT advancement. The advancement check needs a
        // ServerPlayer, so other players pass only through Sukuna.
        if (RCTMath.isCursedSpirit(player)) {
            return true;
        }
        JjcPlayerState state = JjcPlayerStates.find(player);
        if (state == null || state.PlayerCursePowerFormer < MINIMUM_FORMER_POWER
                || state.PlayerCursePower < 10.0D) {
            return false;
        }
        return EffectiveSukunaService.isEffectiveSukuna(player)
                || player instanceof ServerPlayer serverPlayer
                && (RCTAdvancementHelper.hasAdvancement(serverPlayer, RCTAdvancementHelper.RCT_1_ID)
                || RCTAdvancementHelper.hasAdvancement(serverPlayer, RCTAdvancementHelper.RCT_2_ID));
    }
}
