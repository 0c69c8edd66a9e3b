/*
 * Tracks one player's per-body-part health, maximum health and absorption in three enum maps keyed
 * by BodyPart, plus an initialized flag that many queries and mutations check first.
 * Profile-driven setup through reset(profile), ensureInitialized or rescaleMaxHealth fills the
 * maxima. Damage takes two steps: previewDamageWithAbsorption simulates on copies of the maps and
 * returns a BodyHealthDamagePlan, and applyResolvedDamagePlan commits it, taking absorption before
 * health. Only active parts, those whose maximum exceeds EPSILON, take part in totals, healing,
 * damage and overflow. The state round-trips through CompoundTag via writeTo and readFrom, and
 * snapshot adds totals that calculateHealthLoss and calculateDamageConsumed later compare against.
 */
package com.miravio.jja.feature.player.health.body;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * Every map holds an entry for each BodyPart value once construction ends, because each reset,
 * copy and read path writes all parts; the getters still fall back to 0 for a missing entry.
 */
public final class PlayerBodyHealthState {
    private static final String KEY_INITIALIZED = "initialized";
    private static final String KEY_PARTS = "parts";
    private static final String KEY_HEALTH = "health";
    private static final String KEY_MAX_HEALTH = "maxHealth";
    private static final String KEY_ABSORPTION = "absorption";
    private static final String KEY_TOTAL_HEALTH = "totalHealth";
    private static final String KEY_TOTAL_ABSORPTION = "totalAbsorption";
    /**
     * Tolerance for the float comparisons on health, maximum and absorption: a part with maximum
     * at or below 0.0001 counts as inactive, and health at or below it counts as zero.
     */
    private static final float EPSILON = 0.0001F;

    private final EnumMap<BodyPart, Float> health = new EnumMap<>(BodyPart.class);
    private final EnumMap<BodyPart, Float> maxHealth = new EnumMap<>(BodyPart.class);
    private final EnumMap<BodyPart, Float> absorption = new EnumMap<>(BodyPart.class);
    /**
     * While false, the maps hold zeros and most methods return a neutral value (false, 0, a
     * fallback, DamageResult.NONE) or do nothing; only reset(profile), copyFrom of an initialized
     * source and a successful readFrom set it true.
     */
    private boolean initialized;

    public PlayerBodyHealthState() {
        // A new state is uninitialized with all-zero maps, so damage and healing do nothing until
        // ensureInitialized or reset(profile) runs.
        reset();
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * The first call fills every part to full health at the profile's maxima; later calls keep
     * each part's current health fraction while adopting the profile's maxima.
     */
    public void ensureInitialized(BodyHealthProfile profile) {
        if (!this.initialized) {
            this.reset(profile);
            return;
        }
        this.rescaleMaxHealth(profile);
    }

    /**
     * Clearing and then re-putting zeros keeps every part present; with every maximum at 0, no
     * part is active.
     */
    public void reset() {
        this.initialized = false;
        this.health.clear();
        this.maxHealth.clear();
        this.absorption.clear();
        for (BodyPart part : BodyPart.values()) {
            this.health.put(part, 0.0F);
            this.maxHealth.put(part, 0.0F);
            this.absorption.put(part, 0.0F);
        }
    }

    /**
     * Overwrites every part with full health at the profile's maximum and drops all absorption; a
     * null profile falls back to BodyHealthProfile.fromConfig().
     */
    public void reset(BodyHealthProfile profile) {
        this.initialized = true;
        BodyHealthProfile resolvedProfile = profile == null ? BodyHealthProfile.fromConfig() : profile;
        for (BodyPart part : BodyPart.values()) {
            float partMax = resolvedProfile.getMaxHealth(part);
            this.maxHealth.put(part, partMax);
            this.health.put(part, partMax);
            this.absorption.put(part, 0.0F);
        }
    }

    /**
     * A null or uninitialized source resets this to the uninitialized zero state rather than
     * copying zeros under an initialized flag.
     */
    public void copyFrom(PlayerBodyHealthState other) {
        if (other == null || !other.initialized) {
            this.reset();
            return;
        }
        this.initialized = true;
        for (BodyPart part : BodyPart.values()) {
            this.maxHealth.put(part, other.getMaxHealth(part));
            this.health.put(part, other.getHealth(part));
            this.absorption.put(part, other.getAbsorption(part));
        }
    }

    /**
     * Keeps each part's health fraction across a change of maximum: health 3 of max 4 (0.75) with
     * a new max of 8 becomes 6. Absorption is not touched, and an uninitialized state is filled
     * from the profile instead.
     */
    public void rescaleMaxHealth(BodyHealthProfile profile) {
        if (!this.initialized) {
            this.reset(profile);
            return;
        }
        BodyHealthProfile resolvedProfile = profile == null ? BodyHealthProfile.fromConfig() : profile;
        for (BodyPart part : BodyPart.values()) {
            float oldMax = this.getMaxHealth(part);
            // A part whose old maximum was at most EPSILON (inactive) gets ratio 1, so a part that
            // becomes active starts at full health.
            float ratio = oldMax <= EPSILON ? 1.0F : this.getHealth(part) / oldMax;
            float newMax = resolvedProfile.getMaxHealth(part);
            this.maxHealth.put(part, newMax);
            // The clamp keeps health within [0, newMax] even if stored health was above its old
            // maximum.
            this.health.put(part, clamp(ratio * newMax, 0.0F, newMax));
        }
    }

    /**
     * These raw getters check neither initialized nor activity, and return 0 for a missing entry.
     */
    public float getHealth(BodyPart part) {
        return this.health.getOrDefault(part, 0.0F);
    }

    public float getMaxHealth(BodyPart part) {
        return this.maxHealth.getOrDefault(part, 0.0F);
    }

    public float getAbsorption(BodyPart part) {
        return this.absorption.getOrDefault(part, 0.0F);
    }

    /**
     * Returns the fallback for an uninitialized state, a null part or an inactive part; otherwise
     * health divided by maximum, clamped to [0, 1].
     */
    public float getHealthRatio(BodyPart part, float fallback) {
        if (!this.initialized || part == null || !this.isPartActive(part)) {
            return fallback;
        }
        float partMax = this.getMaxHealth(part);
        return partMax <= EPSILON ? fallback : clamp(this.getHealth(part) / partMax, 0.0F, 1.0F);
    }

    /**
     * An inactive part is left out of totals, healing, damage, overflow targeting and the
     * zero-part checks.
     */
    public boolean isPartActive(BodyPart part) {
        return this.initialized && part != null && this.getMaxHealth(part) > EPSILON;
    }

    /**
     * Inactive parts never count as zero, so they cannot trip the broken-limb, core or head-only
     * checks.
     */
    public boolean isPartZero(BodyPart part) {
        return this.isPartActive(part) && this.getHealth(part) <= EPSILON;
    }

    public boolean hasAnyDamage() {
        return this.hasAnyRecoverableDamage(true);
    }

    /**
     * A part counts as damaged when its health is more than EPSILON below its maximum; with
     * includeZeroParts false, parts already at zero are ignored, so a single leg at 0 of 4 yields
     * false.
     */
    public boolean hasAnyRecoverableDamage(boolean includeZeroParts) {
        if (!this.initialized) {
            return false;
        }
        for (BodyPart part : BodyPart.values()) {
            if (!this.isPartActive(part) || this.getHealth(part) + EPSILON >= this.getMaxHealth(part)) {
                continue;
            }
            if (includeZeroParts || this.getHealth(part) > EPSILON) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also true for an uninitialized state, because hasAnyDamage returns false there.
     */
    public boolean isFullHealth() {
        return !this.hasAnyDamage();
    }

    /**
     * Compares each part's maximum with the profile's within EPSILON; an uninitialized state never
     * matches, and a null profile falls back to fromConfig().
     */
    public boolean matchesMaxHealth(BodyHealthProfile profile) {
        if (!this.initialized) {
            return false;
        }
        BodyHealthProfile resolvedProfile = profile == null ? BodyHealthProfile.fromConfig() : profile;
        for (BodyPart part : BodyPart.values()) {
            if (Math.abs(this.getMaxHealth(part) - resolvedProfile.getMaxHealth(part)) > EPSILON) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only active HEAD or TORSO parts count; an inactive one is never considered depleted.
     */
    public boolean isCoreDepleted() {
        return this.isPartZero(BodyPart.HEAD) || this.isPartZero(BodyPart.TORSO);
    }

    /**
     * True when no active part has health above EPSILON, including the case where no part is
     * active at all.
     */
    public boolean isTotalDepleted() {
        if (!this.initialized) {
            return false;
        }
        for (BodyPart part : BodyPart.values()) {
            if (this.isPartActive(part) && this.getHealth(part) > EPSILON) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extra arms must be zero only when active, but the other listed parts must be both active and
     * at zero, since isPartZero is false for an inactive part; an inactive torso therefore makes
     * this false.
     */
    public boolean isHeadOnly() {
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

    /**
     * Zeroes health on every active part except HEAD, keeping maxima and absorption, unlike
     * depleteAllParts, which also clears absorption.
     */
    public void depleteNonHeadParts() {
        if (!this.initialized) {
            return;
        }
        for (BodyPart part : BodyPart.values()) {
            if (part != BodyPart.HEAD && this.isPartActive(part)) {
                this.health.put(part, 0.0F);
            }
        }
    }

    public void depleteAllParts() {
        if (!this.initialized) {
            return;
        }
        for (BodyPart part : BodyPart.values()) {
            if (this.isPartActive(part)) {
                this.health.put(part, 0.0F);
            }
        }
        // Clears absorption on all parts, inactive ones included.
        this.clearAbsorption();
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

    /**
     * Sums only active parts; values stored on inactive parts are ignored.
     */
    public float getTotalHealth() {
        if (!this.initialized) {
            return 0.0F;
        }
        float total = 0.0F;
        for (BodyPart part : BodyPart.values()) {
            if (this.isPartActive(part)) {
                total += this.getHealth(part);
            }
        }
        return total;
    }

    public float getTotalMaxHealth() {
        if (!this.initialized) {
            return 0.0F;
        }
        float total = 0.0F;
        for (BodyPart part : BodyPart.values()) {
            if (this.isPartActive(part)) {
                total += this.getMaxHealth(part);
            }
        }
        return total;
    }

    /**
     * Absorption left on inactive parts is not counted here, although clearAbsorption still
     * removes it.
     */
    public float getTotalAbsorption() {
        if (!this.initialized) {
            return 0.0F;
        }
        float total = 0.0F;
        for (BodyPart part : BodyPart.values()) {
            if (this.isPartActive(part)) {
                total += this.getAbsorption(part);
            }
        }
        return total;
    }

    /**
     * Spreads the given total absorption evenly across all active parts; inactive parts get none.
     * Returns true when any part's absorption changed.
     */
    public boolean setTotalAbsorption(float totalAbsorption) {
        if (!this.initialized) {
            return false;
        }
        // Negative, NaN and infinite totals all become 0.
        float sanitizedTotal = Float.isFinite(totalAbsorption) ? Math.max(totalAbsorption, 0.0F) : 0.0F;
        List<BodyPart> parts = this.activeParts();
        // With no active part there is nowhere to spread absorption, so all of it is cleared and
        // the result reports whether any was present.
        if (parts.isEmpty()) {
            return this.clearAbsorption();
        }
        // Even split: a total of 6 over 3 active parts gives 2 each, and each inactive part is set
        // to 0.
        float each = sanitizedTotal / (float) parts.size();
        boolean changed = false;
        for (BodyPart part : BodyPart.values()) {
            float next = parts.contains(part) ? each : 0.0F;
            if (Math.abs(this.getAbsorption(part) - next) > EPSILON) {
                changed = true;
            }
            this.absorption.put(part, next);
        }
        return changed;
    }

    /**
     * Returns only the damage taken from health; the part soaked up by absorption is dropped from
     * the result, and overflow is on.
     */
    public float applyDamage(Map<BodyPart, Float> damageByPart) {
        return this.applyDamage(damageByPart, true);
    }

    public float applyDamage(Map<BodyPart, Float> damageByPart, boolean allowOverflow) {
        return this.applyDamageWithAbsorption(damageByPart, allowOverflow).healthDamage();
    }

    /**
     * Simulates on copies first and then commits, and the commit caps the plan's amounts again
     * against the live state.
     */
    public DamageResult applyDamageWithAbsorption(Map<BodyPart, Float> damageByPart, boolean allowOverflow) {
        return this.applyResolvedDamagePlan(this.previewDamageWithAbsorption(damageByPart, allowOverflow));
    }

    /**
     * Leaves this state unchanged. Each map entry is simulated against the copied pools, so
     * overflow spreading sees the health already taken by the direct hits.
     */
    public BodyHealthDamagePlan previewDamageWithAbsorption(Map<BodyPart, Float> damageByPart, boolean allowOverflow) {
        if (!this.initialized || damageByPart == null || damageByPart.isEmpty()) {
            return BodyHealthDamagePlan.empty();
        }

        EnumMap<BodyPart, Float> simulatedHealth = new EnumMap<>(this.health);
        EnumMap<BodyPart, Float> simulatedAbsorption = new EnumMap<>(this.absorption);
        EnumMap<BodyPart, Float> plannedHealthDamage = new EnumMap<>(BodyPart.class);
        EnumMap<BodyPart, Float> plannedAbsorbedDamage = new EnumMap<>(BodyPart.class);
        // Sum of what each entry could not consume: 5 damage on a part with 1 absorption and 2
        // health consumes 3 and adds 2 here. Without allowOverflow that 2 is discarded.
        float overflow = this.previewDamageMapWithAbsorption(simulatedHealth, simulatedAbsorption, plannedHealthDamage, plannedAbsorbedDamage, damageByPart);
        if (allowOverflow) {
            this.previewOverflowDamageWithAbsorption(simulatedHealth, simulatedAbsorption, plannedHealthDamage, plannedAbsorbedDamage, overflow);
        }
        return BodyHealthDamagePlan.of(plannedHealthDamage, plannedAbsorbedDamage);
    }

    /**
     * The second map runs on the pools left by the first, so it sees reduced absorption and
     * health. No overflow is spread, so damage beyond a part's pools is discarded; null or empty
     * maps contribute nothing.
     */
    public BodyHealthDamagePlan previewSequentialDamageWithAbsorption(Map<BodyPart, Float> firstDamageByPart, Map<BodyPart, Float> secondDamageByPart) {
        if (!this.initialized) {
            return BodyHealthDamagePlan.empty();
        }

        EnumMap<BodyPart, Float> simulatedHealth = new EnumMap<>(this.health);
        EnumMap<BodyPart, Float> simulatedAbsorption = new EnumMap<>(this.absorption);
        EnumMap<BodyPart, Float> plannedHealthDamage = new EnumMap<>(BodyPart.class);
        EnumMap<BodyPart, Float> plannedAbsorbedDamage = new EnumMap<>(BodyPart.class);
        this.previewDamageMapWithAbsorption(simulatedHealth, simulatedAbsorption, plannedHealthDamage, plannedAbsorbedDamage, firstDamageByPart);
        this.previewDamageMapWithAbsorption(simulatedHealth, simulatedAbsorption, plannedHealthDamage, plannedAbsorbedDamage, secondDamageByPart);
        return BodyHealthDamagePlan.of(plannedHealthDamage, plannedAbsorbedDamage);
    }

    /**
     * Absorption entries are applied before health entries. Each absorbed amount is capped at the
     * part's current absorption and floored at 0, and health goes through damagePart, which stops
     * at 0, so a plan built from older state cannot push values below zero. The returned totals
     * are what was actually removed; inactive parts are skipped.
     */
    public DamageResult applyResolvedDamagePlan(BodyHealthDamagePlan plan) {
        if (!this.initialized || plan == null || !plan.hasAnyDamage()) {
            return DamageResult.NONE;
        }

        float healthDamage = 0.0F;
        float absorbedDamage = 0.0F;
        for (Map.Entry<BodyPart, Float> entry : plan.absorbedDamageByPart().entrySet()) {
            BodyPart part = entry.getKey();
            if (!this.isPartActive(part)) {
                continue;
            }
            float requested = entry.getValue() == null ? 0.0F : entry.getValue();
            float applied = Math.min(this.getAbsorption(part), Math.max(requested, 0.0F));
            // Amounts at or below EPSILON are neither removed nor counted.
            if (applied > EPSILON) {
                this.absorption.put(part, this.getAbsorption(part) - applied);
                absorbedDamage += applied;
            }
        }
        for (Map.Entry<BodyPart, Float> entry : plan.healthDamageByPart().entrySet()) {
            BodyPart part = entry.getKey();
            if (!this.isPartActive(part)) {
                continue;
            }
            float applied = this.damagePart(part, entry.getValue() == null ? 0.0F : entry.getValue());
            // damagePart has already changed health even for amounts at or below EPSILON; this
            // check only keeps them out of the returned total.
            if (applied > EPSILON) {
                healthDamage += applied;
            }
        }
        return new DamageResult(healthDamage, absorbedDamage);
    }

    /**
     * Fills parts to their maximum one at a time in ascending ratio rather than splitting evenly.
     * With 5 to give, an arm at 1/4 (0.25) gets 3 and is full, then a head at 2/4 gets the
     * remaining 2, returning 5. Any amount not used is not carried over, so callers can compare
     * the return with the amount.
     */
    public float healDistributed(float amount, boolean includeZeroParts) {
        if (!this.initialized || amount <= 0.0F) {
            return 0.0F;
        }

        float remaining = amount;
        float healed = 0.0F;
        List<BodyPart> parts = new ArrayList<>(this.activeParts());
        // Most damaged parts (lowest health ratio) are healed first
        parts.sort(Comparator.comparingDouble(candidate -> this.getHealthRatio(candidate, 1.0F)));
        for (BodyPart part : parts) {
            if (remaining <= EPSILON) {
                break;
            }
            float current = this.getHealth(part);
            float partMax = this.getMaxHealth(part);
            // Full parts are skipped, and parts at zero are skipped unless includeZeroParts allows
            // reviving them.
            if (current + EPSILON >= partMax || (!includeZeroParts && current <= EPSILON)) {
                continue;
            }
            float applied = Math.min(remaining, partMax - current);
            this.health.put(part, current + applied);
            remaining -= applied;
            healed += applied;
        }
        return healed;
    }

    /**
     * Returns the health actually gained, capped at the maximum: health 3 of 4 healed by 2 becomes
     * 4 and returns 1. A part at zero is healed only when includeZeroPart is true.
     */
    public float healPart(BodyPart part, float amount, boolean includeZeroPart) {
        if (!this.initialized || part == null || amount <= 0.0F || !this.isPartActive(part)) {
            return 0.0F;
        }
        float current = this.getHealth(part);
        if (!includeZeroPart && current <= EPSILON) {
            return 0.0F;
        }
        float partMax = this.getMaxHealth(part);
        float next = clamp(current + amount, 0.0F, partMax);
        this.health.put(part, next);
        return next - current;
    }

    /**
     * Sets each active part to the value clamped to its own maximum, so 3 gives a max-2 part 2 and
     * a max-4 part 3. Non-positive values are rejected, so this can never zero parts; it returns
     * true even when nothing changed.
     */
    public boolean setAllPartsHealth(float partHealth) {
        if (!this.initialized || partHealth <= 0.0F) {
            return false;
        }
        for (BodyPart part : BodyPart.values()) {
            if (this.isPartActive(part)) {
                this.health.put(part, clamp(partHealth, 0.0F, this.getMaxHealth(part)));
            }
        }
        return true;
    }

    /**
     * Raises and never lowers; the minimum is clamped to each part's maximum. With minimum 3, a
     * part at 1/4 becomes 3, one at 5/8 stays 5 and one at 0/2 becomes 2. Returns whether any part
     * rose by more than EPSILON.
     */
    boolean ensureAllPartsHealthAtLeast(float minimumHealth) {
        if (!this.initialized || minimumHealth <= 0.0F) {
            return false;
        }
        boolean changed = false;
        for (BodyPart part : BodyPart.values()) {
            if (!this.isPartActive(part)) {
                continue;
            }
            float current = this.getHealth(part);
            float next = Math.max(current, clamp(minimumHealth, 0.0F, this.getMaxHealth(part)));
            if (next - current > EPSILON) {
                this.health.put(part, next);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Same raising rule limited to the given parts; null or inactive entries are skipped, and a
     * repeated part is raised only once because the second pass sees the new value.
     */
    boolean ensurePartsHealthAtLeast(Collection<BodyPart> parts, float minimumHealth) {
        if (!this.initialized || parts == null || parts.isEmpty() || minimumHealth <= 0.0F) {
            return false;
        }
        boolean changed = false;
        for (BodyPart part : parts) {
            if (!this.isPartActive(part)) {
                continue;
            }
            float current = this.getHealth(part);
            float next = Math.max(current, clamp(minimumHealth, 0.0F, this.getMaxHealth(part)));
            if (next - current > EPSILON) {
                this.health.put(part, next);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Sets each active part to ratio × its maximum, with the ratio clamped to [0, 1]: 0.5 gives 2
     * on a max-4 part and 3 on a max-6 part.
     */
    public void setUniformHealthRatio(float ratio) {
        if (!this.initialized) {
            return;
        }
        float clampedRatio = clamp(ratio, 0.0F, 1.0F);
        for (BodyPart part : BodyPart.values()) {
            if (this.isPartActive(part)) {
                this.health.put(part, this.getMaxHealth(part) * clampedRatio);
            }
        }
    }

    /**
     * The EPSILON slack lets ratios just under the minimum pass; with no active part, an
     * initialized state returns true.
     */
    public boolean areAllPartRatiosAtLeast(float minimumRatio) {
        if (!this.initialized) {
            return false;
        }
        float clampedMinimum = clamp(minimumRatio, 0.0F, 1.0F);
        for (BodyPart part : BodyPart.values()) {
            if (this.isPartActive(part) && this.getHealthRatio(part, 0.0F) + EPSILON < clampedMinimum) {
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the writeTo output plus the totals read back by calculateHealthLoss and
     * calculateDamageConsumed; an uninitialized state stores only its flag and zero totals.
     */
    public CompoundTag snapshot() {
        CompoundTag snapshot = new CompoundTag();
        this.writeTo(snapshot);
        snapshot.m_128350_(KEY_TOTAL_HEALTH, this.getTotalHealth());
        snapshot.m_128350_(KEY_TOTAL_ABSORPTION, this.getTotalAbsorption());
        return snapshot;
    }

    /**
     * Returns 0 for a null snapshot or one failing the m_128425_ check on KEY_TOTAL_HEALTH;
     * otherwise the drop in total health, never negative: a snapshot total of 20 with 17 now gives
     * 3, with 22 now gives 0.
     */
    public double calculateHealthLoss(CompoundTag snapshot) {
        if (snapshot == null || !snapshot.m_128425_(KEY_TOTAL_HEALTH, 5)) {
            return 0.0;
        }
        return Math.max(0.0, (double) snapshot.m_128457_(KEY_TOTAL_HEALTH) - (double) this.getTotalHealth());
    }

    /**
     * Health loss and absorption loss are each floored at 0 separately, so absorption regained
     * cannot offset health lost: 20→17 health and 4→1 absorption gives 6.
     */
    public double calculateDamageConsumed(CompoundTag snapshot) {
        if (snapshot == null) {
            return 0.0;
        }
        double healthLoss = this.calculateHealthLoss(snapshot);
        double absorptionLoss = snapshot.m_128425_(KEY_TOTAL_ABSORPTION, 5)
                ? Math.max(0.0, (double) snapshot.m_128457_(KEY_TOTAL_ABSORPTION) - (double) this.getTotalAbsorption())
                : 0.0;
        return healthLoss + absorptionLoss;
    }

    /**
     * After reading, maxima are rescaled to the profile with health fractions kept, so a snapshot
     * taken under other maxima fits the current profile; a snapshot that readFrom rejects leaves
     * the state reset and skips rescaling.
     */
    public void restoreFromSnapshot(CompoundTag snapshot, BodyHealthProfile profile) {
        if (snapshot == null) {
            return;
        }
        this.readFrom(snapshot);
        if (this.initialized) {
            this.rescaleMaxHealth(profile);
        }
    }

    /**
     * The initialized flag is always written, part data only when initialized; absorption is
     * written only when above EPSILON.
     */
    public void writeTo(CompoundTag nbt) {
        nbt.m_128379_(KEY_INITIALIZED, this.initialized);
        if (!this.initialized) {
            return;
        }
        CompoundTag parts = new CompoundTag();
        for (BodyPart part : BodyPart.values()) {
            CompoundTag partTag = new CompoundTag();
            partTag.m_128350_(KEY_HEALTH, this.getHealth(part));
            partTag.m_128350_(KEY_MAX_HEALTH, this.getMaxHealth(part));
            float partAbsorption = this.getAbsorption(part);
            if (partAbsorption > EPSILON) {
                partTag.m_128350_(KEY_ABSORPTION, partAbsorption);
            }
            // readFrom looks parts up by the same key(), so changing a part's key makes stored
            // data for that part unreachable.
            parts.m_128365_(part.key(), partTag);
        }
        nbt.m_128365_(KEY_PARTS, parts);
    }

    /**
     * Falls back to reset() unless the flag and parts checks pass. Each maximum is floored at 0,
     * health is clamped into [0, maximum] and absorption is floored at 0, so stored values cannot
     * break those bounds.
     */
    public void readFrom(CompoundTag nbt) {
        if (nbt == null || !nbt.m_128471_(KEY_INITIALIZED) || !nbt.m_128425_(KEY_PARTS, 10)) {
            this.reset();
            return;
        }
        this.initialized = true;
        CompoundTag parts = nbt.m_128469_(KEY_PARTS);
        for (BodyPart part : BodyPart.values()) {
            CompoundTag partTag = parts.m_128469_(part.key());
            float partMax = Math.max(0.0F, partTag.m_128457_(KEY_MAX_HEALTH));
            float partHealth = clamp(partTag.m_128457_(KEY_HEALTH), 0.0F, partMax);
            float partAbsorption = Math.max(0.0F, partTag.m_128457_(KEY_ABSORPTION));
            this.maxHealth.put(part, partMax);
            this.health.put(part, partHealth);
            this.absorption.put(part, partAbsorption);
        }
    }

    // Spreads leftover damage onto the healthiest non-core parts first, then onto core parts
    private void previewOverflowDamageWithAbsorption(EnumMap<BodyPart, Float> simulatedHealth, EnumMap<BodyPart, Float> simulatedAbsorption, EnumMap<BodyPart, Float> plannedHealthDamage, EnumMap<BodyPart, Float> plannedAbsorbedDamage, float amount) {
        // Each pass hits the healthiest eligible part with everything left, so it takes up to its
        // absorption plus health and the next pass moves on. With 6 left, an arm at 4/4 takes 4,
        // then a leg at 2/4 takes 2. Targets are chosen by simulated health alone, so a part with
        // absorption but no health is never hit.
        float remaining = amount;
        while (remaining > EPSILON) {
            BodyPart target = this.selectOverflowTarget(simulatedHealth, false);
            if (target == null) {
                target = this.selectOverflowTarget(simulatedHealth, true);
            }
            // No active part with simulated health is left, so the remaining damage is dropped.
            if (target == null) {
                break;
            }
            DamageResult partResult = this.previewDamagePartWithAbsorption(simulatedHealth, simulatedAbsorption, plannedHealthDamage, plannedAbsorbedDamage, target, remaining);
            // Ends the loop rather than picking the same target again when a pass consumes
            // nothing.
            if (partResult.totalConsumed() <= EPSILON) {
                break;
            }
            remaining -= partResult.totalConsumed();
        }
    }

    /**
     * Picks the active part with the highest simulated health ratio among those with health above
     * EPSILON, leaving out parts whose isCore() is true unless includeCore is set. The strict
     * comparison keeps the earliest part in BodyPart.values() order on a tie.
     */
    private BodyPart selectOverflowTarget(EnumMap<BodyPart, Float> simulatedHealth, boolean includeCore) {
        BodyPart target = null;
        float bestRatio = -1.0F;
        for (BodyPart part : BodyPart.values()) {
            if (!this.isPartActive(part) || simulatedHealth.getOrDefault(part, 0.0F) <= EPSILON || (!includeCore && part.isCore())) {
                continue;
            }
            float partMax = this.getMaxHealth(part);
            float ratio = partMax <= EPSILON ? 0.0F : clamp(simulatedHealth.getOrDefault(part, 0.0F) / partMax, 0.0F, 1.0F);
            if (target == null || ratio > bestRatio) {
                target = part;
                bestRatio = ratio;
            }
        }
        return target;
    }

    /**
     * Removes health directly, ignoring absorption, and stops at 0: 3 health hit for 5 becomes 0
     * and returns 3.
     */
    public float damagePart(BodyPart part, float amount) {
        if (!this.initialized || part == null || amount <= 0.0F || !this.isPartActive(part)) {
            return 0.0F;
        }
        float current = this.getHealth(part);
        float next = Math.max(0.0F, current - amount);
        this.health.put(part, next);
        return current - next;
    }

    /**
     * Absorption takes the hit first, then health takes what remains; anything beyond both is left
     * unconsumed for the caller to treat as overflow. Amount 5 against absorption 1 and health 2
     * consumes 1 + 2 = 3. An inactive part consumes nothing.
     */
    private DamageResult previewDamagePartWithAbsorption(EnumMap<BodyPart, Float> simulatedHealth, EnumMap<BodyPart, Float> simulatedAbsorption, EnumMap<BodyPart, Float> plannedHealthDamage, EnumMap<BodyPart, Float> plannedAbsorbedDamage, BodyPart part, float amount) {
        if (!this.initialized || part == null || amount <= 0.0F || !this.isPartActive(part)) {
            return DamageResult.NONE;
        }

        float currentAbsorption = simulatedAbsorption.getOrDefault(part, 0.0F);
        float absorbedDamage = Math.min(currentAbsorption, amount);
        // Amounts at or below EPSILON are neither removed nor recorded in the plan, but the
        // returned result still counts them, so they are not treated as overflow.
        if (absorbedDamage > EPSILON) {
            simulatedAbsorption.put(part, currentAbsorption - absorbedDamage);
            BodyHealthDamagePlan.putPositive(plannedAbsorbedDamage, part, absorbedDamage);
        }

        float currentHealth = simulatedHealth.getOrDefault(part, 0.0F);
        float healthDamage = Math.min(currentHealth, Math.max(amount - absorbedDamage, 0.0F));
        if (healthDamage > EPSILON) {
            simulatedHealth.put(part, currentHealth - healthDamage);
            BodyHealthDamagePlan.putPositive(plannedHealthDamage, part, healthDamage);
        }
        return new DamageResult(healthDamage, absorbedDamage);
    }

    /**
     * Null keys and null or non-positive amounts are skipped; an entry for an inactive part
     * consumes nothing, so its whole amount becomes overflow.
     */
    private float previewDamageMapWithAbsorption(EnumMap<BodyPart, Float> simulatedHealth, EnumMap<BodyPart, Float> simulatedAbsorption, EnumMap<BodyPart, Float> plannedHealthDamage, EnumMap<BodyPart, Float> plannedAbsorbedDamage, Map<BodyPart, Float> damageByPart) {
        if (damageByPart == null || damageByPart.isEmpty()) {
            return 0.0F;
        }
        float overflow = 0.0F;
        for (Map.Entry<BodyPart, Float> entry : damageByPart.entrySet()) {
            BodyPart part = entry.getKey();
            float amount = entry.getValue() == null ? 0.0F : entry.getValue();
            if (part == null || amount <= 0.0F) {
                continue;
            }
            DamageResult partResult = this.previewDamagePartWithAbsorption(simulatedHealth, simulatedAbsorption, plannedHealthDamage, plannedAbsorbedDamage, part, amount);
            overflow += amount - partResult.totalConsumed();
        }
        return overflow;
    }

    /**
     * Zeroes every part, inactive ones included, and reports whether any part had absorption above
     * EPSILON.
     */
    private boolean clearAbsorption() {
        boolean changed = false;
        for (BodyPart part : BodyPart.values()) {
            if (this.getAbsorption(part) > EPSILON) {
                changed = true;
            }
            this.absorption.put(part, 0.0F);
        }
        return changed;
    }

    /**
     * Builds a new list in BodyPart.values() order each call, so callers may sort or change it.
     */
    private List<BodyPart> activeParts() {
        List<BodyPart> parts = new ArrayList<>();
        for (BodyPart part : BodyPart.values()) {
            if (this.isPartActive(part)) {
                parts.add(part);
            }
        }
        return parts;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Splits consumed damage into what came off health and what came off absorption; totalConsumed
     * is what the preview subtracts to find overflow.
     */
    public record DamageResult(float healthDamage, float absorbedDamage) {
        private static final DamageResult NONE = new DamageResult(0.0F, 0.0F);

        public float totalConsumed() {
            return this.healthDamage + this.absorbedDamage;
        }
    }
}
