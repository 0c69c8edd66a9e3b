/*
 * Computes how fast adaptation progress moves and turns progress changes into stage messages, on a
 * scale of 0 to 1000 cut into ten stages of 100. progressStep multiplies a base step by a
 * multiplier that grows with exposure. When a key completes, advanceCompletedHierarchy gathers the
 * completed keys, starts the phenomenon parents they feed and then records the completions.
 * promoteNextActive picks the next key to work on. All state lives in the adaptation tag passed
 * in, which the state, observation and catalog classes also read and write.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

final class MahoragaAdaptationProgress {
    /**
     * Caps speedMultiplier, so heavy exposure can never make a key move faster than twelve times
     * its base step.
     */
    private static final double MAX_EXPOSURE_MULTIPLIER = 12.0;

    private MahoragaAdaptationProgress() {
    }

    /**
     * The base step is 10 for ordinary keys and 2 for slow skill keys or for any key containing
     * "domain". Example: a key with no exposure gets 10 × 1.0 = 10, and a "domain" key with 4
     * exposures gets 2 × 2.12 ≈ 4.25.
     */
    static double progressStep(CompoundTag adaptationTag, String progressKey) {
        double baseStep = !MahoragaAdaptationProgress.isSlowAdaptation(progressKey) && !progressKey.contains("domain") ? 10.0 : 2.0;
        return baseStep * MahoragaAdaptationProgress.speedMultiplier(adaptationTag, progressKey);
    }

    /**
     * Counts the 100-wide stage boundaries passed between two progress values, with both values
     * clamped to 0..1000. Example: going from 150 to 320 moves from stage 1 to stage 3, so the
     * count is 2; a drop in progress gives 0, never a negative count.
     */
    static int crossedStageBoundaryCount(double previousProgress, double currentProgress) {
        int previousStage = MahoragaAdaptationProgress.stageBoundaryIndex(previousProgress);
        int currentStage = MahoragaAdaptationProgress.stageBoundaryIndex(currentProgress);
        return Math.max(currentStage - previousStage, 0);
    }

    /**
     * Chooses at most one message per child update, in the priority order start, completion, stage
     * progress. A jump from 0 straight to 1000 therefore reports only the start. Null arguments do
     * nothing.
     */
    static void addSynchronizedChildMessage(MahoragaStageMessages messages, MahoragaAdaptationHierarchy.ChildProgressUpdate update) {
        if (messages == null || update == null) {
            return;
        }
        if (update.oldProgress() <= 0.0 && update.updatedProgress() > 0.0) {
            messages.addStart(update.key());
        } else if (update.updatedProgress() >= 1000.0 && update.oldProgress() < 1000.0) {
            messages.addCompletion(update.key());
        } else if (MahoragaAdaptationProgress.crossedStageBoundaryCount(update.oldProgress(), update.updatedProgress()) > 0) {
            messages.addProgress(update.key());
        }
    }

    /**
     * Returns the messages for newly started parents; the phenomenon parents are started before
     * the completed keys are recorded.
     */
    static MahoragaStageMessages advanceCompletedHierarchy(Entity entity, CompoundTag adaptationTag, String completedPrimaryKey, List<String> additionalCompletedKeys) {
        MahoragaStageMessages messages = new MahoragaStageMessages();
        List<String> completedKeys = MahoragaAdaptationProgress.completedKeysForPropagation(adaptationTag, completedPrimaryKey, additionalCompletedKeys);
        messages.add(MahoragaAdaptationProgress.advanceCompletedPhenomenonParents(adaptationTag, completedKeys));
        MahoragaEntityAdaptation.recordCompletedAdaptations(adaptationTag, completedKeys);
        return messages;
    }

    /**
     * Sets the active key to the key MahoragaAdaptationState selects, or clears the active key
     * when nothing can be selected. A chosen key with no progress is seeded at 1.0 and reported as
     * started, so a key already under way is promoted without a message.
     */
    static void promoteNextActive(Entity entity, CompoundTag adaptationTag, MahoragaStageMessages messages) {
        String nextKey = MahoragaAdaptationState.selectNextActiveKey(entity, adaptationTag);
        if (nextKey.isEmpty()) {
            adaptationTag.m_128473_("jja_adapt_active");
            return;
        }
        adaptationTag.m_128359_("jja_adapt_active", nextKey);
        if (adaptationTag.m_128459_(nextKey) <= 0.0) {
            adaptationTag.m_128347_(nextKey, 1.0);
            messages.addStart(nextKey);
        }
    }

    /**
     * The multiplier grows with both the square root and the logarithm of the exposure count.
     * Example: 4 exposures give 1 + 2 × 0.2 + ln 5 × 0.45 ≈ 2.12; zero or negative exposure gives
     * exactly 1.
     */
    static double speedMultiplier(CompoundTag adaptationTag, String key) {
        double exposures = MahoragaAdaptationObservation.getExposure(adaptationTag, key);
        if (exposures <= 0.0) {
            return 1.0;
        }
        double multiplier = 1.0 + Math.sqrt(exposures) * 0.2 + Math.log1p(exposures) * 0.45;
        return Math.min(multiplier, MAX_EXPOSURE_MULTIPLIER);
    }

    /**
     * Gives a stage index from 0 to 10: 250 maps to 2, 1000 maps to 10 and any negative value maps
     * to 0.
     */
    private static int stageBoundaryIndex(double progress) {
        double clampedProgress = Math.min(Math.max(progress, 0.0), 1000.0);
        return (int)Math.floor(clampedProgress / 100.0);
    }

    /**
     * Only keys written as "skill" followed by a number from 205 to 220 count as slow; any other
     * suffix, including one that fails to parse, does not.
     */
    private static boolean isSlowAdaptation(String key) {
        if (!key.startsWith("skill")) {
            return false;
        }
        try {
            int id = Integer.parseInt(key.substring("skill".length()));
            return id >= 205 && id <= 220;
        }
        catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Each parent is started once, because completionPhenomenonParents returns a set with
     * duplicates removed.
     */
    private static MahoragaStageMessages advanceCompletedPhenomenonParents(CompoundTag adaptationTag, List<String> childKeys) {
        MahoragaStageMessages messages = new MahoragaStageMessages();
        for (String parentKey : MahoragaAdaptationProgress.completionPhenomenonParents(adaptationTag, childKeys)) {
            messages.add(MahoragaAdaptationProgress.startPhenomenonAdaptation(adaptationTag, parentKey));
        }
        return messages;
    }

    /**
     * Keys that are not phenomena produce no messages. A phenomenon key is registered and given a
     * damage-pool entry. It is seeded to 1.0 with a start message only when it has no progress
     * yet, so repeated calls do not announce it again.
     */
    private static MahoragaStageMessages startPhenomenonAdaptation(CompoundTag adaptationTag, String phenomenonKey) {
        MahoragaStageMessages messages = new MahoragaStageMessages();
        if (!MahoragaPhenomenonCatalog.isPhenomenonKey(phenomenonKey)) {
            return messages;
        }
        MahoragaAdaptationState.registerKey(adaptationTag, phenomenonKey);
        MahoragaAdaptationObservation.initializeDamagePoolEntry(adaptationTag, phenomenonKey);
        if (adaptationTag.m_128459_(phenomenonKey) <= 0.0) {
            adaptationTag.m_128347_(phenomenonKey, 1.0);
            messages.addStart(phenomenonKey);
        }
        return messages;
    }

    /**
     * Builds an ordered list of completed keys with duplicates removed. The primary key comes
     * first when it has reached 1000. If the primary key is a phenomenon, every stored concrete
     * key at 1000 that can belong to it follows. Then come the additional keys that isComplete
     * accepts, meaning at 1000 and stored. A null or incomplete primary key still lets the
     * additional keys through.
     */
    private static List<String> completedKeysForPropagation(CompoundTag adaptationTag, String completedPrimaryKey, List<String> additionalCompletedKeys) {
        LinkedHashSet<String> completedKeys = new LinkedHashSet<>();
        if (completedPrimaryKey != null && !completedPrimaryKey.isEmpty() && adaptationTag.m_128459_(completedPrimaryKey) >= 1000.0) {
            completedKeys.add(completedPrimaryKey);
            if (MahoragaPhenomenonCatalog.isPhenomenonKey(completedPrimaryKey)) {
                for (String storedKey : MahoragaAdaptationState.storedKeys(adaptationTag)) {
                    if (!MahoragaAdaptationState.isConcreteKey(storedKey) || !(adaptationTag.m_128459_(storedKey) >= 1000.0) || !MahoragaPhenomenonCatalog.canBelongToParent(adaptationTag, storedKey, completedPrimaryKey)) continue;
                    completedKeys.add(storedKey);
                }
            }
        }
        if (additionalCompletedKeys != null) {
            for (String completedKey : additionalCompletedKeys) {
                if (!MahoragaAdaptationState.isComplete(adaptationTag, completedKey)) continue;
                completedKeys.add(completedKey);
            }
        }
        return new ArrayList<String>(completedKeys);
    }

    /**
     * Explosion damage is read once from the damage pool and handed to the parent lookup of each
     * technique key; it is 0 when the tag is null or the pool entry is not of the checked type.
     * Direct-damage keys use their own parent mapping, and any other child key adds nothing.
     */
    private static Set<String> completionPhenomenonParents(CompoundTag adaptationTag, List<String> childKeys) {
        LinkedHashSet<String> parentKeys = new LinkedHashSet<>();
        double explosionDamage = 0.0;
        if (adaptationTag != null && adaptationTag.m_128425_(MahoragaAdaptationState.DAMAGE_POOL_KEY, 10)) {
            explosionDamage = adaptationTag.m_128469_(MahoragaAdaptationState.DAMAGE_POOL_KEY).m_128459_("minecraft:is_explosion");
        }
        for (String childKey : childKeys) {
            if (MahoragaAdaptationState.isTechniqueKey(childKey)) {
                parentKeys.addAll(MahoragaPhenomenonCatalog.parentsForCompletion(adaptationTag, childKey, explosionDamage));
                continue;
            }
            if (!MahoragaDirectDamageAdaptation.isKey(childKey)) continue;
            parentKeys.addAll(MahoragaDirectDamageAdaptation.completionPhenomenonParents(childKey));
        }
        return parentKeys;
    }
}
