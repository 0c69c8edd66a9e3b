/*
 * Converts body-health state to and from NBT compound tags. encode writes an initialized flag and,
 * only when that flag is set, one compound per body part holding health, max health and any
 * absorption; decode reads that layout back or resets the state. snapshot adds total health and
 * total absorption floats on top, which calculateHealthLoss and calculateDamageConsumed later
 * compare against the live state. restoreSnapshot decodes such a tag and then rescales max health
 * against a profile.
 */
package com.miravio.jja.jujutsu.body;

import net.minecraft.nbt.CompoundTag;

/**
 * Encodes persisted body-health state and combat damage snapshots.
 */
public final class BodyHealthStateCodec {
    private static final String INITIALIZED = "initialized";
    private static final String PARTS = "parts";
    private static final String HEALTH = "health";
    private static final String MAX_HEALTH = "max_health";
    private static final String ABSORPTION = "absorption";
    private static final String TOTAL_HEALTH = "total_health";
    private static final String TOTAL_ABSORPTION = "total_absorption";

    private BodyHealthStateCodec() {}

    public static CompoundTag snapshot(PlayerBodyHealthState state) {
        CompoundTag tag = new CompoundTag();
        encode(state, tag);
        // A null state still writes zero totals. The loss calculations return 0 for a null state
        // in any case.
        tag.m_128350_(TOTAL_HEALTH, state == null ? 0.0F : state.getTotalHealth());
        tag.m_128350_(TOTAL_ABSORPTION, state == null ? 0.0F : state.getTotalAbsorption());
        return tag;
    }

    /**
     * Calculates the actual body-health loss since {@code snapshot} using stored body totals.
     */
    public static double calculateHealthLoss(PlayerBodyHealthState state, CompoundTag snapshot) {
        // 5 = float tag type
        return state == null || snapshot == null || !snapshot.m_128425_(TOTAL_HEALTH, 5)
                ? 0.0D
                : Math.max(0.0D, snapshot.m_128457_(TOTAL_HEALTH) - state.getTotalHealth());
    }

    /**
     * Calculates consumed combat damage, including lost health and lost direct absorption.
     */
    public static double calculateDamageConsumed(PlayerBodyHealthState state, CompoundTag snapshot) {
        // calculateHealthLoss repeats these null checks; they are repeated here because the
        // absorption term below reads the snapshot directly.
        if (state == null || snapshot == null) {
            return 0.0D;
        }
        // Example: snapshot totals of 20 health and 4 absorption, with 15 and 1 now, give 5 health
        // lost plus 3 absorption lost, or 8. Each term is floored at zero, so healing since the
        // snapshot never counts as negative damage.
        double healthLost = calculateHealthLoss(state, snapshot);
        double absorptionLost = snapshot.m_128425_(TOTAL_ABSORPTION, 5)
                ? Math.max(0.0D, snapshot.m_128457_(TOTAL_ABSORPTION) - state.getTotalAbsorption())
                : 0.0D;
        return healthLost + absorptionLost;
    }

    public static void restoreSnapshot(PlayerBodyHealthState target, CompoundTag snapshot, BodyHealthProfile profile) {
        if (target == null || snapshot == null) {
            return;
        }
        decode(target, snapshot);
        // Rescaling runs only when the decode produced initialized state; a snapshot without the
        // flag or the parts compound leaves the target reset.
        if (target.isInitialized()) {
            target.rescaleMaxHealth(profile);
        }
    }

    public static void encode(PlayerBodyHealthState state, CompoundTag target) {
        if (state == null) {
            return;
        }
        target.m_128379_(INITIALIZED, state.isInitialized());
        if (!state.isInitialized()) {
            return;
        }
        CompoundTag parts = new CompoundTag();
        for (BodyPart part : BodyPart.values()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128350_(HEALTH, state.getHealth(part));
            tag.m_128350_(MAX_HEALTH, state.getMaxHealth(part));
            float absorption = state.getAbsorption(part);
            // Absorption at or below 0.0001 is left out. On decode, a missing float key reads as
            // 0, so the part still comes back with no absorption.
            if (absorption > 0.0001F) {
                tag.m_128350_(ABSORPTION, absorption);
            }
            parts.m_128365_(part.key(), tag);
        }
        target.m_128365_(PARTS, parts);
    }

    public static void decode(PlayerBodyHealthState state, CompoundTag tag) {
        if (state == null) {
            return;
        }
        // 10 = compound tag type
        if (tag == null || !tag.m_128471_(INITIALIZED) || !tag.m_128425_(PARTS, 10)) {
            // A null tag, a false or missing flag, or a missing parts compound all fall back to a
            // fully reset state.
            state.reset();
            return;
        }
        state.setInitialized(true);
        CompoundTag parts = tag.m_128469_(PARTS);
        for (BodyPart part : BodyPart.values()) {
            // A missing part key reads as an empty compound, so that part loads with zero max
            // health, zero health and no absorption.
            CompoundTag value = parts.m_128469_(part.key());
            // Max health is floored at zero before health is clamped into [0, max]. A stored
            // health of 12 with max 10 therefore loads as 10.
            float maxHealth = Math.max(0.0F, value.m_128457_(MAX_HEALTH));
            state.putMaxHealth(part, maxHealth);
            state.putHealth(part, PlayerBodyHealthState.clamp(value.m_128457_(HEALTH), 0.0F, maxHealth));
            state.putAbsorption(part, Math.max(0.0F, value.m_128457_(ABSORPTION)));
        }
    }
}
