/*
 * Immutable per-part plan of damage to health and to absorption. The factory and every copy keep
 * only entries above EPSILON, and a plan with both maps empty is the shared EMPTY instance. Totals
 * are summed on demand, and scaling returns a new plan rather than changing this one.
 */
package com.miravio.jja.jujutsu.body;

import java.util.EnumMap;
import java.util.Map;

final class BodyHealthDamagePlan {
    private static final float EPSILON = 1.0E-4F;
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
     * Scales only health damage; absorbed damage is carried over as is. Non-finite or negative
     * scales become zero. Example: {TORSO 4} at 0.5 gives {TORSO 2}, while 0 with no absorption
     * yields EMPTY.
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

    EnumMap<BodyPart, Float> healthDamageByPart() {
        return compactCopy(healthDamageByPart);
    }

    EnumMap<BodyPart, Float> absorbedDamageByPart() {
        return compactCopy(absorbedDamageByPart);
    }

    /**
     * Duplicate parts are summed through merge. NaN fails the amount > EPSILON test and is
     * dropped, like values at or below EPSILON.
     */
    static void putPositive(EnumMap<BodyPart, Float> map, BodyPart part, float amount) {
        if (map == null || part == null || !(amount > EPSILON)) {
            return;
        }
        map.merge(part, amount, Float::sum);
    }

    /**
     * Unboxing is not null-checked; values come only from compactCopy or putPositive, which never
     * store null.
     */
    private static float sum(EnumMap<BodyPart, Float> map) {
        float total = 0.0F;
        for (float amount : map.values()) {
            total += amount;
        }
        return total;
    }

    /**
     * A null source gives an empty map, and null values are treated as zero, so they are dropped.
     */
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
