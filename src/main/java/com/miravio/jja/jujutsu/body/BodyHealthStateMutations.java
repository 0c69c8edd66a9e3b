/*
 * Changes the per-part health and absorption held in a PlayerBodyHealthState, without touching the
 * entity itself. Damage runs in two phases. The preview methods load health and absorption into a
 * DamageSimulation, consume each part's absorption and then its health, and can optionally spill
 * leftover damage onto other parts, producing a plan. applyResolvedDamagePlan then writes that
 * plan into the state, capped by the absorption and health the state holds at that moment. The
 * heal, set and restore helpers report either the amount gained or whether anything changed. Every
 * entry point returns early on a null or uninitialized state.
 */
package com.miravio.jja.jujutsu.body;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * State-only body-health mutations and combat projections. This class does not touch
 * Minecraft health, attributes or other world-facing systems.
 */
final class BodyHealthStateMutations {
    private BodyHealthStateMutations() {}

    /**
     * The head is spared and inactive parts are left alone. Unlike depleteAllParts, this leaves
     * absorption in place.
     */
    public static void depleteNonHeadParts(PlayerBodyHealthState state) {
        if (state == null || !state.isInitialized()) {
            return;
        }
        for (BodyPart part : BodyPart.values()) {
            if (part != BodyPart.HEAD && state.isPartActive(part)) {
                state.putHealth(part, 0.0F);
            }
        }
    }

    public static void depleteAllParts(PlayerBodyHealthState state) {
        if (state == null || !state.isInitialized()) {
            return;
        }
        for (BodyPart part : BodyPart.values()) {
            if (state.isPartActive(part)) {
                state.putHealth(part, 0.0F);
            }
        }
        clearAbsorption(state);
    }

    /**
     * Projects a total absorption value back into body state as active-part absorption slots.
     * If the projected destination value changed, this returns true.
     *
     * <p>This does not touch Minecraft entity absorption or health-boost state.</p>
     */
    public static boolean setTotalAbsorption(PlayerBodyHealthState state, float totalAbsorption) {
        if (state == null || !state.isInitialized()) {
            return false;
        }
        // NaN, infinities and negative totals all become zero.
        float target = Float.isFinite(totalAbsorption) ? Math.max(totalAbsorption, 0.0F) : 0.0F;
        List<BodyPart> parts = activeParts(state);
        boolean changed = false;
        // With no active parts, every slot is zeroed and the result reports whether any absorption
        // had been present.
        if (parts.isEmpty()) {
            return clearAbsorption(state);
        }
        // Example: a total of 6 over three active parts puts 2 in each. Inactive parts are set to
        // 0, so any absorption they held is removed.
        float value = target / parts.size();
        for (BodyPart part : BodyPart.values()) {
            float next = parts.contains(part) ? value : 0.0F;
            // A part counts as changed only if it moves by more than 0.0001, but the write happens
            // for every part regardless.
            if (Math.abs(state.getAbsorption(part) - next) > 0.0001F) {
                changed = true;
            }
            state.putAbsorption(part, next);
        }
        return changed;
    }

    /**
     * Applies body-state combat damage only.
     */
    public static BodyHealthDamageResult applyDamageWithAbsorption(PlayerBodyHealthState state, Map<BodyPart, Float> damageByPart, boolean allowOverflow) {
        // The plan is built from, and applied to, the same state, so the amounts written match the
        // amounts previewed.
        return applyResolvedDamagePlan(state, previewDamageWithAbsorption(state, damageByPart, allowOverflow));
    }

    /**
     * Builds a side-effect-free damage projection. Minecraft entity absorption is not
     * inspected here; body-owned absorption is consumed first, then current part health is lowered.
     * With overflow allowed, leftover damage is redirected to other living parts.
     */
    public static BodyHealthDamagePlan previewDamageWithAbsorption(PlayerBodyHealthState state, Map<BodyPart, Float> damageByPart, boolean allowOverflow) {
        return previewDamageWithAbsorption(state, damageByPart, allowOverflow, 0.0F);
    }

    public static BodyHealthDamagePlan previewDamageWithAbsorption(PlayerBodyHealthState state, Map<BodyPart, Float> damageByPart, boolean allowOverflow, float minimumRemainingPartHealth) {
        // A null or empty damage map yields an empty plan, not an error.
        if (state == null || !state.isInitialized() || damageByPart == null || damageByPart.isEmpty()) {
            return BodyHealthDamagePlan.empty();
        }
        // All writes in a preview go to the simulation's maps; the state itself is only read.
        DamageSimulation simulation = DamageSimulation.from(state);
        // A negative minimum is treated as zero, so by default parts may be driven all the way to
        // zero.
        float minimumPartHealth = Math.max(0.0F, minimumRemainingPartHealth);
        // Example: 8 damage on an arm with 2 absorption and 3 health leaves 3 unconsumed. With
        // overflow, that 3 is routed to other parts; without it, the 3 is dropped.
        float leftover = previewDamageMap(state, simulation, damageByPart, minimumPartHealth);
        if (allowOverflow) {
            previewOverflowDamage(state, simulation, leftover, minimumPartHealth);
        }
        return simulation.toPlan();
    }

    /**
     * Projects two damage segments through one temporary simulation, so
     * the second segment sees the first segment's health/absorption loss.
     */
    public static BodyHealthDamagePlan previewSequentialDamageWithAbsorption(PlayerBodyHealthState state, Map<BodyPart, Float> first, Map<BodyPart, Float> second) {
        if (state == null || !state.isInitialized()) {
            return BodyHealthDamagePlan.empty();
        }
        DamageSimulation simulation = DamageSimulation.from(state);
        // Both segments use a zero minimum and no overflow, so anything a part cannot take is
        // discarded.
        previewDamageMap(state, simulation, first);
        previewDamageMap(state, simulation, second);
        return simulation.toPlan();
    }

    public static BodyHealthDamageResult applyResolvedDamagePlan(PlayerBodyHealthState state, BodyHealthDamagePlan plan) {
        if (state == null || !state.isInitialized() || plan == null || !plan.hasAnyDamage()) {
            return BodyHealthDamageResult.NONE;
        }
        float actualHealth = 0.0F;
        float absorbed = 0.0F;
        // Absorption is applied first, capped by what the state holds now, so a plan built earlier
        // cannot push absorption below zero. Inactive parts are skipped.
        for (Map.Entry<BodyPart, Float> entry : plan.absorbedDamageByPart().entrySet()) {
            BodyPart part = entry.getKey();
            if (!state.isPartActive(part)) {
                continue;
            }
            float requested = entry.getValue() == null ? 0.0F : entry.getValue();
            float partAbsorbed = Math.min(state.getAbsorption(part), Math.max(requested, 0.0F));
            if (partAbsorbed > 0.0001F) {
                state.putAbsorption(part, state.getAbsorption(part) - partAbsorbed);
                absorbed += partAbsorbed;
            }
        }
        for (Map.Entry<BodyPart, Float> entry : plan.healthDamageByPart().entrySet()) {
            // damagePart floors health at zero and ignores inactive parts, so the health loss
            // reported can be smaller than the plan asked for.
            float partHealth = damagePart(state, entry.getKey(), entry.getValue() == null ? 0.0F : entry.getValue());
            if (partHealth > 0.0001F) {
                actualHealth += partHealth;
            }
        }
        return new BodyHealthDamageResult(actualHealth, absorbed);
    }

    /**
     * Distributes an incoming heal to active parts, lowest health ratio first, and returns only
     * actual health gained. Parts at zero health only participate when {@code includeZeroParts} is set.
     */
    public static float healDistributed(PlayerBodyHealthState state, float amount, boolean includeZeroParts) {
        if (state == null || !state.isInitialized() || amount <= 0.0F) {
            return 0.0F;
        }
        float remaining = amount;
        float healed = 0.0F;
        List<BodyPart> parts = activeParts(state);
        // Parts are sorted by ascending health ratio, so the most injured parts are healed first.
        // Example: healing 5 with the head at 2/10 and an arm at 6/8 gives the head all 5 and the
        // arm nothing.
        parts.sort(Comparator.comparingDouble(part -> state.getHealthRatio(part, 1.0F)));
        for (BodyPart part : parts) {
            if (remaining <= 0.0001F) {
                break;
            }
            float current = state.getHealth(part);
            float max = state.getMaxHealth(part);
            // Full parts are skipped. Zero-health parts are also skipped unless includeZeroParts
            // is set, which lets a heal avoid reviving lost parts.
            if (current + 0.0001F >= max || !includeZeroParts && current <= 0.0001F) {
                continue;
            }
            float gain = Math.min(remaining, max - current);
            state.putHealth(part, current + gain);
            remaining -= gain;
            healed += gain;
        }
        return healed;
    }

    public static float healPart(PlayerBodyHealthState state, BodyPart part, float amount, boolean includeZeroPart) {
        if (state == null || !state.isInitialized() || part == null || amount <= 0.0F || !state.isPartActive(part)) {
            return 0.0F;
        }
        float current = state.getHealth(part);
        if (!includeZeroPart && current <= 0.0001F) {
            return 0.0F;
        }
        // Because the result is clamped to max, the return value is the real gain: healing 5 at 7
        // of 10 returns 3.
        float next = PlayerBodyHealthState.clamp(current + amount, 0.0F, state.getMaxHealth(part));
        state.putHealth(part, next);
        return next - current;
    }

    /**
     * Assigns the same concrete health value to every active body part. Health is clamped per part.
     */
    public static boolean setAllPartsHealth(PlayerBodyHealthState state, float health) {
        // A non-positive value is refused and returns false, rather than zeroing every part.
        if (state == null || !state.isInitialized() || health <= 0.0F) {
            return false;
        }
        for (BodyPart part : BodyPart.values()) {
            if (state.isPartActive(part)) {
                state.putHealth(part, PlayerBodyHealthState.clamp(health, 0.0F, state.getMaxHealth(part)));
            }
        }
        return true;
    }

    /**
     * Redistributes health across active parts so each part holds the same share of its max health,
     * preserving the total health-to-max-health ratio.
     */
    static boolean redistributeActivePartHealth(PlayerBodyHealthState state) {
        if (state == null || !state.isInitialized()) {
            return false;
        }
        float totalMax = state.getTotalMaxHealth();
        if (!Float.isFinite(totalMax) || totalMax <= 0.0001F) {
            return false;
        }
        float totalHealth = state.getTotalHealth();
        if (!Float.isFinite(totalHealth)) {
            return false;
        }
        // Example: a total of 15 out of 30 max gives a ratio of 0.5, so a part with max 8 is set
        // to 4 and a part with max 10 is set to 5. Parts already within 0.0001 of their target are
        // left unchanged.
        float ratio = PlayerBodyHealthState.clamp(totalHealth / totalMax, 0.0F, 1.0F);
        boolean changed = false;
        for (BodyPart part : BodyPart.values()) {
            if (!state.isPartActive(part)) {
                continue;
            }
            float target = state.getMaxHealth(part) * ratio;
            if (Math.abs(target - state.getHealth(part)) > 0.0001F) {
                state.putHealth(part, target);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Raises every active part to at least the given health. Absorption is left untouched.
     */
    static boolean ensureAllPartsHealthAtLeast(PlayerBodyHealthState state, float minimumHealth) {
        // Inactive parts in the full list are skipped inside ensurePartsHealthAtLeast.
        return ensurePartsHealthAtLeast(state, List.of(BodyPart.values()), minimumHealth);
    }

    /**
     * Restores every zero part without disturbing any parts that are still alive.
     */
    static boolean restoreZeroParts(PlayerBodyHealthState state, float health) {
        if (state == null || !state.isInitialized() || health <= 0.0F) {
            return false;
        }
        boolean changed = false;
        for (BodyPart part : BodyPart.values()) {
            // Parts that still have health are skipped. Each zero part is set to the given health,
            // clamped to its own max.
            if (!state.isPartZero(part)) {
                continue;
            }
            state.putHealth(part, PlayerBodyHealthState.clamp(health, 0.0F, state.getMaxHealth(part)));
            changed = true;
        }
        return changed;
    }

    /**
     * Raises an explicit part set to a minimum health value without overwriting already-higher parts.
     */
    static boolean ensurePartsHealthAtLeast(PlayerBodyHealthState state, Collection<BodyPart> parts, float minimumHealth) {
        if (state == null || !state.isInitialized() || parts == null || parts.isEmpty() || minimumHealth <= 0.0F) {
            return false;
        }
        boolean changed = false;
        for (BodyPart part : parts) {
            if (!state.isPartActive(part)) {
                continue;
            }
            float current = state.getHealth(part);
            // The minimum is clamped to the part's max and then kept only if it is above current
            // health. Example: a minimum of 5 on a part with max 4 and health 1 raises that part
            // to 4.
            float target = Math.max(current, PlayerBodyHealthState.clamp(minimumHealth, 0.0F, state.getMaxHealth(part)));
            if (target - current > 0.0001F) {
                state.putHealth(part, target);
                changed = true;
            }
        }
        return changed;
    }

    private static float damagePart(PlayerBodyHealthState state, BodyPart part, float amount) {
        if (state == null || !state.isInitialized() || part == null || amount <= 0.0F || !state.isPartActive(part)) {
            return 0.0F;
        }
        float before = state.getHealth(part);
        // Health is floored at zero and the actual loss is returned: a part at 3 hit for 5 loses
        // 3.
        float after = Math.max(0.0F, before - amount);
        state.putHealth(part, after);
        return before - after;
    }

    private static float previewDamageMap(PlayerBodyHealthState state, DamageSimulation simulation, Map<BodyPart, Float> damageByPart) {
        return previewDamageMap(state, simulation, damageByPart, 0.0F);
    }

    private static float previewDamageMap(PlayerBodyHealthState state, DamageSimulation simulation, Map<BodyPart, Float> damageByPart, float minimumRemainingPartHealth) {
        if (damageByPart == null || damageByPart.isEmpty()) {
            return 0.0F;
        }
        float leftover = 0.0F;
        for (Map.Entry<BodyPart, Float> entry : damageByPart.entrySet()) {
            BodyPart part = entry.getKey();
            float amount = entry.getValue() == null ? 0.0F : entry.getValue();
            // The !(amount > 0) form also rejects NaN amounts.
            if (part == null || !(amount > 0.0F)) {
                continue;
            }
            BodyHealthDamageResult result = previewDamagePart(state, simulation, part, amount, minimumRemainingPartHealth);
            // Whatever the part did not take, through absorption or health, is added to the
            // leftover for overflow.
            leftover += amount - result.totalConsumed();
        }
        return leftover;
    }

    private static void previewOverflowDamage(PlayerBodyHealthState state, DamageSimulation simulation, float amount, float minimumRemainingPartHealth) {
        float remaining = amount;
        while (remaining > 0.0001F) {
            // Parts already at the minimum remaining health cannot take more, so they are not picked.
            EnumMap<BodyPart, Float> candidates = new EnumMap<>(simulation.health);
            candidates.replaceAll((part, value) -> value - minimumRemainingPartHealth > 0.0001F ? value : 0.0F);
            // Parts that are not core are tried first. Core parts are picked only when no non-core
            // part has health above the minimum.
            BodyPart target = selectOverflowTarget(state, candidates, false);
            if (target == null) {
                target = selectOverflowTarget(state, candidates, true);
            }
            if (target == null) {
                return;
            }
            // The whole remaining amount is aimed at one part, and anything that part cannot take
            // goes to the next pick.
            BodyHealthDamageResult result = previewDamagePart(state, simulation, target, remaining, minimumRemainingPartHealth);
            // Stops when a pick consumes nothing, so the loop cannot spin forever.
            if (result.totalConsumed() <= 0.0001F) {
                return;
            }
            remaining -= result.totalConsumed();
        }
    }

    /**
     * Returns the active part with the highest simulated health-to-max ratio. Ties go to the
     * earlier enum constant, because only a strictly higher ratio replaces the current best.
     */
    private static BodyPart selectOverflowTarget(PlayerBodyHealthState state, EnumMap<BodyPart, Float> health, boolean includeCore) {
        BodyPart best = null;
        float bestRatio = -1.0F;
        for (BodyPart part : BodyPart.values()) {
            if (!state.isPartActive(part) || health.getOrDefault(part, 0.0F) <= 0.0001F) {
                continue;
            }
            if (!includeCore && part.isCore()) {
                continue;
            }
            float max = state.getMaxHealth(part);
            // A part with zero max gets a ratio of 0, which still beats the starting value of -1,
            // so such a part can still be chosen.
            float ratio = max <= 0.0001F ? 0.0F : PlayerBodyHealthState.clamp(health.getOrDefault(part, 0.0F) / max, 0.0F, 1.0F);
            if (best == null || ratio > bestRatio) {
                best = part;
                bestRatio = ratio;
            }
        }
        return best;
    }

    private static BodyHealthDamageResult previewDamagePart(PlayerBodyHealthState state, DamageSimulation simulation, BodyPart part, float amount) {
        return previewDamagePart(state, simulation, part, amount, 0.0F);
    }

    private static BodyHealthDamageResult previewDamagePart(PlayerBodyHealthState state, DamageSimulation simulation, BodyPart part, float amount, float minimumRemainingPartHealth) {
        if (part == null || amount <= 0.0F || !state.isPartActive(part)) {
            return BodyHealthDamageResult.NONE;
        }

        // Direct body absorption is the first layer.
        float absorbed = 0.0F;
        // Absorption is tracked in the simulation, so a later segment or overflow pass sees what
        // was already used up.
        float absorption = simulation.absorption.getOrDefault(part, 0.0F);
        float directAbsorption = Math.min(absorption, amount);
        if (directAbsorption > 0.0001F) {
            simulation.absorption.put(part, absorption - directAbsorption);
            absorbed += directAbsorption;
            BodyHealthDamagePlan.putPositive(simulation.plannedAbsorbedDamage, part, directAbsorption);
        }

        // The rest lowers part health, but never below the minimum remaining part health.
        float health = simulation.health.getOrDefault(part, 0.0F);
        // Example: with health 6 and a minimum of 1, up to 5 health can be taken. If 7 damage
        // arrives and 2 is absorbed, all remaining 5 lowers health, leaving 1.
        float remaining = Math.max(health - minimumRemainingPartHealth, 0.0F);
        float healthBeforeConsumption = Math.max(amount - directAbsorption, 0.0F);
        float actual = Math.min(remaining, healthBeforeConsumption);
        if (actual > 0.0001F) {
            simulation.health.put(part, health - actual);
            BodyHealthDamagePlan.putPositive(simulation.plannedHealthDamage, part, actual);
        }
        return new BodyHealthDamageResult(actual, absorbed);
    }

    /**
     * Every part's absorption is zeroed, active or not. The method reports whether any part held
     * more than 0.0001. Callers check the state before calling.
     */
    private static boolean clearAbsorption(PlayerBodyHealthState state) {
        boolean changed = false;
        for (BodyPart part : BodyPart.values()) {
            if (state.getAbsorption(part) > 0.0001F) {
                changed = true;
            }
            state.putAbsorption(part, 0.0F);
        }
        return changed;
    }

    /**
     * Returns a new ArrayList in enum order; healDistributed sorts this list in place.
     */
    private static List<BodyPart> activeParts(PlayerBodyHealthState state) {
        List<BodyPart> parts = new ArrayList<>();
        for (BodyPart part : BodyPart.values()) {
            if (state.isPartActive(part)) {
                parts.add(part);
            }
        }
        return parts;
    }

    /**
     * Holds the working health and absorption maps along with the per-part damage planned so far.
     * One instance carries every step of a single preview, which is how later steps see earlier
     * losses.
     */
    private static final class DamageSimulation {
        private final EnumMap<BodyPart, Float> health;
        private final EnumMap<BodyPart, Float> absorption;
        private final EnumMap<BodyPart, Float> plannedHealthDamage = new EnumMap<>(BodyPart.class);
        private final EnumMap<BodyPart, Float> plannedAbsorbedDamage = new EnumMap<>(BodyPart.class);

        private DamageSimulation(EnumMap<BodyPart, Float> health, EnumMap<BodyPart, Float> absorption) {
            this.health = health;
            this.absorption = absorption;
        }

        private static DamageSimulation from(PlayerBodyHealthState state) {
            return new DamageSimulation(state.copyHealthValues(), state.copyAbsorptionValues());
        }

        private BodyHealthDamagePlan toPlan() {
            return BodyHealthDamagePlan.of(plannedHealthDamage, plannedAbsorbedDamage);
        }
    }
}
