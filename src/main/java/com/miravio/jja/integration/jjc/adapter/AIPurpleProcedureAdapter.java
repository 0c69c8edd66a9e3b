/*
 * Adjusts the Purple projectile entity: when it expires, how large it is and how fast it breaks
 * blocks. capturePurpleEffectiveLevel stores an effective level, never below 1, on a newly spawned
 * PurpleEntity, and the size and expiry hooks later read it back from persistent data. Expiry
 * models damage as 80 times (1 + 0.1 times level) times 0.98 to the power cnt_life, and a purple
 * expires once that is 55 or less unless its explode entry is set. Size hooks scale by max(0.5,
 * level / 20) and cap the size attribute base at the stored size entry, while the block-destroy
 * hooks triple the step and gate the delay on cnt1.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.combat.damage.LogicalHits;
import com.miravio.jja.jujutsu.ct.persistence.GojoEntityData;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.mcreator.jujutsucraft.entity.PurpleEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

public final class AIPurpleProcedureAdapter {
    static final String KEY_PURPLE_EFFECTIVE_LEVEL = "jja_purple_effective_level";

    private static final String KEY_SIZE = "size";
    /**
     * Starting damage of the decay model; at level 1 the start is 80 times 1.1 = 88.
     */
    private static final double BASE_DAMAGE = 80.0;
    private static final double DISTANCE_DAMAGE_DECAY = 0.98;
    /**
     * Expiry threshold: at level 1 it is crossed on tick 24 (88 times 0.98^23 is about 55.3, one
     * more decay gives about 54.2).
     */
    private static final double FLOOR_DAMAGE = 55.0;
    private static final double DEFAULT_EFFECTIVE_LEVEL = 1.0;
    /**
     * Lower bound of the size multiplier; every level up to 10 gives level / 20 of at most 0.5 and
     * lands here.
     */
    private static final double MINIMUM_SIZE = 0.5;
    private static final double INITIAL_PURPLE_SIZE_ATTRIBUTE_BASE = 5.0;
    private static final double SIZE_EFFECTIVE_LEVEL_DIVISOR = 20.0;
    /**
     * With the next constant this gives a step factor of 18 / 6 = 3.
     */
    private static final double JJA_DISMANTLE_EQUIVALENT_PURPLE_BLOCKS_PER_TICK = 18.0;
    private static final double JJA_JJC_PURPLE_BLOCKS_PER_TICK = 6.0;
    /**
     * A cnt1 above this value always counts as expired; a cnt1 exactly equal to it also needs the
     * step-index check.
     */
    private static final double JJA_PURPLE_MOVING_COUNTER_START = 10.0;
    private static final double JJA_JJC_BLOCK_DESTROY_COUNTER_START = 12.0;
    private static final int JJA_JJC_BLOCK_DESTROY_DELAY_SAMPLES = 12;
    private static final String PURPLE_PROJECTILE_DAMAGE_CUE = "gojo_purple_projectile_damage";

    private AIPurpleProcedureAdapter() {
    }

    /**
     * A missing entity counts as discardable; otherwise the explode entry alone decides.
     */
    public static boolean shouldDiscardPurple(Entity entity) {
        return entity == null || shouldDiscardPurple(entity.getPersistentData().m_128471_("explode"));
    }

    public static boolean tickPendingHollowPurpleSeed(LevelAccessor world, double x, double y, double z, Entity entity) {
        return HollowPurpleTechniqueAdapterSupport.tickPendingSeed(world, x, y, z, entity);
    }

    /** Opens the logical-hit cue scope for Purple projectile damage. */
    public static DamageExecutionContext.Scope enterPurpleProjectileLogicalHitCue(Entity entity) {
        return LogicalHits.enterPersistentEntityCue(entity, PURPLE_PROJECTILE_DAMAGE_CUE);
    }

    static boolean shouldDiscardPurple(boolean explode) {
        return explode;
    }

    /**
     * Purples with explode set never expire this way; otherwise cnt_life goes into the damage
     * model together with the level from resolvePurpleEffectiveLevel(Entity).
     */
    public static boolean shouldExpirePurpleByDamage(Entity entity) {
        return entity != null && !entity.getPersistentData().m_128471_("explode")
                && shouldExpirePurpleByDamage(entity.getPersistentData().m_128459_("cnt_life"),
                resolvePurpleEffectiveLevel(entity));
    }

    /**
     * A non-finite life gives 0 damage, which is at or below 55, so such a purple expires at once.
     */
    static boolean shouldExpirePurpleByDamage(double lifeTicks, double effectiveLevel) {
        return resolveEffectiveDistanceDecayedDamage(lifeTicks, effectiveLevel) <= FLOOR_DAMAGE;
    }

    /**
     * Ignores original and always returns 0.98, the same base the expiry model uses.
     */
    public static double resolveDistanceDamageDecayBase(double original) {
        return DISTANCE_DAMAGE_DECAY;
    }

    /**
     * Multiplies the step by 18 / 6 = 3, so 0.5 becomes 1.5.
     */
    public static double resolveDismantleEquivalentStepComponent(double original) {
        return original * JJA_DISMANTLE_EQUIVALENT_PURPLE_BLOCKS_PER_TICK / JJA_JJC_PURPLE_BLOCKS_PER_TICK;
    }

    /**
     * An incoming true or a null entity is returned unchanged. Otherwise cnt1 must be above 10, or
     * exactly 10 with stepIndex at least 12: cnt1 10 with step 11 gives false, and with step 12
     * gives true.
     */
    public static boolean isBlockDestroyDelayExpired(Entity entity, int stepIndex, boolean original) {
        if (original || entity == null) return original;
        double counter = entity.getPersistentData().m_128459_("cnt1");
        return counter > JJA_PURPLE_MOVING_COUNTER_START
                || (Double.compare(counter, JJA_PURPLE_MOVING_COUNTER_START) == 0
                && stepIndex >= JJA_JJC_BLOCK_DESTROY_DELAY_SAMPLES);
    }

    /**
     * Only PurpleEntity spawns are tagged. A finite mastery bonus wins as bonus + 1, so 2.5 stores
     * 3.5. Otherwise the source's effect level is used, and when that equals the default 1 the
     * spawned entity's own effect level is used instead.
     */
    public static void capturePurpleEffectiveLevel(Entity source, Entity spawnedEntity) {
        if (spawnedEntity instanceof PurpleEntity) {
            double masteryStrengthBonus = DamageFixProcedureAdapter.resolveTechniqueMasteryStrengthBonus(source);
            double fallbackLevel = resolveStrengthEffectiveLevel(source);
            if (Double.compare(fallbackLevel, DEFAULT_EFFECTIVE_LEVEL) == 0) {
                fallbackLevel = resolveStrengthEffectiveLevel(spawnedEntity);
            }
            EntityPersistentData.set(spawnedEntity, GojoEntityData.PURPLE_EFFECTIVE_LEVEL,
                    Double.valueOf(resolvePurpleEffectiveLevel(masteryStrengthBonus, fallbackLevel)));
        }
    }

    /**
     * Non-purple entities pass through, and a purple is scaled only once a level has been stored
     * on it.
     */
    public static double resolvePurpleSize(Entity entity, double originalValue) {
        return entity instanceof PurpleEntity ? resolvePurpleSize(entity.getPersistentData(), originalValue)
                : originalValue;
    }

    public static double resolvePurpleSizeAttributeBaseValue(Entity entity, double originalValue) {
        return !(entity instanceof PurpleEntity) ? originalValue
                : resolvePurpleSizeAttributeBaseValue(originalValue, entity.getPersistentData());
    }

    /**
     * The entity must be both a PurpleEntity and a LivingEntity. The size attribute base is set to
     * 5.0 capped by the stored size entry, so a size of 3.2 gives 3.2, and a missing or
     * non-positive size gives 5.0.
     */
    public static void clampPurpleSizeAttributeBaseValue(Entity entity) {
        if (!(entity instanceof PurpleEntity) || !(entity instanceof LivingEntity livingEntity)) return;
        AttributeInstance sizeAttribute = livingEntity.m_21051_(JujutsucraftModAttributes.SIZE.get());
        // With no SIZE attribute instance, nothing is written.
        if (sizeAttribute != null) {
            sizeAttribute.m_22100_(resolvePurpleSizeAttributeBaseValue(INITIAL_PURPLE_SIZE_ATTRIBUTE_BASE,
                    entity.getPersistentData()));
        }
    }

    /**
     * A null entity gives 1 and a stored level is normalised; with no stored level, the entity's
     * own effect level is used.
     */
    static double resolvePurpleEffectiveLevel(Entity entity) {
        if (entity == null) return DEFAULT_EFFECTIVE_LEVEL;
        CompoundTag data = entity.getPersistentData();
        return EntityPersistentData.contains(data, GojoEntityData.PURPLE_EFFECTIVE_LEVEL)
                ? normalizeEffectiveLevel(EntityPersistentData.get(data,
                GojoEntityData.PURPLE_EFFECTIVE_LEVEL).doubleValue())
                : resolveStrengthEffectiveLevel(entity);
    }

    /**
     * A non-finite bonus such as NaN switches to the fallback; both paths are normalised to at
     * least 1.
     */
    static double resolvePurpleEffectiveLevel(double masteryStrengthBonus, double fallbackLevel) {
        return Double.isFinite(masteryStrengthBonus)
                ? normalizeEffectiveLevel(masteryStrengthBonus + DEFAULT_EFFECTIVE_LEVEL)
                : normalizeEffectiveLevel(fallbackLevel);
    }

    static double resolvePurpleSize(double effectiveLevel) {
        return resolvePurpleSizeMultiplier(effectiveLevel);
    }

    /**
     * Level 1 gives 0.05, which is raised to 0.5; level 30 gives 1.5.
     */
    static double resolvePurpleSizeMultiplier(double effectiveLevel) {
        return Math.max(MINIMUM_SIZE, normalizeEffectiveLevel(effectiveLevel) / SIZE_EFFECTIVE_LEVEL_DIVISOR);
    }

    static double resolveScaledPurpleSize(double originalSize, double effectiveLevel) {
        return originalSize * resolvePurpleSizeMultiplier(effectiveLevel);
    }

    static double resolvePurpleSize(CompoundTag persistentData) {
        return resolvePurpleSizeMultiplier(resolveStoredPurpleEffectiveLevel(persistentData));
    }

    static double resolvePurpleSize(CompoundTag persistentData, double originalValue) {
        return hasPurpleEffectiveLevel(persistentData)
                ? resolveScaledPurpleSize(originalValue, resolveStoredPurpleEffectiveLevel(persistentData))
                : originalValue;
    }

    /**
     * A non-finite or non-positive target keeps original; otherwise the smaller value wins, so 5.0
     * with target 7 stays 5.0.
     */
    static double resolvePurpleSizeAttributeBaseValue(double originalValue, double targetSize) {
        return !Double.isFinite(targetSize) || targetSize <= 0.0
                ? originalValue
                : Math.min(originalValue, targetSize);
    }

    private static double resolvePurpleSizeAttributeBaseValue(double originalValue, CompoundTag persistentData) {
        return hasPurpleSize(persistentData)
                ? resolvePurpleSizeAttributeBaseValue(originalValue, persistentData.m_128459_(KEY_SIZE))
                : originalValue;
    }

    /**
     * Unlike resolvePurpleEffectiveLevel(Entity), a missing entry here gives 1 instead of an
     * effect level.
     */
    static double resolveStoredPurpleEffectiveLevel(CompoundTag persistentData) {
        return hasPurpleEffectiveLevel(persistentData)
                ? normalizeEffectiveLevel(EntityPersistentData.get(persistentData,
                GojoEntityData.PURPLE_EFFECTIVE_LEVEL).doubleValue())
                : DEFAULT_EFFECTIVE_LEVEL;
    }

    static boolean hasPurpleEffectiveLevel(CompoundTag persistentData) {
        return persistentData != null && EntityPersistentData.contains(persistentData,
                GojoEntityData.PURPLE_EFFECTIVE_LEVEL);
    }

    /**
     * Checks the size entry with m_128425_ and type argument 6; a null tag counts as having no
     * size.
     */
    private static boolean hasPurpleSize(CompoundTag persistentData) {
        return persistentData != null && persistentData.m_128425_(KEY_SIZE, 6);
    }

    /**
     * Smallest whole life at which the model reaches 55. Level 1 gives ceil(ln(55/88) / ln 0.98) =
     * ceil(23.26) = 24, and level 10 gives ceil(ln(55/160) / ln 0.98) = 53. The multiplier is at
     * least 1.1, so the ratio stays below 1 and the result is positive.
     */
    static int resolvePurpleDamageFloorExpirationLife(double effectiveLevel) {
        double normalizedLevel = normalizeEffectiveLevel(effectiveLevel);
        double damageMultiplier = 1.0 + 0.1 * normalizedLevel;
        return (int) Math.ceil(Math.log(FLOOR_DAMAGE / (BASE_DAMAGE * damageMultiplier))
                / Math.log(DISTANCE_DAMAGE_DECAY));
    }

    /**
     * A negative life is treated as 0, so damage never exceeds the level's starting value.
     */
    static double resolveEffectiveDistanceDecayedDamage(double lifeTicks, double effectiveLevel) {
        return !Double.isFinite(lifeTicks) ? 0.0
                : BASE_DAMAGE * (1.0 + 0.1 * normalizeEffectiveLevel(effectiveLevel))
                * Math.pow(DISTANCE_DAMAGE_DECAY, Math.max(0.0, lifeTicks));
    }

    /**
     * A non-living entity, or one without effect f_19600_, gets 1; otherwise the result is
     * m_19564_() + 1, normalised.
     */
    static double resolveStrengthEffectiveLevel(Entity entity) {
        if (!(entity instanceof LivingEntity livingEntity)) return DEFAULT_EFFECTIVE_LEVEL;
        MobEffectInstance strength = livingEntity.m_21124_(MobEffects.f_19600_);
        return strength == null ? DEFAULT_EFFECTIVE_LEVEL
                : normalizeEffectiveLevel(strength.m_19564_() + 1.0);
    }

    /**
     * Non-finite input becomes 1, and anything below 1 is raised to 1, so 0.4 gives 1.
     */
    private static double normalizeEffectiveLevel(double effectiveLevel) {
        return Double.isFinite(effectiveLevel) ? Math.max(1.0, effectiveLevel) : DEFAULT_EFFECTIVE_LEVEL;
    }
}
