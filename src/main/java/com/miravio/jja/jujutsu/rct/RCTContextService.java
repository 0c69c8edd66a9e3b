/*
 * Answers yes/no questions about a server player's RCT state for other RCT code, without holding
 * any state of its own, by delegating to the revival, heal-gate, prerequisite, state, advancement
 * and restriction-rule helpers. Most queries return false for a null player before delegating.
 * Composite queries build on simpler ones: brain regeneration is "usable" by restriction rules
 * alone and "applicable" only with an active self RCT channel too. Output RCT is split the same
 * way, with canApplyOutput also needing the output channel active first.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class RCTContextService {

    private RCTContextService() {
    }

    /** RCT 再始動処理中かを判定する */
    public static boolean isReviveWaiting(ServerPlayer player) {
        // Unlike most queries here, a null player is passed straight to RCTRevivalState.
        return RCTRevivalState.isWaiting(player);
    }

    /** 復活時のコア復旧中かを判定する */
    public static boolean isReviveCoreRecovery(ServerPlayer player) {
        return RCTRevivalState.isCoreRecovery(player);
    }

    /** 発動者がCEを持つ場合true */
    public static boolean hasCE(ServerPlayer player) {
        return player != null && RCTMath.hasCE(player);
    }

    /** 1tickの共通前提を満たすかを返す */
    public static boolean passesActiveTickCondition(ServerPlayer player) {
        return player != null && RCTPrerequisites.isActiveTickAllowed(player);
    }

    /** 脳受容体への再生を維持できる状態かを返す */
    public static boolean shouldKeepBrainRegeneration(ServerPlayer player) {
        // Gives exactly the canApplyBrainRegeneration answer, so keeping regeneration needs the
        // same conditions as starting it.
        return canApplyBrainRegeneration(player);
    }

    /** 自己回復を完了しているかを返す */
    public static boolean isSelfHealComplete(ServerPlayer player) {
        return player != null && RCTHealGate.isRctFullyHealed(player);
    }

    /** RCT本体の自動起動対象かを返す */
    public static boolean shouldAutoRctRun(ServerPlayer player) {
        return player != null && RCTHealGate.isBelowAutoRctThreshold(player);
    }

    /** 1tick RCT本体が処理すべきworkが残っているかを返す */
    public static boolean hasAutoRctWork(ServerPlayer player) {
        // Counts brain regeneration by usability rather than canApplyBrainRegeneration, so work
        // exists even while the self RCT channel is inactive.
        return shouldAutoRctRun(player) || canUseBrainRegeneration(player);
    }

    /** selfHealing状態を終了すべきかを返す */
    public static boolean shouldStopSelfHealing(ServerPlayer player, boolean hasJackpot) {
        // With a null player isSelfHealComplete is false, so only hasJackpot reaches the resolver
        // with real meaning.
        return RCTChannelTransitionResolver.shouldStopSelfHealing(hasJackpot, isSelfHealComplete(player));
    }

    /** RCT効果なしで自己回復channelを維持してよいかを返す */
    public static boolean canKeepRctChannelWithoutEffect(ServerPlayer player) {
        return player != null && RCTChannelTransitionResolver.canKeepRctChannelWithoutEffect(
                isSelfHealComplete(player), shouldKeepBrainRegeneration(player), passesActiveTickCondition(player));
    }

    /**
     * 呪力出力RCTを適用できるかを返す。
     * 呪霊、出力解放、トグル、チャネル状態をまとめて判定する。
     */
    public static boolean canApplyOutput(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        // The channel is read first so that an inactive output channel returns false without
        // consulting the restriction rules.
        boolean runtimeChannelActive = RCTStateService.isOutputRctChannelActive(player);
        // runtimeChannelActive is always true when it reaches the rules, because the && has
        // already short-circuited on false.
        return runtimeChannelActive && RCTTechniqueRestrictionRules.canApplyOutput(
                RCTMath.isCursedSpirit(player),
                RCTAdvancementHelper.hasRctOutputUnlock(player),
                RCTStateService.isOutputEnabled(player),
                runtimeChannelActive
        );
    }

    /** 脳受容体への再生を適用できるかを返す */
    public static boolean canApplyBrainRegeneration(ServerPlayer player) {
        // The && binds tighter than ?:, so the self channel is queried only when the player is
        // non-null and brain regeneration is usable.
        return player != null && canUseBrainRegeneration(player)
                ? RCTStateService.isSelfRctChannelActive(player) : false;
    }

    /**
     * 出力型が利用条件を満たすかを返す。
     * 呪霊、出力解放、トグル、チャネル状態をまとめて判定する。
     */
    public static boolean canUseOutput(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        boolean runtimeChannelActive = RCTStateService.isOutputRctChannelActive(player);
        // Unlike canApplyOutput, channel state is only one input to the rules, with no early exit
        // when the channel is inactive.
        return RCTTechniqueRestrictionRules.canUseOutput(
                RCTMath.isCursedSpirit(player),
                RCTAdvancementHelper.hasRctOutputUnlock(player),
                RCTStateService.isOutputEnabled(player),
                runtimeChannelActive
        );
    }

    /** 脳受容体への再生が使用条件を満たすかを返す */
    public static boolean canUseBrainRegeneration(ServerPlayer player) {
        // Feeds four facts to the rules: cursed-spirit status, m_21023_ for the BRAIN_DAMAGE
        // effect, the brain-regeneration mastery check and the player's toggle.
        return player == null ? false : RCTTechniqueRestrictionRules.canUseBrainRegeneration(
                RCTMath.isCursedSpirit(player),
                player.m_21023_(JjcEffects.get(JjcEffect.BRAIN_DAMAGE)),
                RCTAdvancementHelper.hasAdvancementOrSukunaEffect(
                        player,
                        RCTAdvancementHelper.MASTERY_RCT_BRAIN_REGENERATION_ID
                ),
                RCTStateService.isBrainRegenerationEnabled(player)
        );
    }

    /** 対象が呪力出力RCTを受け取る実体として扱えるかを返す */
    public static boolean canReceiveRctOutput(LivingEntity target) {
        // Any non-null living entity qualifies; no other property is checked.
        return target != null;
    }
}
