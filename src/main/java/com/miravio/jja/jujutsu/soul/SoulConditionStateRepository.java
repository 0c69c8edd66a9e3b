/*
 * Reads and writes each entity's soul condition amounts as doubles in EntityPersistentData,
 * mapping each SoulCondition to its SoulEntityData key. Writes made through set are passed through
 * sanitize, so stored values are finite and non-negative. add and reduce each read the current
 * value, compute the new one with SoulRecoveryBudget, and write it back.
 */
package com.miravio.jja.jujutsu.soul;

import com.miravio.jja.world.persistence.EntityPersistentData;
import com.miravio.jja.world.persistence.PersistentDataKey;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

public final class SoulConditionStateRepository {
    private SoulConditionStateRepository() {
    }

    public static double get(@Nullable LivingEntity target, @Nullable SoulCondition condition) {
        // A null target or condition reads as 0 without touching persistent data.
        return target == null || condition == null ? 0.0D : EntityPersistentData.get(target, key(condition)).doubleValue();
    }

    public static boolean set(@Nullable LivingEntity target, @Nullable SoulCondition condition, double value) {
        // Returns false and writes nothing when target or condition is null or when
        // target.m_9236_().m_5776_() is true.
        if (target == null || target.m_9236_().m_5776_() || condition == null) {
            return false;
        }
        EntityPersistentData.set(target, key(condition), sanitize(value));
        return true;
    }

    public static double adjustedValue(double current, double delta) {
        // Sanitizes the sum, so current 2 and delta -5 give 0 rather than -3.
        return sanitize(current + delta);
    }

    /**
     * The amount is added and the total is capped at maximum: stored 3, amount 4 and maximum 5
     * give min(7, 5) = 5.
     */
    static void add(LivingEntity target, SoulCondition condition, double amount, double maximum) {
        set(target, condition, SoulRecoveryBudget.resolveSoulStateAfterRecord(get(target, condition), amount, maximum));
    }

    /**
     * The amount is subtracted with a floor of zero: stored 3 and amount 5 store 0.
     */
    static void reduce(LivingEntity target, SoulCondition condition, double amount) {
        set(target, condition, SoulRecoveryBudget.consumeSoulState(get(target, condition), amount));
    }

    static void clear(LivingEntity target) {
        // Clears each key directly rather than through set, so the m_5776_ check comes from the
        // caller, SoulRecoveryCoordinator.clearAllSoulState.
        for (SoulCondition condition : SoulCondition.values()) {
            EntityPersistentData.clear(target, key(condition));
        }
    }

    static double sanitize(double value) {
        // NaN and infinities become 0 and negatives rise to 0: -2.5 becomes 0, while 4.0 stays
        // 4.0.
        return Double.isFinite(value) ? Math.max(value, 0.0D) : 0.0D;
    }

    private static PersistentDataKey<Double> key(SoulCondition condition) {
        return switch (condition) {
            case DEFORMATION -> SoulEntityData.DEFORMATION;
            case INJURY -> SoulEntityData.INJURY;
        };
    }
}
