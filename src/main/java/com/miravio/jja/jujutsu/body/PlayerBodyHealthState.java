/*
 * Keeps each player's current health, maximum health and absorption for every BodyPart, in three
 * EnumMaps plus an initialized flag. A fresh state is uninitialized with all zeros. reset(profile)
 * or ensureInitialized fills the maxima from a profile and sets every part to full.
 * rescaleMaxHealth keeps each part's fill ratio when the maxima change, and the queries read the
 * maps to answer damage, depletion and total questions. A part is active only when the state is
 * initialized and the part's maximum exceeds EPSILON; totals and damage checks skip inactive
 * parts. The package-private putters write the maps directly.
 */
package com.miravio.jja.jujutsu.body;

import java.util.EnumMap;

/**
 * 玩家专属的部位血量状态。
 */
public final class PlayerBodyHealthState {
    /**
     * Tolerance for float comparisons: health at or below this counts as zero, and health within
     * this of the maximum counts as undamaged.
     */
    static final float EPSILON = 0.0001F;

    private final EnumMap<BodyPart, Float> values = new EnumMap<>(BodyPart.class);
    private final EnumMap<BodyPart, Float> maxima = new EnumMap<>(BodyPart.class);
    private final EnumMap<BodyPart, Float> absorption = new EnumMap<>(BodyPart.class);
    /**
     * False until reset(profile), copyFrom of an initialized state, or setInitialized(true); while
     * false, the ratio, flag and total queries return their fallback, false or 0.
     */
    private boolean initialized;

    public PlayerBodyHealthState() {
        reset();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The first call fills every part to full from the profile; later calls only move to the
     * profile's maxima while keeping each part's ratio.
     */
    public void ensureInitialized(BodyHealthProfile profile) {
        if (!this.initialized) {
            this.reset(profile);
        } else {
            this.rescaleMaxHealth(profile);
        }
    }

    /**
     * Every map gets an explicit 0 for every part, so later reads do not depend on the
     * getOrDefault fallback.
     */
    public void reset() {
        this.initialized = false;
        for (BodyPart part : BodyPart.values()) {
            this.values.put(part, 0.0F);
            this.maxima.put(part, 0.0F);
            this.absorption.put(part, 0.0F);
        }
    }

    public void reset(BodyHealthProfile profile) {
        this.initialized = true;
        // A null profile falls back to BodyHealthProfile.fromConfig(), the same way
        // rescaleMaxHealth and matchesMaxHealth do.
        BodyHealthProfile resolvedProfile = profile == null ? BodyHealthProfile.fromConfig() : profile;
        for (BodyPart part : BodyPart.values()) {
            float max = resolvedProfile.getMaxHealth(part);
            this.maxima.put(part, max);
            this.values.put(part, max);
            this.absorption.put(part, 0.0F);
        }
    }

    /**
     * 从另一份状态深拷贝填充；对方为空或未初始化时重置。
     */
    public void copyFrom(PlayerBodyHealthState other) {
        if (other == null || !other.initialized) {
            this.reset();
            return;
        }
        this.initialized = true;
        for (BodyPart part : BodyPart.values()) {
            this.maxima.put(part, other.getMaxHealth(part));
            this.values.put(part, other.getHealth(part));
            this.absorption.put(part, other.getAbsorption(part));
        }
    }

    /**
     * 上限变化时按各部位比例重算当前 HP。
     */
    public void rescaleMaxHealth(BodyHealthProfile profile) {
        if (!this.initialized) {
            this.reset(profile);
            return;
        }
        BodyHealthProfile resolvedProfile = profile == null ? BodyHealthProfile.fromConfig() : profile;
        for (BodyPart part : BodyPart.values()) {
            float oldMax = this.getMaxHealth(part);
            // Example: health 6 of an old max of 10 gives ratio 0.6, and a new max of 20 then
            // yields 12. A part whose old max was about zero takes ratio 1 and comes back full at
            // the new max.
            float ratio = oldMax <= EPSILON ? 1.0F : this.getHealth(part) / oldMax;
            float newMax = resolvedProfile.getMaxHealth(part);
            this.maxima.put(part, newMax);
            // The clamp keeps the result within 0..newMax even if the stored health was outside
            // 0..oldMax.
            this.values.put(part, clamp(ratio * newMax, 0.0F, newMax));
        }
    }

    public float getHealth(BodyPart part) {
        return this.values.getOrDefault(part, 0.0F);
    }

    public float getMaxHealth(BodyPart part) {
        return this.maxima.getOrDefault(part, 0.0F);
    }

    public float getAbsorption(BodyPart part) {
        return this.absorption.getOrDefault(part, 0.0F);
    }

    public float getHealthRatio(BodyPart part, float fallback) {
        // An uninitialized state, a null part or an inactive part returns the caller's fallback
        // instead of a ratio.
        if (!this.initialized || part == null || !this.isPartActive(part)) {
            return fallback;
        }
        float max = this.getMaxHealth(part);
        if (max <= EPSILON) {
            return fallback;
        }
        // For example, 3 of 12 gives 0.25; the result is clamped to 0..1 even if the stored health
        // has drifted out of range.
        return clamp(this.getHealth(part) / max, 0.0F, 1.0F);
    }

    public boolean isPartActive(BodyPart part) {
        // A part with a maximum near zero is treated as absent rather than broken.
        return this.initialized && part != null && this.getMaxHealth(part) > EPSILON;
    }

    public boolean isPartZero(BodyPart part) {
        // Only active parts can be zero, so an absent part is never reported as broken.
        return this.isPartActive(part) && this.getHealth(part) <= EPSILON;
    }

    public boolean hasAnyDamage() {
        return this.hasAnyRecoverableDamage(true);
    }

    /**
     * 判断当前状态是否存在任意未满的部位；includeZeroParts 为 false 时忽略已归零的部位。
     */
    public boolean hasAnyRecoverableDamage(boolean includeZeroParts) {
        if (!this.initialized) {
            return false;
        }
        for (BodyPart part : BodyPart.values()) {
            float value = this.getHealth(part);
            // With includeZeroParts false, an arm at 0 of 8 is ignored but a leg at 5 of 8 counts
            // as damage. Health of 7.99995 of 8 counts as full, because 7.99995 + EPSILON is not
            // below 8.
            if (this.isPartActive(part)
                    && value + EPSILON < this.getMaxHealth(part)
                    && (includeZeroParts || value > EPSILON)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFullHealth() {
        // An uninitialized state also reports full health, because hasAnyDamage returns false for
        // it.
        return !this.hasAnyDamage();
    }

    public boolean matchesMaxHealth(BodyHealthProfile profile) {
        if (!this.initialized) {
            return false;
        }
        BodyHealthProfile resolvedProfile = profile == null ? BodyHealthProfile.fromConfig() : profile;
        for (BodyPart part : BodyPart.values()) {
            // Compares maxima only, within EPSILON; current health plays no part.
            if (Math.abs(this.getMaxHealth(part) - resolvedProfile.getMaxHealth(part)) > EPSILON) {
                return false;
            }
        }
        return true;
    }

    /**
     * 核心部位耗尽：头部或躯干任一归零。
     */
    public boolean isCoreDepleted() {
        return this.isPartZero(BodyPart.HEAD) || this.isPartZero(BodyPart.TORSO);
    }

    public boolean isTotalDepleted() {
        if (!this.initialized) {
            return false;
        }
        for (BodyPart part : BodyPart.values()) {
            // Any active part above zero ends the check. An initialized state with no active parts
            // counts as totally depleted.
            if (this.isPartActive(part) && this.getHealth(part) > EPSILON) {
                return false;
            }
        }
        return true;
    }

    public boolean isHeadOnly() {
        // The head must be alive while the torso, both arms and both legs are active and at zero.
        // The extra arms only need to be zero if they are active, so absent extra arms do not
        // block the result, but an inactive torso, arm or leg does.
        return this.isPartActive(BodyPart.HEAD)
                && this.getHealth(BodyPart.HEAD) > EPSILON
                && this.isPartZero(BodyPart.TORSO)
                && this.isPartZero(BodyPart.RIGHT_ARM)
                && this.isPartZero(BodyPart.LEFT_ARM)
                && (!this.isPartActive(BodyPart.RIGHT_EXTRA_ARM) || this.isPartZero(BodyPart.RIGHT_EXTRA_ARM))
                && (!this.isPartActive(BodyPart.LEFT_EXTRA_ARM) || this.isPartZero(BodyPart.LEFT_EXTRA_ARM))
                && this.isPartZero(BodyPart.RIGHT_LEG)
                && this.isPartZero(BodyPart.LEFT_LEG);
    }

    public boolean hasAnyZeroPart() {
        if (!this.initialized) {
            return false;
        }
        for (BodyPart part : BodyPart.values()) {
            if (this.isPartZero(part)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasBrokenArm() {
        return this.isPartZero(BodyPart.RIGHT_ARM) || this.isPartZero(BodyPart.LEFT_ARM);
    }

    public boolean hasBrokenLeg() {
        return this.isPartZero(BodyPart.RIGHT_LEG) || this.isPartZero(BodyPart.LEFT_LEG);
    }

    public boolean hasBothLegsBroken() {
        return this.isPartZero(BodyPart.RIGHT_LEG) && this.isPartZero(BodyPart.LEFT_LEG);
    }

    public float getTotalHealth() {
        return total(this.values);
    }

    public float getTotalMaxHealth() {
        return total(this.maxima);
    }

    public float getTotalAbsorption() {
        return total(this.absorption);
    }

    /**
     * Returns fresh maps, so callers can change them without touching this state; entries for
     * inactive parts are included.
     */
    EnumMap<BodyPart, Float> copyHealthValues() {
        return new EnumMap<>(this.values);
    }

    EnumMap<BodyPart, Float> copyAbsorptionValues() {
        return new EnumMap<>(this.absorption);
    }

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * The value is stored exactly as given: no clamp, no ratio and no initialized check is applied
     * here.
     */
    void putHealth(BodyPart part, float value) {
        this.values.put(part, value);
    }

    void putMaxHealth(BodyPart part, float value) {
        this.maxima.put(part, value);
    }

    void putAbsorption(BodyPart part, float value) {
        this.absorption.put(part, value);
    }

    /**
     * Sums only active parts, so values stored for inactive parts never enter a total; returns 0
     * when uninitialized.
     */
    private float total(EnumMap<BodyPart, Float> source) {
        if (!this.initialized) {
            return 0.0F;
        }
        float total = 0.0F;
        for (BodyPart part : BodyPart.values()) {
            if (this.isPartActive(part)) {
                total += source.getOrDefault(part, 0.0F);
            }
        }
        return total;
    }

    static float clamp(float value, float min, float max) {
        // Bounds the value to min..max; if min exceeds max, min is returned, because Math.max is
        // applied last.
        return Math.max(min, Math.min(max, value));
    }
}
