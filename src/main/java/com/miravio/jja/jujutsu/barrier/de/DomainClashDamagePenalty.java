package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.nbt.CompoundTag;

/**
 * Domain clashes: the native damage penalty on the clashing owner is dropped, and the damage an
 * owner has taken during its domain is counted from body health, which is what players actually
 * lose.
 */
public final class DomainClashDamagePenalty {
    /** Tag key of the effective health seen at the previous count. */
    static final String LAST_HEALTH_KEY = "jja_total_damage_last_health";

    private DomainClashDamagePenalty() {
    }

    /**
     * The native penalty is replaced by none.
     */
    public static double remove(double original) {
        return 0.0D;
    }

    /**
     * Players add what their effective health fell since the last count, never more than their
     * maximum health at once; other entities keep the native total.
     */
    public static double resolveAccumulatedTotalDamage(CompoundTag tag, double original, float effectiveHealth,
            float maxHealth, boolean player) {
        if (!player || tag == null) {
            return original;
        }
        double previousTotal = tag.m_128459_("totalDamage");
        double lastHealth = tag.m_128441_(LAST_HEALTH_KEY) ? tag.m_128459_(LAST_HEALTH_KEY) : effectiveHealth;
        tag.m_128347_(LAST_HEALTH_KEY, effectiveHealth);
        double lost = Math.min(Math.max(lastHealth - effectiveHealth, 0.0D), Math.max(maxHealth, 0.0F));
        return previousTotal + lost;
    }
}
