/*
 * Links concrete adaptation keys to parent phenomenon keys inside one adaptation CompoundTag. A
 * phenomenon counts as started when its value is above 0 and as complete at 1000 or more. An
 * observed concrete key can be redirected to a started but incomplete parent, so progress builds
 * up on that parent until it completes. startReadyPhenomena starts a parent once its concrete
 * children together reach 1000, and applyPhenomenonStageProgressToConcrete passes parent stage
 * advances back down to technique children. Parents come from MahoragaDirectDamageAdaptation for
 * keys that MahoragaAdaptation.isDirectDamageKey accepts, and from the phenomenon catalog for all
 * other keys.
 */
package com.miravio.jja.feature.jja.technique.family.mahoraga;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

/**
 * Owns parent-child adaptation progress cohesion only.
 */
final class MahoragaAdaptationHierarchy {

    /**
     * Sum of clamped child values a parent needs before it is started; the per-key completion
     * checks in this class use the same 1000 as a literal, so changing one leaves the other
     * unchanged.
     */
    private static final double PHENOMENON_START_THRESHOLD = 1000.0;

    private MahoragaAdaptationHierarchy() {
    }

    /**
     * Redirects an observed concrete key to a parent phenomenon that is started but not yet complete.
     */
    static String redirectProgressKey(
            final CompoundTag tag,
            final String observedKey
    ) {
        // A null tag, a null or empty key, and keys that are already phenomena pass through
        // unchanged; a null key becomes "", so callers never get null.
        if (tag == null
                || observedKey == null
                || observedKey.isEmpty()
                || MahoragaPhenomenonCatalog.isPhenomenonKey(observedKey)) {
            return observedKey == null ? "" : observedKey;
        }

        // Parents are tried in lookup order and the first open one wins: e.g. a parent at 0 (not
        // started) or at 1000 (complete) is skipped, and one at 450 receives the progress.
        for (final String parentKey : parentsForConcreteKey(tag, observedKey)) {
            if (isStartedIncomplete(tag, parentKey)) {
                return parentKey;
            }
        }
        // With no open parent, progress stays on the concrete key itself.
        return observedKey;
    }

    /**
     * Starts every phenomenon whose concrete children have accumulated at least 1000.
     *
     * @return keys that were started during this synchronization pass
     */
    static List<String> startReadyPhenomena(
            final CompoundTag tag,
            final List<String> storedKeys
    ) {
        if (tag == null || storedKeys == null || storedKeys.isEmpty()) {
            return List.of();
        }

        // LinkedHashSet keeps catalog order in the returned list and drops a key the catalog lists
        // twice.
        final Set<String> started = new LinkedHashSet<>();
        for (final String parentKey : MahoragaPhenomenonCatalog.phenomenonKeys()) {
            // Parents that are already started are skipped, so a later pass never resets their
            // progress to 1.
            if (isStarted(tag, parentKey)) {
                continue;
            }

            // Example: children at 400, 500 and 1500 count as 400+500+1000 = 1900, so the parent
            // starts; 400 and 500 alone give 900, which stays below the threshold.
            final double concreteSum = concreteProgressSum(
                    tag,
                    storedKeys,
                    parentKey
            );
            if (concreteSum < PHENOMENON_START_THRESHOLD) {
                continue;
            }

            // The parent is registered and given a damage-pool entry before 1.0 is written under
            // it through m_128347_, and that positive value is what isStarted tests on later
            // passes.
            MahoragaAdaptation.registerAdaptationKey(tag, parentKey);
            MahoragaAdaptation.initializeDamagePoolEntry(tag, parentKey);
            tag.m_128347_(parentKey, 1.0);
            started.add(parentKey);
        }
        return new ArrayList<>(started);
    }

    /**
     * Each stage advance grants matching technique children 100 progress; unstarted children are activated at 1.
     */
    static List<ChildProgressUpdate> applyPhenomenonStageProgressToConcrete(
            final CompoundTag tag,
            final List<String> storedKeys,
            final String parentKey,
            final int stageAdvances
    ) {
        if (tag == null
                || storedKeys == null
                || storedKeys.isEmpty()
                || !MahoragaPhenomenonCatalog.isPhenomenonKey(parentKey)
                || stageAdvances <= 0) {
            return List.of();
        }

        // Example: 3 advances give a delta of 300, which takes a child from 250 to 550, or from
        // 850 to the 1000 cap.
        final double progressDelta = stageAdvances * 100.0;

        final List<ChildProgressUpdate> changedKeys = new ArrayList<>();

        for (final String key : storedKeys) {
            // Only technique keys that may belong to this parent and are still below 1000 are
            // changed.
            if (!MahoragaAdaptation.isTechniqueAdaptationKey(key)
                    || !MahoragaPhenomenonCatalog.canBelongToParent(
                            tag,
                            key,
                            parentKey
                    )
                    || tag.m_128459_(key) >= 1000.0) {
                continue;
            }

            final double oldProgress = tag.m_128459_(key);
            // A child at 0 or below is only activated to 1, however many stages advanced; it does
            // not get the full delta.
            final double updatedProgress = oldProgress <= 0.0
                    ? 1.0
                    : Math.min(1000.0, oldProgress + progressDelta);
            // Skips any key whose value did not rise, so the returned list holds only real
            // increases with their before and after values.
            if (updatedProgress <= oldProgress) {
                continue;
            }
            tag.m_128347_(key, updatedProgress);
            changedKeys.add(new ChildProgressUpdate(key, oldProgress, updatedProgress));
        }
        return changedKeys;
    }

    /**
     * True when at least one parent of the observed key has reached 1000.
     */
    static boolean hasCompletedParent(final CompoundTag tag, final String observedKey) {
        return !completedParents(tag, observedKey).isEmpty();
    }

    /**
     * Returns every parent of the key whose value is 1000 or more, in lookup order; unlike
     * redirectProgressKey, it also passes phenomenon keys to the parent lookup.
     */
    static List<String> completedParents(
            final CompoundTag tag,
            final String observedKey
    ) {
        if (tag == null || observedKey == null || observedKey.isEmpty()) {
            return List.of();
        }

        final List<String> completed = new ArrayList<>();
        for (final String parentKey : parentsForConcreteKey(tag, observedKey)) {
            if (MahoragaPhenomenonCatalog.isPhenomenonKey(parentKey)
                    && tag.m_128459_(parentKey) >= 1000.0) {
                completed.add(parentKey);
            }
        }
        return completed;
    }

    /**
     * Only phenomenon keys can count as started, and only while their value is above 0.
     */
    static boolean isStarted(final CompoundTag tag, final String key) {
        return tag != null
                && MahoragaPhenomenonCatalog.isPhenomenonKey(key)
                && tag.m_128459_(key) > 0.0;
    }

    private static boolean isStartedIncomplete(final CompoundTag tag, final String key) {
        return isStarted(tag, key)
                && tag.m_128459_(key) < 1000.0;
    }

    /**
     * Each matching concrete child adds its value clamped to 0..1000, so negative values add
     * nothing and a single child contributes at most the full threshold.
     */
    private static double concreteProgressSum(
            final CompoundTag tag,
            final List<String> storedKeys,
            final String parentKey
    ) {
        double sum = 0.0;
        for (final String key : storedKeys) {
            if (!MahoragaAdaptation.isConcreteAdaptationKey(key)
                    || !MahoragaPhenomenonCatalog.canBelongToParent(
                            tag,
                            key,
                            parentKey
                    )) {
                continue;
            }
            sum += Math.min(
                    Math.max(tag.m_128459_(key), 0.0),
                    1000.0
            );
        }
        return sum;
    }

    /**
     * The catalog lookup gets 0.0 as its third argument.
     */
    private static List<String> parentsForConcreteKey(
            final CompoundTag tag,
            final String key
    ) {
        return MahoragaAdaptation.isDirectDamageKey(key)
                ? MahoragaDirectDamageAdaptation.completionPhenomenonParents(key)
                : MahoragaPhenomenonCatalog.parentsForCompletion(tag, key, 0.0);
    }

    /**
     * One child change made by applyPhenomenonStageProgressToConcrete, holding the value before
     * and after.
     */
    record ChildProgressUpdate(String key, double oldProgress, double updatedProgress) {
    }
}
