/*
 * Links concrete adaptation keys to phenomenon parent keys. Both kinds are stored as doubles in
 * one CompoundTag. A phenomenon counts as started above 0 and as complete at 1000. The capped
 * progress of matching concrete children starts a phenomenon, new progress is redirected to a
 * started but incomplete parent, and stage advances on a parent are pushed down to its technique
 * children in steps of 100.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

final class MahoragaAdaptationHierarchy {
    /**
     * Serves as the start threshold, the completion value of a phenomenon, and the cap on each
     * child's share of the start sum.
     */
    private static final double PHENOMENON_START_THRESHOLD = 1000.0D;

    private MahoragaAdaptationHierarchy() {
    }

    /**
     * Returns the first parent that is started but below 1000, so that progress feeds that parent.
     * Phenomenon keys, a null tag and empty keys come back unchanged, and a null key becomes "".
     */
    static String redirectProgressKey(CompoundTag tag, String key) {
        if (tag == null || key == null || key.isEmpty() || MahoragaPhenomenonCatalog.isPhenomenonKey(key)) {
            return key == null ? "" : key;
        }

        for (String parent : parentsForConcreteKey(tag, key)) {
            if (!isStartedIncomplete(tag, parent)) {
                continue;
            }

            return parent;
        }

        return key;
    }

    static List<String> startReadyPhenomena(CompoundTag tag, List<String> observedKeys) {
        if (tag == null || observedKeys == null || observedKeys.isEmpty()) {
            return List.of();
        }

        Set<String> started = new LinkedHashSet<>();
        for (String phenomenon : MahoragaPhenomenonCatalog.phenomenonKeys()) {
            // Starts a phenomenon only if it is not yet started and its capped child sum is at
            // least 1000. For example, children at 600 and 700 sum to 1300, so the phenomenon
            // starts.
            if (!isStarted(tag, phenomenon) && !(concreteProgressSum(tag, observedKeys, phenomenon) < PHENOMENON_START_THRESHOLD)) {
                MahoragaAdaptationState.registerKey(tag, phenomenon);
                MahoragaAdaptationObservation.initializeDamagePoolEntry(tag, phenomenon);
                // Setting 1.0 after registering the key and its pool entry makes isStarted true
                // from now on, so the phenomenon is not started twice.
                tag.m_128347_(phenomenon, 1.0D);
                started.add(phenomenon);
            }
        }

        // The LinkedHashSet keeps catalog order and drops duplicates.
        return new ArrayList<>(started);
    }

    static List<ChildProgressUpdate> applyPhenomenonStageProgressToConcrete(
            CompoundTag tag,
            List<String> observedKeys,
            String phenomenonKey,
            int stageAdvances
    ) {
        if (tag == null
                || observedKeys == null
                || observedKeys.isEmpty()
                || !MahoragaPhenomenonCatalog.isPhenomenonKey(phenomenonKey)
                || stageAdvances <= 0) {
            return List.of();
        }

        // Each stage advance is worth 100 progress, so 3 advances add 300.
        double increment = stageAdvances * 100.0D;
        List<ChildProgressUpdate> updates = new java.util.ArrayList<>();
        for (String childKey : observedKeys) {
            // Only technique children that can belong to this parent and are still below 1000 are
            // raised.
            if (!MahoragaAdaptationState.isTechniqueKey(childKey)
                    || !MahoragaPhenomenonCatalog.canBelongToParent(tag, childKey, phenomenonKey)
                    || tag.m_128459_(childKey) >= PHENOMENON_START_THRESHOLD) {
                continue;
            }

            double oldValue = tag.m_128459_(childKey);
            // A child at 0 or below is only seeded to 1.0, whatever the increment. Other children
            // rise up to the cap: 950 plus 200 gives 1000.
            double newValue = oldValue <= 0.0D
                    ? 1.0D
                    : Math.min(PHENOMENON_START_THRESHOLD, oldValue + increment);
            // Skipping values that did not change keeps the returned list limited to real changes.
            if (newValue <= oldValue) {
                continue;
            }

            tag.m_128347_(childKey, newValue);
            updates.add(new ChildProgressUpdate(childKey, oldValue, newValue));
        }

        return updates;
    }

    static boolean hasCompletedParent(CompoundTag tag, String key) {
        return !completedParents(tag, key).isEmpty();
    }

    static boolean hasGuardReadyParent(CompoundTag tag, String key) {
        if (tag == null || key == null || key.isEmpty()) {
            return false;
        }

        for (String parent : parentsForConcreteKey(tag, key)) {
            if (MahoragaPhenomenonCatalog.isPhenomenonKey(parent) && MahoragaAdaptationState.isGuardReady(tag, parent)) {
                return true;
            }
        }

        return false;
    }

    static List<String> completedParents(CompoundTag tag, String key) {
        if (tag == null || key == null || key.isEmpty()) {
            return List.of();
        }

        List<String> completed = new java.util.ArrayList<>();
        for (String parent : parentsForConcreteKey(tag, key)) {
            // A parent counts as completed once its value reaches 1000, the same value that ends
            // isStartedIncomplete.
            if (MahoragaPhenomenonCatalog.isPhenomenonKey(parent) && tag.m_128459_(parent) >= PHENOMENON_START_THRESHOLD) {
                completed.add(parent);
            }
        }

        return completed;
    }

    static boolean isStarted(CompoundTag tag, String key) {
        return tag != null && MahoragaPhenomenonCatalog.isPhenomenonKey(key) && tag.m_128459_(key) > 0.0D;
    }

    private static boolean isStartedIncomplete(CompoundTag tag, String key) {
        return isStarted(tag, key) && tag.m_128459_(key) < PHENOMENON_START_THRESHOLD;
    }

    private static double concreteProgressSum(CompoundTag tag, List<String> observedKeys, String phenomenonKey) {
        double sum = 0.0D;
        for (String childKey : observedKeys) {
            if (MahoragaAdaptationState.isConcreteKey(childKey)
                    && MahoragaPhenomenonCatalog.canBelongToParent(tag, childKey, phenomenonKey)) {
                sum += Math.min(Math.max(tag.m_128459_(childKey), 0.0D), PHENOMENON_START_THRESHOLD);
            }
        }

        return sum;
    }

    /**
     * Direct-damage keys use their own parent list. All other keys ask the catalog, passing 0.0.
     */
    private static List<String> parentsForConcreteKey(CompoundTag tag, String key) {
        return MahoragaDirectDamageAdaptation.isKey(key)
                ? MahoragaDirectDamageAdaptation.completionPhenomenonParents(key)
                : MahoragaPhenomenonCatalog.parentsForCompletion(tag, key, 0.0D);
    }

    /**
     * Holds one child's progress before and after a push-down, for callers to report.
     */
    record ChildProgressUpdate(String key, double oldProgress, double updatedProgress) {
    }
}
