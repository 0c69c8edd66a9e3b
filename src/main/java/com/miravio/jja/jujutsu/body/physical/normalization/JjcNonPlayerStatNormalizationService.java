/*
 * Rewrites the max-health attribute of jujutsucraft non-player entities whenever normalizeIfReady
 * runs, and decides whether difficulty damage scaling applies to such an entity and with what
 * multiplier. normalizeIfReady asks JjcNonPlayerStatRules for a mode based on the world setting,
 * the technique-entity test, body-health activity and whether the effect read into strength is
 * permanent. NONE restores the attribute, WAITING_FOR_STRENGTH leaves it alone, and the other
 * modes apply a new value. State carried across ticks lives in the entity's persistent data: the
 * ACTIVE flag and the ORIGINAL_MAX_HEALTH baseline, which apply stores once and a successful
 * restore clears. Every change to the attribute goes through setMaxHealthPreservingRatio.
 */
package com.miravio.jja.jujutsu.body.physical.normalization;

import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;
import com.miravio.jja.world.config.WorldSettings;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/*
 * Normalizes the max health of JJC non-player entities and decides whether
 * difficulty damage scaling applies to them.
 */
public final class JjcNonPlayerStatNormalizationService {
    /**
     * Used both to recognize JJC entities by the namespace of their type id and to build the DAGON
     * and HANAMI ids.
     */
    private static final String JUJUTSUCRAFT_NAMESPACE = "jujutsucraft";
    /**
     * Read as a double from persistent data in isTechniqueEntity, where any nonzero value counts.
     */
    private static final String KEY_NAME_RANGED_RANGED = "NameRanged_ranged";
    /**
     * Component name shared by both persistent keys below.
     */
    private static final String COMPONENT = "spawn_scaling";
    // Effects lasting at least this many ticks are treated as permanent.
    private static final int PERMANENT_EFFECT_DURATION_THRESHOLD = 1000000;
    /**
     * Fixed baselines that canonicalMaxHealth returns ahead of any stored or attribute-read value,
     * so a dagon in ORIGINAL_SCALED mode gets 300 * 0.30 = 90.
     */
    private static final double DAGON_BASE_MAX_HEALTH = 300.0;
    private static final double HANAMI_BASE_MAX_HEALTH = 200.0;
    private static final ResourceLocation DAGON = ResourceLocation.fromNamespaceAndPath(JUJUTSUCRAFT_NAMESPACE, "dagon");
    private static final ResourceLocation HANAMI = ResourceLocation.fromNamespaceAndPath(JUJUTSUCRAFT_NAMESPACE, "hanami");
    /**
     * Membership of the entity's type in this tag makes isTechniqueEntity true, whatever the
     * persistent data holds.
     */
    private static final TagKey<EntityType<?>> RANGED_AMMO =
            TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));
    /**
     * Set once apply has written a normalized value; while it is set, originalMaxHealth refuses to
     * take the live attribute as a baseline.
     */
    private static final PersistentDataKey<Boolean> ACTIVE = PersistentDataKey.of(COMPONENT,
            "non_player_health_normalized_active", PersistentDataType.BOOLEAN);
    /**
     * First valid baseline seen by apply; later applies keep it, and only a successful
     * restoreMaxHealth clears it.
     */
    private static final PersistentDataKey<Double> ORIGINAL_MAX_HEALTH = PersistentDataKey.of(COMPONENT,
            "non_player_health_normalized_original_base", PersistentDataType.DOUBLE);

    private JjcNonPlayerStatNormalizationService() {
    }

    /**
     * Returns early for null, Player instances, non-jujutsucraft types and when m_5776_ is true.
     * WAITING_FOR_STRENGTH writes nothing, so an entity with active body health keeps its current
     * max health until the effect becomes permanent.
     */
    public static void normalizeIfReady(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_() || entity instanceof Player || !isJjcEntity(entity)) {
            return;
        }

        // apply and restore read and write ACTIVE and ORIGINAL_MAX_HEALTH in this tag.
        CompoundTag data = entity.getPersistentData();
        JjcNonPlayerStatRules.MaxHealthMode mode = resolveMaxHealthMode(entity);
        if (mode == JjcNonPlayerStatRules.MaxHealthMode.NONE) {
            restore(entity, data);
            return;
        }
        if (mode == JjcNonPlayerStatRules.MaxHealthMode.WAITING_FOR_STRENGTH) {
            return;
        }

        apply(entity, data, mode);
    }

    /**
     * The caller's decision is ORed with the JJC target test, so a JJC scaling target forces
     * scaling on and any other target keeps the original answer.
     */
    public static boolean shouldApplyDifficultyScaling(boolean original, Entity target) {
        return JjcNonPlayerStatRules.shouldApplyDifficultyScaling(original, isJjcDamageScalingTarget(target));
    }

    /**
     * A JJC scaling target always gets the fixed 0.30 multiplier from the rules class; any other
     * target gets original back unchanged.
     */
    public static double resolveDifficultyMultiplier(Entity target, double original) {
        return JjcNonPlayerStatRules.resolveDifficultyMultiplier(
                original, isJjcDamageScalingTarget(target));
    }

    /**
     * Uses the same entity filters as normalizeIfReady plus isScalingEligible, but unlike the
     * max-health path it does not depend on body health or strength.
     */
    private static boolean isJjcDamageScalingTarget(Entity target) {
        return target instanceof LivingEntity living
                && !(target instanceof Player)
                && !target.m_9236_().m_5776_()
                && isJjcEntity(living)
                && isScalingEligible(living);
    }

    /**
     * A missing effect counts as not permanent.
     */
    private static JjcNonPlayerStatRules.MaxHealthMode resolveMaxHealthMode(LivingEntity entity) {
        MobEffectInstance strength = entity.m_21124_(MobEffects.f_19600_);

        return JjcNonPlayerStatRules.resolveMaxHealthMode(
                WorldSettings.playerEquivalentEntityScalingEnabled(),
                isTechniqueEntity(entity),
                BodyHealthQuery.isActive(entity),
                isPermanentEffect(strength));
    }

    private static boolean isScalingEligible(LivingEntity entity) {
        return JjcNonPlayerStatRules.isScalingEligible(
                WorldSettings.playerEquivalentEntityScalingEnabled(),
                isTechniqueEntity(entity));
    }

    /**
     * Returns without touching state if the attribute is absent, if the baseline is invalid (NaN
     * when ACTIVE is set but nothing was stored), or if the mode yields NaN. ACTIVE is written
     * only on its first transition.
     */
    private static void apply(
            LivingEntity entity, CompoundTag data,
            JjcNonPlayerStatRules.MaxHealthMode mode) {
        AttributeInstance maxHealth = entity.m_21051_(Attributes.f_22276_);
        if (maxHealth == null) {
            return;
        }

        boolean active = EntityPersistentData.get(data, ACTIVE);
        double originalMaxHealth = originalMaxHealth(entity, data, maxHealth, active);
        if (!isValidMaxHealth(originalMaxHealth)) {
            return;
        }

        MobEffectInstance strength = entity.m_21124_(MobEffects.f_19600_);
        // A missing effect gives amplifier 0; only PLAYER_EQUIVALENT mode reads the amplifier.
        int strengthAmplifier = strength == null ? 0 : strength.m_19564_();
        double desiredMaxHealth = JjcNonPlayerStatRules.resolveNormalizedMaxHealth(
                mode, originalMaxHealth, strengthAmplifier);
        if (!isValidMaxHealth(desiredMaxHealth)) {
            return;
        }

        // Stores the baseline only if none is stored yet, so for dagon and hanami the fixed value
        // is saved as well.
        captureOriginal(data, originalMaxHealth);
        setMaxHealthPreservingRatio(entity, maxHealth, desiredMaxHealth);
        if (!active) {
            EntityPersistentData.set(data, ACTIVE, true);
        }
    }

    /**
     * ACTIVE is cleared only if a baseline was written back; otherwise it stays set and the next
     * NONE call retries. applyCanonicalMaxHealth runs even when nothing was active, so dagon and
     * hanami are pushed back to their fixed value on every NONE call.
     */
    private static void restore(LivingEntity entity, CompoundTag data) {
        if (EntityPersistentData.get(data, ACTIVE) && restoreMaxHealth(entity, data)) {
            EntityPersistentData.set(data, ACTIVE, false);
        }

        applyCanonicalMaxHealth(entity);
    }

    /**
     * Priority is the canonical value, then the stored baseline, then the value m_22115_ reads,
     * but only while ACTIVE is false. Example: an entity reading 40 with nothing stored returns
     * 40, and apply scales it to 12 and stores 40. On the next call the stored 40 comes back, not
     * 12.
     */
    private static double originalMaxHealth(LivingEntity entity, CompoundTag data, AttributeInstance maxHealth,
            boolean active) {
        double canonical = canonicalMaxHealth(entity);
        if (isValidMaxHealth(canonical)) {
            return canonical;
        }

        if (EntityPersistentData.contains(data, ORIGINAL_MAX_HEALTH)) {
            return EntityPersistentData.get(data, ORIGINAL_MAX_HEALTH);
        }

        // If the attribute is already scaled, never store the scaled value as
        // the original baseline.
        return active ? Double.NaN : maxHealth.m_22115_();
    }

    /**
     * Returns false, leaving ACTIVE set, when the attribute is missing or no valid baseline can be
     * found.
     */
    private static boolean restoreMaxHealth(LivingEntity entity, CompoundTag data) {
        AttributeInstance maxHealth = entity.m_21051_(Attributes.f_22276_);
        if (maxHealth == null) {
            return false;
        }

        double canonical = canonicalMaxHealth(entity);
        double original = isValidMaxHealth(canonical) ? canonical : EntityPersistentData.get(data, ORIGINAL_MAX_HEALTH);
        if (!isValidMaxHealth(original)) {
            return false;
        }

        setMaxHealthPreservingRatio(entity, maxHealth, original);
        EntityPersistentData.clear(data, ORIGINAL_MAX_HEALTH);
        return true;
    }

    /**
     * Types other than dagon and hanami get NaN from canonicalMaxHealth, so this leaves them
     * untouched.
     */
    private static void applyCanonicalMaxHealth(LivingEntity entity) {
        AttributeInstance maxHealth = entity.m_21051_(Attributes.f_22276_);
        double canonical = canonicalMaxHealth(entity);
        if (maxHealth == null || !isValidMaxHealth(canonical)) {
            return;
        }

        setMaxHealthPreservingRatio(entity, maxHealth, canonical);
    }

    /**
     * Callers treat the NaN returned for all other types as "no canonical value", through
     * isValidMaxHealth.
     */
    private static double canonicalMaxHealth(LivingEntity entity) {
        ResourceLocation entityTypeId = GameContentRegistry.id(entity.m_6095_());
        if (DAGON.equals(entityTypeId)) {
            return DAGON_BASE_MAX_HEALTH;
        }
        if (HANAMI.equals(entityTypeId)) {
            return HANAMI_BASE_MAX_HEALTH;
        }
        return Double.NaN;
    }

    /**
     * The first valid write wins, and later calls never overwrite it.
     */
    private static void captureOriginal(CompoundTag data, double value) {
        if (!EntityPersistentData.contains(data, ORIGINAL_MAX_HEALTH) && isValidMaxHealth(value)) {
            EntityPersistentData.set(data, ORIGINAL_MAX_HEALTH, value);
        }
    }

    /**
     * Skips invalid targets and values equal to what m_22115_ already reads, so repeated ticks do
     * no work. Health and the old maximum are read before the write, so the ratio uses the old
     * maximum.
     */
    private static void setMaxHealthPreservingRatio(LivingEntity entity, AttributeInstance maxHealth, double desiredBaseValue) {
        if (!isValidMaxHealth(desiredBaseValue) || Double.compare(maxHealth.m_22115_(), desiredBaseValue) == 0) {
            return;
        }

        float previousMaxHealth = entity.m_21233_();
        float currentHealth = entity.m_21223_();
        PlayerBodyHealthState bodyState = BodyHealthAccess.getState(entity);
        boolean existingBodyState = BodyHealthQuery.isActive(entity) && bodyState != null && bodyState.isInitialized();
        maxHealth.m_22100_(desiredBaseValue);
        if (existingBodyState) {
            // Rescale the initialized body health state to the new maximum.
            BodyHealthAccess.rescaleExistingEntityStateToCurrentMaxHealth(entity);
        } else {
            // Example: currentHealth 30 with previousMaxHealth 100 and a new maximum of 30 gives
            // 9.
            entity.m_21153_(JjcNonPlayerStatRules.resolveHealthAfterMaxHealthChange(
                    currentHealth, previousMaxHealth, entity.m_21233_()));
        }
    }

    /**
     * A null id counts as non-JJC.
     */
    private static boolean isJjcEntity(LivingEntity entity) {
        ResourceLocation entityTypeId = GameContentRegistry.id(entity.m_6095_());
        return entityTypeId != null && JUJUTSUCRAFT_NAMESPACE.equals(entityTypeId.m_135827_());
    }

    /*
     * An entity counts as a technique entity if its type is tagged as ranged
     * ammo or it carries the ranged marker in its persistent data.
     */
    private static boolean isTechniqueEntity(LivingEntity entity) {
        return entity.m_6095_().m_204039_(RANGED_AMMO)
                || entity.getPersistentData().m_128459_(KEY_NAME_RANGED_RANGED) != 0.0D;
    }

    private static boolean isPermanentEffect(MobEffectInstance effect) {
        return effect != null && effect.m_19557_() >= PERMANENT_EFFECT_DURATION_THRESHOLD;
    }

    /**
     * NaN fails the comparison, so the NaN markers from canonicalMaxHealth, originalMaxHealth and
     * the rules class are rejected here, along with zero and negative values.
     */
    private static boolean isValidMaxHealth(double value) {
        return value > 0.0 && Double.isFinite(value);
    }
}
