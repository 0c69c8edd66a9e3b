/*
 * Rescales max health, armor and armor toughness of non-player jujutsucraft entities to
 * player-equivalent values, derived from the amplifier of a long-lasting Strength effect.
 * normalizeIfReady is the per-tick entry point: it filters candidates, resolves the original
 * attribute bases, computes target stats through JujutsucraftNonPlayerStatRules, applies them, and
 * records originals and results in the entity's persistent NBT. That NBT is the shared state: the
 * active flag, formula version and amplifier decide whether to reapply, and the stored originals
 * let restoreIfApplied put the bases back when the scaling config is off.
 */
package com.miravio.jja.feature.world.spawn;

import com.miravio.jja.config.JjaPlayerEquivalentEntityScalingConfig;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public final class JujutsucraftNonPlayerStatNormalizationService {
    private static final String JUJUTSUCRAFT_NAMESPACE = "jujutsucraft";
    private static final String KEY_NAME_RANGED_RANGED = "NameRanged_ranged";
    /**
     * Set on first application and never cleared here, so after a restore the stored originals
     * below still take priority over the live bases.
     */
    private static final String JJA_HEALTH_NORMALIZED = "jjaNonPlayerHealthNormalized";
    /**
     * Cleared by restoreIfApplied; with the flag above true and this one false, the entity is back
     * on its original bases.
     */
    private static final String JJA_HEALTH_NORMALIZED_ACTIVE = "jjaNonPlayerHealthNormalizedActive";
    /**
     * Originals are written only when finite and in range, so a missing key later means falling
     * back to the entity type's default attributes.
     */
    private static final String JJA_HEALTH_NORMALIZED_ORIGINAL_BASE = "jjaNonPlayerHealthNormalizedOriginalBase";
    private static final String JJA_HEALTH_NORMALIZED_ORIGINAL_ARMOR = "jjaNonPlayerHealthNormalizedOriginalArmor";
    private static final String JJA_HEALTH_NORMALIZED_ORIGINAL_ARMOR_TOUGHNESS = "jjaNonPlayerHealthNormalizedOriginalArmorToughness";
    /**
     * Version and amplifier are compared in shouldApplyNormalization to detect stale stats; the
     * player level and result values after them are only written by this class.
     */
    private static final String JJA_HEALTH_NORMALIZED_FORMULA_VERSION = "jjaNonPlayerHealthNormalizedFormulaVersion";
    private static final String JJA_HEALTH_NORMALIZED_STRENGTH_AMPLIFIER = "jjaNonPlayerHealthNormalizedStrengthAmplifier";
    private static final String JJA_HEALTH_NORMALIZED_PLAYER_LEVEL = "jjaNonPlayerHealthNormalizedPlayerLevel";
    private static final String JJA_HEALTH_NORMALIZED_MAX_HEALTH = "jjaNonPlayerHealthNormalizedMaxHealth";
    private static final String JJA_HEALTH_NORMALIZED_ARMOR = "jjaNonPlayerHealthNormalizedArmor";
    private static final String JJA_HEALTH_NORMALIZED_ARMOR_TOUGHNESS = "jjaNonPlayerHealthNormalizedArmorToughness";

    /**
     * Remaining duration, in ticks, at or above which a Strength effect counts as permanent;
     * shorter effects never trigger normalization.
     */
    private static final int PERMANENT_STRENGTH_DURATION_THRESHOLD = 1_000_000;
    /**
     * Raising this makes every already-normalized entity fail the version comparison and be
     * recomputed on its next tick.
     */
    private static final int CURRENT_FORMULA_VERSION = 3;
    /**
     * Entity types in this tag are treated as technique entities and never normalized.
     */
    private static final TagKey<EntityType<?>> RANGED_AMMO =
            TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("forge", "ranged_ammo"));

    private JujutsucraftNonPlayerStatNormalizationService() {
    }

    /**
     * The original bases are resolved before any attribute is overwritten, and every validity
     * check returns before the first write, so a rejected entity is left untouched.
     */
    public static void normalizeIfReady(LivingEntity entity) {
        if (!isBasicCandidate(entity)) {
            return;
        }
        if (!JjaPlayerEquivalentEntityScalingConfig.isEnabled()) {
            // Disabling the config reverts already-normalized entities on their next tick instead
            // of leaving scaled stats behind.
            restoreIfApplied(entity);
            return;
        }
        if (!shouldApplyNormalization(entity)) {
            return;
        }
        MobEffectInstance strength = entity.m_21124_(MobEffects.f_19600_);
        if (!isPermanentStrength(strength)) {
            return;
        }
        // Negative amplifiers are clamped to 0, matching the value shouldApplyNormalization
        // compares against the stored amplifier.
        int strengthAmplifier = Math.max(strength.m_19564_(), 0);

        AttributeInstance maxHealth = entity.m_21051_(Attributes.f_22276_);
        if (maxHealth == null) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        // While normalization is active the live bases hold scaled values, so
        // resolveOriginalBaseValue must not read them as originals.
        boolean active = isNormalizationActive(data);
        double originalBaseMaxHealth = resolveOriginalBaseValue(data, entity, Attributes.f_22276_,
                JJA_HEALTH_NORMALIZED_ORIGINAL_BASE, maxHealth, active);
        if (!isValidMaxHealth(originalBaseMaxHealth)) {
            return;
        }
        // Armor and toughness may come back NaN when the attribute or a default is absent; that
        // only skips those two, whereas an invalid max health aborts everything.
        double originalArmor = resolveOriginalBaseValue(data, entity, Attributes.f_22284_,
                JJA_HEALTH_NORMALIZED_ORIGINAL_ARMOR, entity.m_21051_(Attributes.f_22284_), active);
        double originalArmorToughness = resolveOriginalBaseValue(data, entity, Attributes.f_22285_,
                JJA_HEALTH_NORMALIZED_ORIGINAL_ARMOR_TOUGHNESS, entity.m_21051_(Attributes.f_22285_), active);

        JujutsucraftNonPlayerStatRules.Stats stats =
                JujutsucraftNonPlayerStatRules.resolveFromStrengthAmplifier(strengthAmplifier);
        if (!isValidMaxHealth(stats.maxHealth())) {
            return;
        }

        // Raising max health grants the difference as current health, and lowering it clamps
        // health down.
        float healthBeforeNormalize = entity.m_21223_();
        double previousMaxHealth = entity.m_21233_();
        maxHealth.m_22100_(stats.maxHealth());
        entity.m_21153_(resolveHealthAfterMaxHealthChange(healthBeforeNormalize, previousMaxHealth,
                entity.m_21233_()));
        applyAttribute(entity, Attributes.f_22284_, stats.armor(), originalArmor);
        applyAttribute(entity, Attributes.f_22285_, stats.armorToughness(), originalArmorToughness);

        data.m_128379_(JJA_HEALTH_NORMALIZED, true);
        data.m_128379_(JJA_HEALTH_NORMALIZED_ACTIVE, true);
        data.m_128347_(JJA_HEALTH_NORMALIZED_ORIGINAL_BASE, originalBaseMaxHealth);
        // A NaN original is not stored, so restoring that attribute later falls back to the type's
        // registered default.
        if (isValidNonNegativeAttributeBase(originalArmor)) {
            data.m_128347_(JJA_HEALTH_NORMALIZED_ORIGINAL_ARMOR, originalArmor);
        }
        if (isValidNonNegativeAttributeBase(originalArmorToughness)) {
            data.m_128347_(JJA_HEALTH_NORMALIZED_ORIGINAL_ARMOR_TOUGHNESS, originalArmorToughness);
        }
        data.m_128405_(JJA_HEALTH_NORMALIZED_FORMULA_VERSION, CURRENT_FORMULA_VERSION);
        data.m_128405_(JJA_HEALTH_NORMALIZED_STRENGTH_AMPLIFIER, strengthAmplifier);
        data.m_128347_(JJA_HEALTH_NORMALIZED_PLAYER_LEVEL, stats.playerLevel());
        data.m_128347_(JJA_HEALTH_NORMALIZED_MAX_HEALTH, stats.maxHealth());
        data.m_128347_(JJA_HEALTH_NORMALIZED_ARMOR, stats.armor());
        data.m_128347_(JJA_HEALTH_NORMALIZED_ARMOR_TOUGHNESS, stats.armorToughness());
    }

    /**
     * Only server-side non-player entities qualify.
     */
    private static boolean isBasicCandidate(LivingEntity entity) {
        return entity != null
                && !entity.m_9236_().m_5776_()
                && !(entity instanceof Player);
    }

    private static boolean shouldApplyNormalization(LivingEntity entity) {
        if (isTechniqueEntity(entity)) {
            return false;
        }

        CompoundTag data = entity.getPersistentData();
        if (isNormalizationActive(data)) {
            MobEffectInstance strength = entity.m_21124_(MobEffects.f_19600_);
            if (!isPermanentStrength(strength)) {
                return false;
            }
            // An active entity is reapplied only when the recorded formula version or amplifier
            // differs. For example, a stored amplifier 2 with Strength III still applied skips,
            // while Strength IV reapplies. The namespace is not rechecked here.
            return data.m_128451_(JJA_HEALTH_NORMALIZED_FORMULA_VERSION) != CURRENT_FORMULA_VERSION
                    || data.m_128451_(JJA_HEALTH_NORMALIZED_STRENGTH_AMPLIFIER) != Math.max(strength.m_19564_(), 0);
        }

        // Entities not yet normalized need a registered type id in the jujutsucraft namespace.
        ResourceLocation entityTypeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return entityTypeId != null && JUJUTSUCRAFT_NAMESPACE.equals(entityTypeId.m_135827_());
    }

    /**
     * Membership in the ranged-ammo tag, or any nonzero stored NameRanged_ranged double, excludes
     * the entity; a missing key reads as 0 and does not exclude it.
     */
    private static boolean isTechniqueEntity(LivingEntity entity) {
        return entity.m_6095_().m_204039_(RANGED_AMMO)
                || entity.getPersistentData().m_128459_(KEY_NAME_RANGED_RANGED) != 0.0D;
    }

    /**
     * Only the active flag is cleared, leaving the normalized marker and the stored originals, so
     * a later re-enable reads the same originals.
     */
    private static void restoreIfApplied(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        if (!isNormalizationActive(data)) {
            return;
        }

        restoreMaxHealth(entity, data);
        restoreAttribute(entity, data, Attributes.f_22284_, JJA_HEALTH_NORMALIZED_ORIGINAL_ARMOR);
        restoreAttribute(entity, data, Attributes.f_22285_, JJA_HEALTH_NORMALIZED_ORIGINAL_ARMOR_TOUGHNESS);
        data.m_128379_(JJA_HEALTH_NORMALIZED_ACTIVE, false);
    }

    private static boolean isNormalizationActive(CompoundTag data) {
        if (!data.m_128471_(JJA_HEALTH_NORMALIZED)) {
            return false;
        }
        // 1 = byte tag; a missing active flag counts as active
        return !data.m_128425_(JJA_HEALTH_NORMALIZED_ACTIVE, 1)
                || data.m_128471_(JJA_HEALTH_NORMALIZED_ACTIVE);
    }

    private static boolean isPermanentStrength(MobEffectInstance strength) {
        return strength != null && strength.m_19557_() >= PERMANENT_STRENGTH_DURATION_THRESHOLD;
    }

    /**
     * A stored original wins. Otherwise the live base is read only while normalization is
     * inactive, because an active entity's base is already scaled, and the type default is used
     * last. NaN means nothing usable was found, and callers reject it through the validity checks.
     */
    private static double resolveOriginalBaseValue(
            CompoundTag data,
            LivingEntity entity,
            Attribute attribute,
            String key,
            AttributeInstance instance,
            boolean active) {
        // 6 = double tag
        if (data.m_128425_(key, 6)) {
            return data.m_128459_(key);
        }
        if (instance == null) {
            return Double.NaN;
        }
        if (!active) {
            return instance.m_22115_();
        }
        return resolveDefaultBaseValue(entity, attribute);
    }

    /**
     * Returns without changes when the attribute is missing or no valid original is found, leaving
     * the scaled max health in place.
     */
    private static void restoreMaxHealth(LivingEntity entity, CompoundTag data) {
        AttributeInstance maxHealth = entity.m_21051_(Attributes.f_22276_);
        if (maxHealth == null) {
            return;
        }
        double originalBaseValue = resolveRestorableBaseValue(
                data,
                entity,
                Attributes.f_22276_,
                JJA_HEALTH_NORMALIZED_ORIGINAL_BASE);
        if (!isValidMaxHealth(originalBaseValue)) {
            return;
        }
        float healthBeforeRestore = entity.m_21223_();
        double previousMaxHealth = entity.m_21233_();
        maxHealth.m_22100_(originalBaseValue);
        entity.m_21153_(resolveHealthAfterMaxHealthChange(healthBeforeRestore, previousMaxHealth,
                entity.m_21233_()));
    }

    /**
     * Like restoreMaxHealth, but it accepts zero, since armor and toughness bases may be 0.
     */
    private static void restoreAttribute(
            LivingEntity entity,
            CompoundTag data,
            Attribute attribute,
            String key) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        double originalBaseValue = resolveRestorableBaseValue(data, entity, attribute, key);
        if (isValidNonNegativeAttributeBase(originalBaseValue)) {
            instance.m_22100_(originalBaseValue);
        }
    }

    /**
     * Same lookup as resolveOriginalBaseValue for an active entity: a stored double, else the
     * type's registered default.
     */
    private static double resolveRestorableBaseValue(
            CompoundTag data,
            LivingEntity entity,
            Attribute attribute,
            String key) {
        // 6 = double tag
        if (data.m_128425_(key, 6)) {
            return data.m_128459_(key);
        }
        return resolveDefaultBaseValue(entity, attribute);
    }

    private static double resolveDefaultBaseValue(LivingEntity entity, Attribute attribute) {
        EntityType<?> entityType = entity.m_6095_();
        // Types without registered default attributes, or whose supplier lacks this attribute,
        // yield NaN.
        if (!DefaultAttributes.m_22301_(entityType)) {
            return Double.NaN;
        }

        @SuppressWarnings("unchecked")
        EntityType<? extends LivingEntity> livingEntityType = (EntityType<? extends LivingEntity>) entityType;
        AttributeSupplier supplier = DefaultAttributes.m_22297_(livingEntityType);
        if (!supplier.m_22258_(attribute)) {
            return Double.NaN;
        }
        return supplier.m_22253_(attribute);
    }

    /**
     * Requires a valid original as well as a valid target, so an attribute that could not be
     * restored later is never overwritten.
     */
    private static void applyAttribute(LivingEntity entity, Attribute attribute, double value, double originalBaseValue) {
        if (!isValidNonNegativeAttributeBase(value) || !isValidNonNegativeAttributeBase(originalBaseValue)) {
            return;
        }
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance != null) {
            instance.m_22100_(value);
        }
    }

    private static boolean isValidMaxHealth(double value) {
        return value > 0.0D && Double.isFinite(value);
    }

    private static boolean isValidNonNegativeAttributeBase(double value) {
        return value >= 0.0D && Double.isFinite(value);
    }

    /**
     * Example: health 15 with max going from 20 to 40 gives 15 + 20 = 35. Health 30 with max going
     * from 40 to 20 gets no bonus and clamps to 20. A non-finite previous max skips the bonus, and
     * the result never goes below 0.
     */
    private static float resolveHealthAfterMaxHealthChange(
            float currentHealth,
            double previousMaxHealth,
            double currentMaxHealth) {
        if (currentMaxHealth > previousMaxHealth && Double.isFinite(previousMaxHealth)) {
            currentHealth += (float)(currentMaxHealth - previousMaxHealth);
        }
        return (float)Math.max(0.0D, Math.min(currentHealth, currentMaxHealth));
    }
}
