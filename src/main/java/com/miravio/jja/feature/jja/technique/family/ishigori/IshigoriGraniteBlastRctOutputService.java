/*
 * Reworks Ishigori's granite blast when the caster is in RCT output mode. It scales the activation
 * cost and sets a latch flag on the caster when the technique starts. It marks each projectile
 * fired while that latch is set, applies fatigue, and turns hits from marked projectiles into RCT
 * output through RctOutputService. It also rescales damage by the combat-zone charge divisor,
 * fixes the projectile speed and picks particle ids. State lives in caster and projectile
 * persistent data plus a thread-local depth counter. The expected order is technique start, then
 * charge drains, projectile spawn, projectile ticks bracketed by enter/exit context, and finally a
 * skill reset to 0, which clears the latch.
 */
package com.miravio.jja.feature.jja.technique.family.ishigori;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.zone.JjaCombatZoneApi;
import com.miravio.jja.feature.jja.rct.RctContextService;
import com.miravio.jja.feature.jja.rct.RctCostRules;
import com.miravio.jja.feature.jja.rct.RctDamageFeedbackService;
import com.miravio.jja.feature.jja.rct.RctEfficiencyProgression;
import com.miravio.jja.feature.jja.rct.RctFatigueConfig;
import com.miravio.jja.feature.jja.rct.RctFatigueHelper;
import com.miravio.jja.feature.jja.rct.RctMath;
import com.miravio.jja.feature.jja.rct.RctOutputContextService;
import com.miravio.jja.feature.jja.rct.RctOutputService;
import com.miravio.jja.feature.jja.resource.ce.CEColorService;
import com.miravio.jja.feature.jja.technique.shared.activation.TechniquePreviewCostService;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Holds only static members, so every piece of per-caster or per-projectile state has to be stored
 * in entity persistent data or in the thread-local depth counter.
 */
public final class IshigoriGraniteBlastRctOutputService {

    public static final int ISHIGORI_TECHNIQUE_ID = 12;
    /**
     * Menu slot values compared against the rounded PlayerSelectCurseTechnique; these differ from
     * the skill ids below, which are compared against the current skill id and the stored "skill"
     * value.
     */
    public static final int GRANITE_BLAST_1_SELECT = 5;
    public static final int GRANITE_BLAST_2_SELECT = 6;
    public static final int GRANITE_BLAST_3_SELECT = 7;
    public static final int GRANITE_BLAST_1_SKILL = 1205;
    public static final int GRANITE_BLAST_2_SKILL = 1206;
    public static final int GRANITE_BLAST_3_SKILL = 1207;
    public static final String GRANITE_BLAST_NAME_KEY = "jujutsu.technique.granite_blast";

    public static final double GRANITE_BLAST_3_COST = 100.0D;
    /**
     * Returned by both resolveGraniteBlastProjectileSpeed overloads whatever speed they are given.
     */
    public static final double GRANITE_BLAST_PROJECTILE_SPEED = 18.0D;

    /**
     * Applied before RctCostRules.scaleActiveRctCost, so a base cost of 30 becomes 120 before that
     * scaling.
     */
    private static final double RCT_OUTPUT_ACTIVATION_COST_MULTIPLIER = 4.0D;
    /**
     * Caps the charge counter, so with 0.1 per count the charge scale always falls between 1.0 and
     * 1.5.
     */
    private static final double MAX_GRANITE_CHARGE_COUNTER = 5.0D;
    private static final double DAMAGE_RATIO_PER_CNT6 = 0.1D;

    private static final String KEY_SKILL = "skill";
    /**
     * Persistent-data key holding the granite charge counter on a caster or projectile.
     */
    private static final String KEY_CNT6 = "cnt6";
    private static final String KEY_DAMAGE = "Damage";
    private static final String KEY_BLOCK_DAMAGE = "BlockDamage";

    /**
     * Set on a projectile by markProjectile; its presence is what isRctGraniteProjectile checks.
     */
    private static final String KEY_RCT_OUTPUT_GRANITE_BLAST =
            "jja_ishigori_rct_output_granite_blast";
    /**
     * Set on the caster when a granite skill starts in RCT output mode; cleared when "skill" is
     * written as 0 or when any other technique starts.
     */
    private static final String KEY_RCT_OUTPUT_GRANITE_BLAST_LATCHED =
            "jja_ishigori_rct_output_granite_blast_latched";
    /**
     * Guards addBaseFatigueAfterRctGraniteOutput so base fatigue is applied at most once per
     * activation.
     */
    private static final String KEY_RCT_OUTPUT_GRANITE_BASE_FATIGUE_APPLIED =
            "jja_ishigori_rct_output_granite_base_fatigue_applied";
    /**
     * Running total of unscaled charge fatigue ticks that were actually applied;
     * resolveBaseFatigueTicks derives base fatigue from it.
     */
    private static final String KEY_RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_TICKS =
            "jja_ishigori_rct_output_granite_charge_fatigue_ticks";
    /**
     * Fractional fatigue left after flooring, added to the next drain so small rates still add up
     * to whole ticks.
     */
    private static final String KEY_RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_REMAINDER =
            "jja_ishigori_rct_output_granite_charge_fatigue_remainder";
    /**
     * Used for every marked projectile, overriding the caster's own curse power particle.
     */
    public static final String WHITE_CURSE_POWER_PARTICLE =
            "jujutsucraft:particle_curse_power_white";
    // Nesting depth of ticks running on behalf of a marked RCT granite projectile
    private static final ThreadLocal<Integer> RCT_PROJECTILE_CONTEXT_DEPTH = ThreadLocal.withInitial(() -> 0);

    private IshigoriGraniteBlastRctOutputService() {
    }

    /**
     * Returns the cost unchanged when there are no player variables; otherwise it passes the
     * active technique id and the rounded selected slot on, so the RCT-mode check happens in the
     * four-argument overload.
     */
    public static double resolveActivationCost(Entity entity, double cost) {
        JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
        if (variables == null) {
            return cost;
        }
        return resolveDisplayedCost(
                entity,
                cost,
                JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(entity),
                (int) Math.round(variables.PlayerSelectCurseTechnique));
    }

    /**
     * Gives the same result as resolveActivationCost(Entity, double); the displayed and charged
     * costs share one rule.
     */
    public static double resolveDisplayedCost(Entity entity, double cost) {
        return resolveActivationCost(entity, cost);
    }

    /**
     * Adds the entity's RCT output mode to caller-supplied technique and slot values, then applies
     * the pure cost rule.
     */
    public static double resolveDisplayedCost(
            Entity entity,
            double cost,
            int activeTechniqueId,
            int selectedSkill) {
        return resolveActivationCost(
                cost,
                isRctOutputModeEnabled(entity),
                activeTechniqueId,
                selectedSkill);
    }

    /**
     * Only server players with Ishigori active and a granite slot selected are updated; anyone
     * else keeps the displayed cost they already have.
     */
    public static void refreshSelectedDisplayedCost(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(player);
        if (variables == null) {
            return;
        }
        if (JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(player) != ISHIGORI_TECHNIQUE_ID
                || !isGraniteSelectedSkill((int) Math.round(variables.PlayerSelectCurseTechnique))) {
            return;
        }

        int selectedSkill = (int) Math.round(variables.PlayerSelectCurseTechnique);
        // Starts from the original cost field rather than the current displayed cost, so repeated
        // refreshes never stack the ×4 multiplier.
        double baseCost = TechniquePreviewCostService.resolveDisplayedCost(
                player,
                variables,
                variables.PlayerSelectCurseTechniqueCostOrgin,
                selectedSkill);
        double resolvedCost = resolveDisplayedCost(
                player,
                baseCost,
                ISHIGORI_TECHNIQUE_ID,
                selectedSkill);
        // Writes and syncs only on a change, which avoids a sync packet on every refresh.
        if (variables.PlayerSelectCurseTechniqueCost != resolvedCost) {
            variables.PlayerSelectCurseTechniqueCost = resolvedCost;
            variables.syncPlayerVariables(player);
        }
    }

    public static double resolveActivationCost(
            double cost,
            boolean rctOutputMode,
            int activeTechniqueId,
            int selectedSkill) {
        // All three conditions must hold; otherwise the cost passes through unchanged. For
        // example, cost 30 with slot 6, Ishigori active and RCT mode on becomes 120 before
        // RctCostRules scaling.
        if (!rctOutputMode
                || activeTechniqueId != ISHIGORI_TECHNIQUE_ID
                || !isGraniteSelectedSkill(selectedSkill)) {
            return cost;
        }
        return RctCostRules.scaleActiveRctCost(cost * RCT_OUTPUT_ACTIVATION_COST_MULTIPLIER);
    }

    /**
     * True for any granite slot while Ishigori is active, whether or not RCT output mode is on;
     * false when there are no player variables.
     */
    public static boolean canStartSelectedGraniteBlastDespiteDomainAmplification(Entity entity) {
        JujutsucraftModVariables.PlayerVariables variables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
        if (variables == null) {
            return false;
        }
        return JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(entity) == ISHIGORI_TECHNIQUE_ID
                && isGraniteSelectedSkill((int) Math.round(variables.PlayerSelectCurseTechnique));
    }

    public static boolean isGraniteSkill(int skill) {
        return skill == GRANITE_BLAST_1_SKILL
                || skill == GRANITE_BLAST_2_SKILL
                || skill == GRANITE_BLAST_3_SKILL;
    }

    public static boolean isGraniteSelectedSkill(int selectedSkill) {
        return selectedSkill == GRANITE_BLAST_1_SELECT
                || selectedSkill == GRANITE_BLAST_2_SELECT
                || selectedSkill == GRANITE_BLAST_3_SELECT;
    }

    public static void onTechniqueStarted(Entity entity) {
        // Does nothing for a null entity or when the level call m_5776_ returns true.
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }

        // A granite start in RCT mode clears the previous fatigue bookkeeping before setting the
        // latch, so each activation counts its fatigue from zero. Any other start clears both, so
        // a later technique never inherits the latch.
        if (isGraniteSkill(JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity))
                && isRctOutputModeEnabled(entity)) {
            resetRctGraniteActivationFatigue(entity);
            entity.getPersistentData().m_128379_(KEY_RCT_OUTPUT_GRANITE_BLAST_LATCHED, true);
            return;
        }

        clearRctGraniteActivation(entity);
    }

    /**
     * Passes every value through unchanged; its only side effect is dropping the latch when
     * "skill" is written as 0. The fatigue bookkeeping stays until the next technique start.
     */
    public static double clearLatchedFlagOnSkillReset(Entity entity, String key, double value) {
        if (KEY_SKILL.equals(key) && value == 0.0D) {
            clearLatchedRctGranite(entity);
        }
        return value;
    }

    public static double resolveZoneEffectiveGraniteStoredDouble(
            Entity entity,
            String key,
            double value) {
        value = clearLatchedFlagOnSkillReset(entity, key, value);
        // Only Damage and BlockDamage are rescaled, and only while the entity's own stored skill
        // is a granite skill; this uses the entity's own charge counter.
        if (!KEY_DAMAGE.equals(key) && !KEY_BLOCK_DAMAGE.equals(key)) {
            return value;
        }
        if (entity == null || !isGraniteSkill((int) Math.round(entity.getPersistentData().m_128459_(KEY_SKILL)))) {
            return value;
        }
        return resolveZoneEffectiveGraniteOutputValue(entity, value);
    }

    public static double resolveGraniteBlastProjectileSpeed(double original) {
        return GRANITE_BLAST_PROJECTILE_SPEED;
    }

    public static float resolveGraniteBlastProjectileSpeed(float original) {
        return (float) GRANITE_BLAST_PROJECTILE_SPEED;
    }

    public static double resolveZoneEffectiveGraniteProjectileDamage(
            Entity owner,
            Entity projectile,
            String key,
            double value) {
        // Uses the projectile's charge counter together with the owner's zone divisor; a
        // non-Damage key, a missing owner or projectile, or a non-granite projectile leaves the
        // value unchanged.
        if (!KEY_DAMAGE.equals(key) || owner == null || projectile == null) {
            return value;
        }
        if (!isGraniteSkill((int) Math.round(projectile.getPersistentData().m_128459_(KEY_SKILL)))) {
            return value;
        }
        return resolveZoneEffectiveGraniteOutputValue(
                owner,
                value,
                projectile.getPersistentData().m_128459_(KEY_CNT6));
    }

    public static double resolveZoneEffectiveGraniteBlockDamage(
            Entity owner,
            Entity projectile,
            String key,
            double value) {
        // Same rule as the projectile damage path, but applied to the BlockDamage key.
        if (!KEY_BLOCK_DAMAGE.equals(key) || owner == null || projectile == null) {
            return value;
        }
        if (!isGraniteSkill((int) Math.round(projectile.getPersistentData().m_128459_(KEY_SKILL)))) {
            return value;
        }
        return resolveZoneEffectiveGraniteOutputValue(
                owner,
                value,
                projectile.getPersistentData().m_128459_(KEY_CNT6));
    }

    public static double resolveEffectiveGraniteChargeScale(Entity entity) {
        // A null entity gives the zero-charge scale of 1.0.
        return entity == null
                ? resolveChargeScale(0.0D)
                : resolveEffectiveGraniteChargeScale(entity, entity.getPersistentData().m_128459_(KEY_CNT6));
    }

    public static double resolveEffectiveGraniteChargeScale(Entity entity, double cnt6) {
        // Entities that are not living get divisor 1, so the charge is not boosted.
        double divisor = entity instanceof LivingEntity livingEntity
                ? JjaCombatZoneApi.resolveChargeDivisor(livingEntity)
                : 1.0D;
        return resolveChargeScale(resolveEffectiveGraniteChargeCounter(cnt6, divisor));
    }

    static double resolveEffectiveGraniteChargeCounter(double cnt6, double divisor) {
        // Divisors of 1 or less leave the counter alone, so the zone can only raise it. For
        // example, cnt6 3 with divisor 2 gives 6, which is clamped to 5; a negative counter clamps
        // to 0.
        double effectiveCharge = divisor > 1.0D ? cnt6 * divisor : cnt6;
        return Math.max(0.0D, Math.min(effectiveCharge, MAX_GRANITE_CHARGE_COUNTER));
    }

    private static double resolveZoneEffectiveGraniteOutputValue(Entity entity, double value) {
        return resolveZoneEffectiveGraniteOutputValue(
                entity,
                value,
                entity == null ? 0.0D : entity.getPersistentData().m_128459_(KEY_CNT6));
    }

    /**
     * Looks up the zone divisor on the caster entity, falling back to 1 for non-living entities,
     * before rescaling.
     */
    private static double resolveZoneEffectiveGraniteOutputValue(
            Entity entity,
            double value,
            double cnt6) {
        double divisor = entity instanceof LivingEntity livingEntity
                ? JjaCombatZoneApi.resolveChargeDivisor(livingEntity)
                : 1.0D;
        return resolveEffectiveGraniteOutputValue(value, cnt6, divisor);
    }

    // Rescales a value computed with the raw charge to the zone-boosted charge
    static double resolveEffectiveGraniteOutputValue(double value, double cnt6, double divisor) {
        // rawScale is at least 1.0, so the division is always defined. For example, value 36 with
        // cnt6 2 and divisor 2 gives a raw scale of 1.2 and a counter of 4, so the scale is 1.4
        // and the result is 36 × 1.4 / 1.2 = 42.
        double rawScale = resolveChargeScale(cnt6);
        double effectiveScale = resolveChargeScale(resolveEffectiveGraniteChargeCounter(cnt6, divisor));
        return value * (effectiveScale / rawScale);
    }

    private static double resolveChargeScale(double cnt6) {
        // For example, cnt6 3 gives 1.3, while cnt6 8 is clamped to 5 and gives 1.5.
        return 1.0D + Math.max(Math.min(cnt6, MAX_GRANITE_CHARGE_COUNTER), 0.0D) * DAMAGE_RATIO_PER_CNT6;
    }

    public static void markProjectileIfRctGranite(Entity source, Entity projectile) {
        // Acts only while the caster's latch is set. The projectile is marked before base fatigue
        // is applied, and that fatigue is applied only once per activation.
        if (source == null || projectile == null || !shouldLatchRctShot(source)) {
            return;
        }
        markProjectile(projectile, source);
        if (source instanceof LivingEntity livingSource) {
            addBaseFatigueAfterRctGraniteOutput(livingSource);
        }
    }

    public static void enterProjectileContextFromOwner(Entity source, Entity projectile) {
        // Delegates to enterProjectileContext with the projectile alone.
        enterProjectileContext(projectile);
    }

    public static boolean addFreshEntityWithRctGraniteMark(
            Entity owner,
            Entity projectile,
            AddFreshEntityOperation operation) {
        // Marking happens before the spawn operation runs, so the flag is already on the
        // projectile when it is added; the operation's result is returned.
        markProjectileIfRctGranite(owner, projectile);
        return operation.call(projectile);
    }

    public static void enterProjectileContext(Entity projectile) {
        // Only marked projectiles raise the depth. While it is above zero,
        // isRctGraniteAttackContext is true for any attack source on this thread.
        if (!isRctGraniteProjectile(projectile)) {
            return;
        }
        RCT_PROJECTILE_CONTEXT_DEPTH.set(RCT_PROJECTILE_CONTEXT_DEPTH.get() + 1);
    }

    public static void exitProjectileContext() {
        int depth = RCT_PROJECTILE_CONTEXT_DEPTH.get();
        // At depth 1 or below, the thread-local entry is removed instead of being set to 0, so the
        // count never goes negative.
        if (depth <= 1) {
            RCT_PROJECTILE_CONTEXT_DEPTH.remove();
            return;
        }
        RCT_PROJECTILE_CONTEXT_DEPTH.set(depth - 1);
    }

    public static boolean shouldTreatDomainAmplificationAsUnstable(
            LivingEntity livingEntity,
            MobEffect effect,
            boolean originalHasEffect) {
        // When the check is for UNSTABLE and the original answer is false, Domain Amplification
        // counts as having UNSTABLE; every other effect or a true original passes through.
        if (!originalHasEffect && effect == JujutsucraftModMobEffects.UNSTABLE.get()) {
            return livingEntity != null
                    && livingEntity.m_21023_(JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get());
        }
        return originalHasEffect;
    }

    public static String resolveBulletParticleId(
            Entity owner,
            Entity projectile,
            String key,
            String original) {
        // The owner's current curse power particle is used only when the projectile is not marked
        // and the key is the particle key.
        return resolveGraniteParticleId(
                key,
                original,
                isRctGraniteProjectile(projectile),
                resolveCurrentCursePowerParticleName(owner));
    }

    public static String resolveBulletParticleId(Entity projectile, String key, String original) {
        // Finds the owner from the projectile's root living owner.
        return resolveBulletParticleId(
                resolveParticleOwner(projectile, null),
                projectile,
                key,
                original);
    }

    public static String resolveEnergyBallParticleId(Entity entity, String key, String original) {
        // Works like the bullet path, with the owner taken from the energy ball's root living
        // owner.
        return resolveGraniteParticleId(
                key,
                original,
                isRctGraniteProjectile(entity),
                resolveCurrentCursePowerParticleName(resolveParticleOwner(entity, null)));
    }

    public static boolean tryApplyRctOutputOnly(Entity attackSource, Entity target, float damage) {
        return tryApplyRctOutputOnly(attackSource, target, null, damage);
    }

    public static boolean tryApplyRctOutputOnly(
            Entity attackSource,
            Entity target,
            DamageSource damageSource,
            float damage) {
        // Returns false, leaving the hit alone, for a non-living target, outside any RCT granite
        // context, or when no caster can be found. Otherwise it sends the resolved amount to
        // RctOutputService and returns true.
        if (!(target instanceof LivingEntity livingTarget)) {
            return false;
        }
        if (!isRctGraniteAttackContext(attackSource)) {
            return false;
        }
        LivingEntity caster = resolveCaster(attackSource);
        if (caster == null) {
            return false;
        }

        RctOutputService.applyOutputFromCaster(
                caster,
                livingTarget,
                resolveRctGraniteOutputAmount(caster, livingTarget, damageSource, damage),
                damageSource);
        return true;
    }

    static boolean shouldLatchRctShot(Entity source) {
        // Reads the caster's latch; a missing key reads as unset.
        return source != null
                && source.getPersistentData().m_128471_(KEY_RCT_OUTPUT_GRANITE_BLAST_LATCHED);
    }

    static boolean isRctGraniteAttackContext(Entity attackSource) {
        // True either when the source itself is marked or while a marked projectile's context is
        // open on this thread.
        return isRctGraniteProjectile(attackSource)
                || RCT_PROJECTILE_CONTEXT_DEPTH.get() > 0;
    }

    public static boolean isRctGraniteProjectile(Entity entity) {
        return entity != null
                && entity.getPersistentData().m_128471_(KEY_RCT_OUTPUT_GRANITE_BLAST);
    }

    public static boolean shouldSuppressNonCursedRctGraniteKnockback(Entity attackSource, Entity target) {
        // Knockback is suppressed only for targets that are not cursed spirits; cursed spirits
        // keep normal knockback.
        return isRctGraniteAttackContext(attackSource)
                && target instanceof LivingEntity livingTarget
                && !RctMath.isCursedSpirit(livingTarget);
    }

    public static void addChargeFatigueIfRctGranite(Entity entity, double amount) {
        // Uses a fatigue multiplier of 1.
        addChargeFatigueIfRctGranite(entity, amount, 1.0D);
    }

    public static double resolveChargeCurseEnergyChange(Entity entity, double amount) {
        // While the caster is latched, negative energy changes are rescaled by RctCostRules;
        // otherwise the amount is unchanged.
        return shouldLatchRctShot(entity)
                ? RctCostRules.scaleNegativeRctEnergyChange(amount)
                : amount;
    }

    public static void addChargeFatigueIfRctGranite(
            Entity entity,
            double amount,
            double fatigueMultiplier) {
        // Only the sign of amount matters: each negative drain on a latched living entity adds one
        // rate's worth of fatigue, and positive or zero changes add nothing.
        if (!(entity instanceof LivingEntity livingEntity) || amount >= 0.0D
                || !shouldLatchRctShot(entity)) {
            return;
        }

        // A non-finite or non-positive multiplier becomes 0, so that drain adds no new fatigue but
        // still flushes the stored remainder.
        double safeFatigueMultiplier = Double.isFinite(fatigueMultiplier) && fatigueMultiplier > 0.0D
                ? fatigueMultiplier
                : 0.0D;
        CompoundTag data = livingEntity.getPersistentData();
        // Fractional fatigue is carried over between charge drains
        double rawBaseFatigueTicks = data.m_128459_(KEY_RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_REMAINDER)
                + Math.max(RctFatigueConfig.getRctFatigueRate(), 0) * safeFatigueMultiplier;
        // For example, remainder 0.4, rate 3 and multiplier 0.5 give 1.9, so 1 tick is applied and
        // 0.9 is carried forward.
        int baseFatigueTicks = (int) Math.floor(rawBaseFatigueTicks);
        data.m_128347_(
                KEY_RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_REMAINDER,
                Math.max(rawBaseFatigueTicks - baseFatigueTicks, 0.0D));
        if (baseFatigueTicks <= 0) {
            return;
        }

        // The efficiency scaling is applied to what is added, but the running total records the
        // unscaled base and grows only when the helper reports that fatigue was applied.
        int fatigueTicks = scaleFatigueTicks(livingEntity, baseFatigueTicks);
        if (RctFatigueHelper.addRctFatigueIfPresent(livingEntity, fatigueTicks)) {
            data.m_128405_(
                    KEY_RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_TICKS,
                    data.m_128451_(KEY_RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_TICKS) + baseFatigueTicks);
        }
    }

    static void addBaseFatigueAfterRctGraniteOutput(LivingEntity caster) {
        if (caster == null) {
            return;
        }

        CompoundTag data = caster.getPersistentData();
        // The flag is set even when the helper adds nothing, so a second marked projectile in the
        // same activation never adds base fatigue again.
        if (data.m_128471_(KEY_RCT_OUTPUT_GRANITE_BASE_FATIGUE_APPLIED)) {
            return;
        }

        int fatigueTicks = resolveBaseFatigueTicks(
                data.m_128459_(KEY_CNT6),
                data.m_128451_(KEY_RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_TICKS),
                RctFatigueConfig.getRctFatigueRate(),
                JjaCombatZoneApi.resolveChargeDivisor(caster));
        RctFatigueHelper.addRctFatigueIfPresent(caster, scaleFatigueTicks(caster, fatigueTicks));
        data.m_128379_(KEY_RCT_OUTPUT_GRANITE_BASE_FATIGUE_APPLIED, true);
    }

    private static int scaleFatigueTicks(LivingEntity entity, int ticks) {
        // Only server players get efficiency scaling; everyone else just has negative ticks
        // clamped to 0.
        return entity instanceof ServerPlayer serverPlayer
                ? RctEfficiencyProgression.scaleFatigueTicks(serverPlayer, ticks)
                : Math.max(ticks, 0);
    }

    // Derives the base fatigue from the charge fatigue already applied, or from a full-charge estimate
    static int resolveBaseFatigueTicks(
            double cnt6,
            int observedChargeFatigueTicks,
            int fatigueRate,
            double chargeDivisor) {
        int positiveFatigueRate = Math.max(fatigueRate, 0);
        int positiveObservedChargeFatigue = Math.max(observedChargeFatigueTicks, 0);
        double clampedChargeCounter = Math.max(Math.min(cnt6, MAX_GRANITE_CHARGE_COUNTER), 0.0D);
        // When charge fatigue was observed, it is divided by the charge bonus; for example, 12
        // observed ticks at cnt6 3 give 12 / 0.3 = 40.
        if (positiveObservedChargeFatigue > 0 && clampedChargeCounter > 0.0D) {
            return (int) Math.round(
                    positiveObservedChargeFatigue / (clampedChargeCounter * DAMAGE_RATIO_PER_CNT6));
        }

        // Without observations, a bad divisor falls back to 1. For example, divisor 2 and rate 2
        // give ceil(25) × 2 × 2 = 100, and divisor 1 with rate 2 gives 200.
        double safeChargeDivisor = Double.isFinite(chargeDivisor) && chargeDivisor > 0.0D
                ? chargeDivisor
                : 1.0D;
        int expectedFullChargeDrainCount = (int) Math.ceil(50.0D / safeChargeDivisor);
        return expectedFullChargeDrainCount * positiveFatigueRate * 2;
    }

    static boolean isParticleKey(String key) {
        // Only this key has its particle replaced; every other key keeps its original value.
        return "particle_id2".equals(key);
    }

    static boolean shouldUseGraniteUnstablePenalty(boolean unstable, boolean domainAmplification) {
        return unstable || domainAmplification;
    }

    static double resolveGraniteDamageBase(boolean unstable, boolean domainAmplification) {
        // Either condition lowers the base from 18 to 13.
        return shouldUseGraniteUnstablePenalty(unstable, domainAmplification) ? 13.0D : 18.0D;
    }

    static double resolveGraniteBlast2ProjectileChargeCounter(
            double cnt6,
            boolean unstable,
            boolean domainAmplification) {
        // The penalty can push the counter below zero; resolveChargeScale later treats anything
        // below zero as 0.
        return cnt6 + (shouldUseGraniteUnstablePenalty(unstable, domainAmplification) ? -2.5D : 0.0D);
    }

    static String resolveGraniteParticleId(
            String key,
            String original,
            boolean rctGranite,
            @Nullable String casterParticleId) {
        // The checks run in order: a non-particle key returns the original, a marked shot gets the
        // white particle, a null or blank caster particle returns the original, and otherwise the
        // caster's particle is used.
        if (!isParticleKey(key)) {
            return original;
        }
        if (rctGranite) {
            return WHITE_CURSE_POWER_PARTICLE;
        }
        if (casterParticleId == null || casterParticleId.isBlank()) {
            return original;
        }
        return casterParticleId;
    }

    static boolean isRctOutputModeEnabled(Entity entity) {
        // Only server players for whom RctContextService allows output qualify; mobs never enter
        // RCT output mode.
        return entity instanceof ServerPlayer player && RctContextService.canUseOutput(player);
    }

    static double resolveRctGraniteOutputAmount(double finalHitAmount) {
        // Negative hit amounts clamp to 0.
        return Math.max(finalHitAmount, 0.0D);
    }

    static double resolveRctGraniteOutputAmount(
            LivingEntity caster,
            LivingEntity target,
            double finalHitAmount) {
        return resolveRctGraniteOutputAmount(caster, target, null, finalHitAmount);
    }

    static double resolveRctGraniteOutputAmount(
            LivingEntity target,
            DamageSource damageSource,
            double finalHitAmount) {
        return resolveRctGraniteOutputAmount(null, target, damageSource, finalHitAmount);
    }

    static double resolveRctGraniteOutputAmount(
            LivingEntity caster,
            LivingEntity target,
            DamageSource damageSource,
            double finalHitAmount) {
        // A null target gives 0. Otherwise it applies armor-ignoring magic adjustment and then the
        // context multiplier, and the caster may be null here.
        if (target == null) {
            return 0.0D;
        }

        double resolvedDamage = RctDamageFeedbackService.resolveArmorIgnoringMagicAdjustedDamage(
                target,
                damageSource,
                finalHitAmount);
        return resolvedDamage * RctOutputContextService.resolveOutputDamageMultiplier(caster, target);
    }

    static double resolveRctGraniteCursedSpiritOutputAmount(
            double targetMaxHealth,
            double finalHitAmount,
            double outputMultiplier) {
        // Both factors clamp at 0; for example, a hit of 10 with multiplier 1.5 gives 15.
        return Math.max(finalHitAmount, 0.0D) * Math.max(outputMultiplier, 0.0D);
    }

    private static void markProjectile(Entity projectile, Entity caster) {
        projectile.getPersistentData().m_128379_(KEY_RCT_OUTPUT_GRANITE_BLAST, true);
        // Keeps any existing owner UUID and fills in the caster only when the stored one is blank.
        if (JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(projectile).isBlank()) {
            JjaJujutsucraftRuntimeApi.jjaSetOwnerUuid(projectile, caster);
        }
    }

    private static void clearLatchedRctGranite(Entity entity) {
        if (entity != null) {
            entity.getPersistentData().m_128473_(KEY_RCT_OUTPUT_GRANITE_BLAST_LATCHED);
        }
    }

    /**
     * Removes all three fatigue bookkeeping keys, so the next activation starts with no
     * base-applied flag, a zero total and a zero remainder.
     */
    private static void resetRctGraniteActivationFatigue(Entity entity) {
        if (entity != null) {
            CompoundTag data = entity.getPersistentData();
            data.m_128473_(KEY_RCT_OUTPUT_GRANITE_BASE_FATIGUE_APPLIED);
            data.m_128473_(KEY_RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_TICKS);
            data.m_128473_(KEY_RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_REMAINDER);
        }
    }

    private static void clearRctGraniteActivation(Entity entity) {
        clearLatchedRctGranite(entity);
        resetRctGraniteActivationFatigue(entity);
    }

    private static LivingEntity resolveCaster(Entity attackSource) {
        if (attackSource == null) {
            return null;
        }
        Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(attackSource.m_9236_(), attackSource);
        // Prefers a root living owner that is not the source itself, such as the player who fired
        // a projectile; otherwise it uses the source if it is living, or null.
        if (owner instanceof LivingEntity livingOwner && owner != attackSource) {
            return livingOwner;
        }
        return attackSource instanceof LivingEntity livingSource ? livingSource : null;
    }

    @Nullable
    private static Entity resolveParticleOwner(@Nullable Entity projectile, @Nullable Entity explicitOwner) {
        // An explicit owner wins. A root owner equal to the projectile gives null, so the
        // projectile never supplies its own particle.
        if (explicitOwner != null) {
            return explicitOwner;
        }
        if (projectile == null) {
            return null;
        }
        Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(projectile.m_9236_(), projectile);
        return owner == projectile ? null : owner;
    }

    @Nullable
    private static String resolveCurrentCursePowerParticleName(@Nullable Entity entity) {
        // May return null; resolveGraniteParticleId then keeps the original particle.
        return CEColorService.resolveCurrentCursePowerParticleName(entity);
    }

    @FunctionalInterface
    public interface AddFreshEntityOperation {
        boolean call(Entity projectile);
    }
}
