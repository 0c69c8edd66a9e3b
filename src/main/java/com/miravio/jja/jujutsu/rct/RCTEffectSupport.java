/*
 * Applies RCT healing either through the JJC body-health system or a jjc_heal command, and decides
 * who may restore zero-health parts. Positive deltas are first capped by RCTRecoveryConstraints
 * under a heal context. When BodyHealthQuery reports the body system active, BodyHealthMutation
 * applies the delta; otherwise a command runs and the measured HP gain is recorded. The AI and
 * self-RCT health resolvers swap in body-health figures while recoverable body damage exists. RCT
 * fatigue is rescaled only by the extra time over what is already left.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.body.BodyHealthHealContext;
import com.miravio.jja.jujutsu.body.BodyHealthMutation;
import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.world.command.EntityCommands;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKinds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * RCT効果処理から再利用する副作用ヘルパー
 * JJC回復、生存者体力、疲労効果の更新を集約する
 */
public final class RCTEffectSupport {

    private RCTEffectSupport() {
    }

    /** 自己RCT用の生存者体力回復 */
    public static boolean applySelfRctHeal(LivingEntity entity, double amount) {
        // Math.abs makes the call always heal, e.g. -4.0 heals 4.0.
        return applyJjcHealthDelta(entity, Math.abs(amount), selfRctHealContext(entity));
    }

    /** JJC身体状態を持ち、自己RCTで回復中の部位を持つ対象か */
    public static boolean hasRecoverableBodyHealthDamage(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        return BodyHealthQuery.isActive(entity) && !RCTHealGate.isRctFullyHealed(entity);
    }

    /** JJC身体状態の部位回復中はvanilla HPを0として扱う */
    public static float resolveAiRctHealth(LivingEntity entity, float original) {
        return hasRecoverableBodyHealthDamage(entity) ? 0.0F : original;
    }

    /** AIのRCT判定で使う最大体力をJJC全体体力に合わせる */
    public static float resolveAiRctMaxHealth(LivingEntity entity, float original) {
        return hasRecoverableBodyHealthDamage(entity)
                ? Math.max(original, Math.max(1.0F, BodyHealthQuery.effectiveMaxHealth(entity))) : original;
    }

    /** 自己RCT停止判定では部位削除中のvanilla HPではなくJJC全体体力を見る */
    public static float resolveSelfRctRecoverableHealth(LivingEntity entity, float original) {
        // Min keeps the result at or below original even if body-health reports more.
        return hasRecoverableBodyHealthDamage(entity) ? Math.min(original, BodyHealthQuery.effectiveHealth(entity, original)) : original;
    }

    /** 自己RCTの停止閾値はJJC全体体力上限に合わせる */
    public static float resolveSelfRctRecoverableMaxHealth(LivingEntity entity, float original) {
        return hasRecoverableBodyHealthDamage(entity) ? BodyHealthQuery.effectiveMaxHealth(entity) : original;
    }

    /** JJC生存者体力を直接加算/減算する低レベルヘルパー */
    public static boolean applyJjcHealthDelta(LivingEntity entity, double amount) {
        return applyJjcHealthDelta(entity, amount, BodyHealthHealContext.genericJjcHeal());
    }

    /** JJC身体状態回復reasonを指定して加算/減算する */
    public static boolean applyJjcHealthDelta(LivingEntity entity, double amount, BodyHealthHealContext context) {
        // Zero, a null entity or a true m_5776_ on the level applies nothing and reports false.
        if (entity == null || amount == 0.0D || entity.m_9236_().m_5776_()) {
            return false;
        }
        BodyHealthHealContext resolvedContext = context == null ? BodyHealthHealContext.genericJjcHeal() : context;
        double resolvedAmount = amount;
        // Only heals are capped; negative deltas pass through uncapped.
        if (amount > 0.0D) {
            resolvedAmount = RCTRecoveryConstraints.capHealAmount(entity, amount, resolvedContext);
            // A cap leaving 0.0001 or less is treated as nothing to heal.
            if (resolvedAmount <= 0.0001D) {
                return false;
            }
        }
        if (BodyHealthQuery.isActive(entity)) {
            return BodyHealthMutation.applyJjcHealthDelta(entity, resolvedAmount, resolvedContext);
        }
        // HP is read before the command so the recorded heal is the real gain; the clamp records 0
        // if HP did not rise.
        double oldHealth = entity.m_21223_();
        boolean executed = EntityCommands.execute(entity, buildJjcHealCommand(resolvedAmount, entity.m_20149_()));
        if (executed) {
            RCTRecoveryConstraints.recordActualHeal(
                    entity,
                    Math.max(entity.m_21223_() - oldHealth, 0.0D),
                    resolvedContext
            );
        }
        return executed;
    }

    /** 自己RCTの実回復量だけを回復条件へ反映する */
    public static void trackSelfRctHeal(LivingEntity entity, double healedAmount) {
        // Tiny gains are ignored, and gains count only while the self RCT channel is active.
        if (healedAmount > 0.0001D && RCTStateService.isSelfRctChannelActive(entity)) {
            RCTHealTracker.addHealed(entity, healedAmount);
        }
    }

    /** RCTが付与する疲労のみ、能力ごとの期間補正と最大回復期間制限を適用する */
    public static MobEffectInstance resolveActiveSelfRctEffect(
            LivingEntity entity,
            MobEffectInstance effectInstance
    ) {
        // Non-players, null instances and any effect other than FATIGUE are returned unchanged.
        if (!(entity instanceof ServerPlayer player)
                || effectInstance == null
                || effectInstance.m_19544_() != JjcEffects.get(JjcEffect.FATIGUE)) {
            return effectInstance;
        }

        // 現在の残り時間からの増分のみを補正する
        MobEffectInstance current = entity.m_21124_(effectInstance.m_19544_());
        int currentDuration = current == null ? 0 : current.m_19557_();
        // E.g. 100 ticks remaining and 160 requested gives 60 extra ticks; 80 requested gives 0.
        int requestedExtraTicks = Math.max(effectInstance.m_19557_() - currentDuration, 0);
        int scaledExtraTicks = RCTEfficiencyProgression.scaleFatigueTicks(player, requestedExtraTicks);
        // The requested amplifier is kept, while the duration comes from the scaled extra ticks
        // added to what remains.
        return new MobEffectInstance(
                effectInstance.m_19544_(),
                RCTFatigueHelper.resolveNextFatigueDuration(currentDuration, scaledExtraTicks),
                effectInstance.m_19564_(),
                false,
                false
        );
    }

    /** 自己RCTの回復量とreason */
    public static BodyHealthHealContext selfRctHealContext(LivingEntity entity) {
        boolean healerObservesSoul = RCTRecoveryConstraints.canObserveSoul(entity);
        // Cursed spirits use the self-repair context, so soul observation and zero-part
        // eligibility only shape non-spirit contexts.
        return RCTMath.isCursedSpirit(entity)
                ? BodyHealthHealContext.cursedSpiritSelfRepair()
                : BodyHealthHealContext.selfRct(canSelfRctRestoreZeroParts(entity), healerObservesSoul);
    }

    /**
     * 自己RCTが戦闘不能部位を復旧できる資格を持つかを判定する。
     * 呪霊、復活時のコア復旧中、RCT2到達、ジャックポット中のいずれかで許可する
     */
    static boolean canSelfRctRestoreZeroParts(LivingEntity entity) {
        if (RCTMath.isCursedSpirit(entity)) {
            return true;
        }
        if (entity == null) {
            return false;
        }
        // Non-player entities go by effect level or Higuruma kind; a Player that is not a
        // ServerPlayer falls through to false.
        if (!(entity instanceof Player)) {
            return canNonPlayerSelfRctRestoreZeroParts(entity);
        }
        if (entity instanceof ServerPlayer player) {
            return RCTContextService.isReviveCoreRecovery(player)
                    || RCTAdvancementHelper.hasAdvancement(player, RCTAdvancementHelper.RCT_2_ID)
                    || RCTStateService.hasJackpot(player);
        }
        return false;
    }

    /** プレイヤー以外の自己RCTゼロ部位復旧は、RCT効果レベル1以上か日車の場合に許可する */
    static boolean canNonPlayerSelfRctRestoreZeroParts(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        return canNonPlayerSelfRctRestoreZeroParts(
                RCTStateService.resolveAddonRctEffectLevel(entity),
                JjcEntityKinds.is(entity, JjcEntityKind.HigurumaHiromiEntity)
        );
    }

    /**
     * E.g. level 0 for a non-Higuruma entity gives false, level 1 gives true.
     */
    static boolean canNonPlayerSelfRctRestoreZeroParts(int resolvedEffectLevel, boolean higuruma) {
        return resolvedEffectLevel >= 1 || higuruma;
    }

    /** 呪力出力RCTが戦闘不能部位を復旧できる資格を持つかを判定する */
    public static boolean canOutputRctRestoreZeroParts(LivingEntity caster) {
        if (caster == null) {
            return false;
        }
        // These entity kinds pass before any cursed-spirit or advancement check.
        if (isAlwaysZeroPartOutputCaster(caster)) {
            return true;
        }
        if (RCTMath.isCursedSpirit(caster)) {
            return true;
        }
        if (caster instanceof ServerPlayer player) {
            return RCTAdvancementHelper.hasAdvancementOrSukunaEffect(player, RCTAdvancementHelper.RCT_2_ID)
                    || RCTStateService.hasJackpot(player);
        }
        // Non-player casters use the amplifier of their REVERSE_CURSED_TECHNIQUE effect as the
        // level; without that effect the result is false, even for Higuruma.
        MobEffectInstance rct = caster.m_21124_(JjcEffects.get(JjcEffect.REVERSE_CURSED_TECHNIQUE));
        return rct != null && canNonPlayerSelfRctRestoreZeroParts(
                rct.m_19564_(),
                JjcEntityKinds.is(caster, JjcEntityKind.HigurumaHiromiEntity)
        );
    }

    /** 常にゼロ部位復旧を許可する出力者 */
    static boolean isAlwaysZeroPartOutputCaster(LivingEntity caster) {
        return JjcEntityKinds.is(caster, JjcEntityKind.RoundDeerEntity)
                || JjcEntityKinds.is(caster, JjcEntityKind.MergedBeastAgitoEntity);
    }

    /** JJC addonの回復コマンドへ渡すコマンド文字列 */
    static String buildJjcHealCommand(double amount, String targetUuid) {
        // Java's double formatting is used, e.g. 3.0 yields "jjc_heal 3.0 " followed by the target
        // id.
        return "jjc_heal " + amount + " " + targetUuid;
    }
}
