/*
 * Describes one hit as two per-part maps: damage that lowers part health, and damage taken by
 * absorption. of() keeps only positive entries and returns the shared EMPTY plan when both maps
 * end up empty. Totals are summed on each call rather than stored. The pipeline builds plans
 * through the state's preview methods, rescales the health share with scaleHealthDamage, and hands
 * the result to the state to commit.
 */
package com.miravio.jja.feature.player.health.body;

import java.util.EnumMap;
import java.util.Map;

public final class BodyHealthDamagePlan {
    /**
     * Entries at or below this are never stored.
     */
    private static final float EPSILON = 0.0001F;
    /**
     * Shared by empty(), by of() and by scaleHealthDamage whenever both maps end up empty.
     */
    private static final BodyHealthDamagePlan EMPTY = new BodyHealthDamagePlan(emptyMap(), emptyMap());

    private final EnumMap<BodyPart, Float> healthDamageByPart;
    private final EnumMap<BodyPart, Float> absorbedDamageByPart;

    private BodyHealthDamagePlan(EnumMap<BodyPart, Float> healthDamageByPart,
                                 EnumMap<BodyPart, Float> absorbedDamageByPart) {
        this.healthDamageByPart = healthDamageByPart;
        this.absorbedDamageByPart = absorbedDamageByPart;
    }

    static BodyHealthDamagePlan empty() {
        return EMPTY;
    }

    /**
     * Both maps are copied, so later changes to the arguments do not affect the plan. Example:
     * {HEAD:0.00005, TORSO:2} becomes {TORSO:2}.
     */
    static BodyHealthDamagePlan of(EnumMap<BodyPart, Float> healthDamageByPart,
                                   EnumMap<BodyPart, Float> absorbedDamageByPart) {
        EnumMap<BodyPart, Float> health = compactCopy(healthDamageByPart);
        EnumMap<BodyPart, Float> absorbed = compactCopy(absorbedDamageByPart);
        return health.isEmpty() && absorbed.isEmpty() ? EMPTY : new BodyHealthDamagePlan(health, absorbed);
    }

    public boolean hasAnyDamage() {
        return healthDamage() > EPSILON || absorbedDamage() > EPSILON;
    }

    public float healthDamage() {
        return sum(healthDamageByPart);
    }

    public float absorbedDamage() {
        return sum(absorbedDamageByPart);
    }

    public float totalConsumed() {
        return healthDamage() + absorbedDamage();
    }

    /**
     * Absorbed damage is kept. A NaN, infinite or negative scale acts as 0, which drops every
     * health entry. Example: {HEAD:4} ×0.5 → {HEAD:2}.
     */
    BodyHealthDamagePlan scaleHealthDamage(float scale) {
        if (healthDamageByPart.isEmpty()) {
            return this;
        }
        float sanitizedScale = Float.isFinite(scale) ? Math.max(scale, 0.0F) : 0.0F;
        EnumMap<BodyPart, Float> scaledHealth = emptyMap();
        for (Map.Entry<BodyPart, Float> entry : healthDamageByPart.entrySet()) {
            putPositive(scaledHealth, entry.getKey(), entry.getValue() * sanitizedScale);
        }
        return of(scaledHealth, absorbedDamageByPart);
    }

    /**
     * Returns copies, so callers cannot change the plan's maps.
     */
    EnumMap<BodyPart, Float> healthDamageByPart() {
        return compactCopy(healthDamageByPart);
    }

    EnumMap<BodyPart, Float> absorbedDamageByPart() {
        return compactCopy(absorbedDamageByPart);
    }

    /**
     * Adds to any value already stored for the part rather than replacing it. Null maps or parts
     * and amounts at or below EPSILON are ignored.
     */
    static void putPositive(EnumMap<BodyPart, Float> map, BodyPart part, float amount) {
        if (map != null && part != null && amount > EPSILON) {
            map.merge(part, amount, Float::sum);
        }
    }

    /**
     * Does no null checks. It relies on the maps having passed through compactCopy or putPositive.
     */
    private static float sum(EnumMap<BodyPart, Float> map) {
        float total = 0.0F;
        for (float amount : map.values()) {
            total += amount;
        }
        return total;
    }

    private static EnumMap<BodyPart, Float> compactCopy(EnumMap<BodyPart, Float> source) {
        EnumMap<BodyPart, Float> copy = emptyMap();
        if (source == null) {
            return copy;
        }
        for (Map.Entry<BodyPart, Float> entry : source.entrySet()) {
            putPositive(copy, entry.getKey(), entry.getValue() == null ? 0.0F : entry.getValue());
        }
        return copy;
    }

    private static EnumMap<BodyPart, Float> emptyMap() {
        return new EnumMap<>(BodyPart.class);
    }
}
