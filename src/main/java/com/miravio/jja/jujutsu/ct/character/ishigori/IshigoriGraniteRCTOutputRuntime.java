package com.miravio.jja.jujutsu.ct.character.ishigori;

import com.miravio.jja.jujutsu.ce.zone.ZoneTechniqueScaling;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.rct.RCTContextService;
import com.miravio.jja.jujutsu.rct.RCTCostRules;
import com.miravio.jja.jujutsu.rct.RCTEfficiencyProgression;
import com.miravio.jja.jujutsu.rct.RCTMath;
import com.miravio.jja.jujutsu.rct.RCTOutputService;
import com.miravio.jja.jujutsu.rct.RCTSettings;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Granite Blast fired in RCT output mode: the shot is latched at technique start, its projectiles
 * are marked, and their hits apply reverse cursed technique output instead of damage, at the cost
 * of fatigue.
 */
public final class IshigoriGraniteRCTOutputRuntime {
    private static final double MAX_GRANITE_CHARGE_COUNTER = 5.0D;
    private static final double DAMAGE_RATIO_PER_CNT6 = 0.1D;
    private static final int MAX_FATIGUE_TICKS = 20 * 60 * 5;
    /** Depth of open marked-projectile contexts on this thread. */
    private static final ThreadLocal<Integer> PROJECTILE_CONTEXT_DEPTH = ThreadLocal.withInitial(() -> 0);

    private IshigoriGraniteRCTOutputRuntime() {
    }

    /**
     * A granite skill started with RCT output usable latches the shot and resets its fatigue
     * bookkeeping; any other start clears both.
     */
    public static void onTechniqueStarted(@Nullable Entity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        resetActivationFatigue(entity);
        if (IshigoriGraniteRCTCasting.isGraniteSkill(JjcTechniqueState.currentSkillId(entity))
                && isRctOutputModeEnabled(entity)) {
            EntityPersistentData.set(entity, IshigoriEntityData.RCT_OUTPUT_GRANITE_BLAST_LATCHED, true);
        } else {
            EntityPersistentData.clear(entity, IshigoriEntityData.RCT_OUTPUT_GRANITE_BLAST_LATCHED);
        }
    }

    /** Writing skill 0 ends the shot's latch; the value always passes through. */
    public static double clearLatchedFlagOnSkillReset(@Nullable Entity entity, String key, double value) {
        if (entity != null && "skill".equals(key) && value == 0.0D) {
            EntityPersistentData.clear(entity, IshigoriEntityData.RCT_OUTPUT_GRANITE_BLAST_LATCHED);
        }
        return value;
    }

    /** A latched caster marks its projectile and pays its base fatigue once per activation. */
    public static void markProjectileIfRctGranite(@Nullable Entity source, @Nullable Entity projectile) {
        if (source == null || projectile == null || !isLatched(source)) {
            return;
        }
        EntityPersistentData.set(projectile, IshigoriEntityData.RCT_OUTPUT_GRANITE_BLAST, true);
        if (JjcEntityRelations.ownerUuid(projectile).isBlank()) {
            JjcEntityRelations.setOwner(projectile, source);
        }
        if (source instanceof LivingEntity living) {
            addBaseFatigueAfterOutput(living);
        }
    }

    /** Marks before adding, so the projectile enters the level already flagged. */
    public static boolean addFreshEntityWithRctGraniteMark(Entity owner, Entity projectile, Predicate<Entity> operation) {
        markProjectileIfRctGranite(owner, projectile);
        return operation.test(projectile);
    }

    public static void enterProjectileContextFromOwner(@Nullable Entity owner, @Nullable Entity projectile) {
        if (isRctGraniteProjectile(projectile)) {
            PROJECTILE_CONTEXT_DEPTH.set(PROJECTILE_CONTEXT_DEPTH.get() + 1);
        }
    }

    public static void exitProjectileContext() {
        int depth = PROJECTILE_CONTEXT_DEPTH.get();
        if (depth <= 1) {
            PROJECTILE_CONTEXT_DEPTH.remove();
        } else {
            PROJECTILE_CONTEXT_DEPTH.set(depth - 1);
        }
    }

    public static boolean isRctGraniteProjectile(@Nullable Entity entity) {
        return entity != null && EntityPersistentData.get(entity, IshigoriEntityData.RCT_OUTPUT_GRANITE_BLAST);
    }

    /** While domain amplification is up, UNSTABLE reads as present. */
    public static boolean shouldTreatDomainAmplificationAsUnstable(@Nullable LivingEntity entity, MobEffect effect,
            boolean originalHasEffect) {
        if (!originalHasEffect && effect == JjcEffects.get(JjcEffect.UNSTABLE)) {
            return entity != null && entity.m_21023_(JjcEffects.get(JjcEffect.DOMAIN_AMPLIFICATION));
        }
        return originalHasEffect;
    }

    /** A hit in RCT granite context applies the caster's output instead of the damage. */
    public static boolean tryApplyRctOutputOnly(@Nullable Entity attackSource, @Nullable Entity target,
            @Nullable DamageSource damageSource, float amount) {
        if (!(target instanceof LivingEntity livingTarget) || !isRctGraniteAttackContext(attackSource)) {
            return false;
        }
        LivingEntity caster = resolveCaster(attackSource);
        if (caster == null) {
            return false;
        }
        RCTOutputService.applyOutputFromCaster(caster, livingTarget);
        return true;
    }

    /** Only living targets that are not cursed spirits lose the knockback. */
    public static boolean shouldSuppressNonCursedRctGraniteKnockback(@Nullable Entity attackSource, @Nullable Entity target) {
        return isRctGraniteAttackContext(attackSource)
                && target instanceof LivingEntity living
                && !RCTMath.isCursedSpirit(living);
    }

    /** Each CE drain of a latched charge adds fatigue; fractions carry over between drains. */
    public static void addChargeFatigueIfRctGranite(@Nullable Entity entity, double amount, double fatigueMultiplier) {
        if (!(entity instanceof LivingEntity living) || amount >= 0.0D || !isLatched(entity)) {
            return;
        }
        double multiplier = Double.isFinite(fatigueMultiplier) && fatigueMultiplier > 0.0D ? fatigueMultiplier : 0.0D;
        double raw = EntityPersistentData.get(living, IshigoriEntityData.RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_REMAINDER)
                + Math.max(RCTSettings.fatigueRate(), 0) * multiplier;
        int baseTicks = (int) Math.floor(raw);
        EntityPersistentData.set(living, IshigoriEntityData.RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_REMAINDER,
                Math.max(raw - baseTicks, 0.0D));
        if (baseTicks > 0 && addFatigueIfPresent(living, scaleFatigueTicks(living, baseTicks))) {
            EntityPersistentData.set(living, IshigoriEntityData.RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_TICKS,
                    EntityPersistentData.get(living, IshigoriEntityData.RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_TICKS) + baseTicks);
        }
    }

    /** A latched charge drains CE at the RCT rate. */
    public static double resolveChargeCEChange(@Nullable Entity entity, double amount) {
        return entity != null && isLatched(entity) ? RCTCostRules.scaleNegativeRctEnergyChange(amount) : amount;
    }

    static boolean isRctOutputModeEnabled(@Nullable Entity entity) {
        return entity instanceof ServerPlayer player && RCTContextService.canUseOutput(player);
    }

    /**
     * Base fatigue is derived from the charge fatigue already paid, or estimated from a full
     * charge: 50 drains shortened by the zone divisor, times the rate, times 2.
     */
    static int resolveBaseFatigueTicks(double cnt6, int observedChargeFatigueTicks, int fatigueRate, double chargeDivisor) {
        int rate = Math.max(fatigueRate, 0);
        int observed = Math.max(observedChargeFatigueTicks, 0);
        double charge = Math.max(Math.min(cnt6, MAX_GRANITE_CHARGE_COUNTER), 0.0D);
        if (observed > 0 && charge > 0.0D) {
            return (int) Math.round(observed / (charge * DAMAGE_RATIO_PER_CNT6));
        }
        double divisor = Double.isFinite(chargeDivisor) && chargeDivisor > 0.0D ? chargeDivisor : 1.0D;
        return (int) Math.ceil(50.0D / divisor) * rate * 2;
    }

    private static void addBaseFatigueAfterOutput(LivingEntity caster) {
        if (EntityPersistentData.get(caster, IshigoriEntityData.RCT_OUTPUT_GRANITE_BASE_FATIGUE_APPLIED)) {
            return;
        }
        int ticks = resolveBaseFatigueTicks(caster.getPersistentData().m_128459_("cnt6"),
                EntityPersistentData.get(caster, IshigoriEntityData.RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_TICKS),
                RCTSettings.fatigueRate(), ZoneTechniqueScaling.chargeDivisor(caster));
        addFatigueIfPresent(caster, scaleFatigueTicks(caster, ticks));
        EntityPersistentData.set(caster, IshigoriEntityData.RCT_OUTPUT_GRANITE_BASE_FATIGUE_APPLIED, true);
    }

    /** Lengthens an existing fatigue effect, capped at five minutes; false without one. */
    private static boolean addFatigueIfPresent(LivingEntity entity, int extraTicks) {
        MobEffect fatigue = JjcEffects.get(JjcEffect.FATIGUE);
        MobEffectInstance current = entity.m_21124_(fatigue);
        if (current == null || extraTicks <= 0) {
            return false;
        }
        int duration = Math.min(MAX_FATIGUE_TICKS, current.m_19557_() + extraTicks);
        entity.m_7292_(new MobEffectInstance(fatigue, duration, current.m_19564_(), current.m_19571_(),
                current.m_19572_(), current.m_19575_()));
        return true;
    }

    private static int scaleFatigueTicks(LivingEntity entity, int ticks) {
        return entity instanceof ServerPlayer player ? RCTEfficiencyProgression.scaleFatigueTicks(player, ticks) : Math.max(ticks, 0);
    }

    private static boolean isLatched(Entity entity) {
        return EntityPersistentData.get(entity, IshigoriEntityData.RCT_OUTPUT_GRANITE_BLAST_LATCHED);
    }

    /** A marked projectile counts itself; anything else only inside an open projectile context. */
    private static boolean isRctGraniteAttackContext(@Nullable Entity attackSource) {
        return isRctGraniteProjectile(attackSource) || PROJECTILE_CONTEXT_DEPTH.get() > 0;
    }

    private static void resetActivationFatigue(Entity entity) {
        EntityPersistentData.clear(entity, IshigoriEntityData.RCT_OUTPUT_GRANITE_BASE_FATIGUE_APPLIED);
        EntityPersistentData.clear(entity, IshigoriEntityData.RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_TICKS);
        EntityPersistentData.clear(entity, IshigoriEntityData.RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_REMAINDER);
    }

    @Nullable
    private static LivingEntity resolveCaster(@Nullable Entity attackSource) {
        if (attackSource == null) {
            return null;
        }
        Entity owner = JjcEntityRelations.rootLivingOwner(attackSource.m_9236_(), attackSource);
        if (owner instanceof LivingEntity living && owner != attackSource) {
            return living;
        }
        return attackSource instanceof LivingEntity living ? living : null;
    }
}
