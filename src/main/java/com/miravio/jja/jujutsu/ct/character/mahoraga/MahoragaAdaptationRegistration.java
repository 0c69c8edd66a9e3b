/*
 * Handles each hit or technique observation against the wheel helmet and decides what progress
 * value to report for the observed key. The key, and any key its progress is redirected to, are
 * registered with pool entries and observation records. The hit then either becomes the active
 * adaptation or is held back because another key is active.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class MahoragaAdaptationRegistration {
    private MahoragaAdaptationRegistration() {
    }

    /**
     * Returns currentProgress unchanged for a null entity, a null or empty key, or an entity
     * waiting for revival. While technique disruption pauses the wheel, progress is suppressed
     * instead.
     */
    public static double resolveProgress(Entity entity, String key, double currentProgress, Entity sourceEntity, boolean postHitCallback) {
        if (entity == null || key == null || key.isEmpty() || MahoragaRevivalState.isWaiting(entity)) {
            return currentProgress;
        }
        if (MahoragaWheelEquipment.pausesForTechniqueDisruption(entity)) {
            return MahoragaAdaptationRegistration.suppressProgress(entity, key);
        }
        return MahoragaWheelEquipment.edit(entity, helmet -> {
            // Phenomenon keys are not registered through this path and keep the caller's value.
            if (MahoragaPhenomenonCatalog.isPhenomenonKey(key)) {
                return currentProgress;
            }
            // Reset first, so that every early return below leaves no start message pending.
            MahoragaDamageObservation.setStartMessageKey(entity, "");
            CompoundTag adaptationTag = helmet.m_41784_();
            MahoragaDamageObservation.registerEntityCandidate(entity, adaptationTag, sourceEntity);
            MahoragaTechniqueObservation.recordName(adaptationTag, key, sourceEntity);
            MahoragaAdaptationState.registerKey(adaptationTag, key);
            MahoragaAdaptationObservation.initializeDamagePoolEntry(adaptationTag, key);
            MahoragaAdaptationObservation.recordObservedPhenomenonParents(adaptationTag, key, sourceEntity);
            // A key whose parent adaptation is already complete is completed at once at 1000.
            if (MahoragaAdaptationHierarchy.hasCompletedParent(adaptationTag, key)) {
                adaptationTag.m_128347_(key, 1000.0);
                return 1000.0;
            }
            // Progress may build up on a different key, and that key needs its own slot and pool
            // entry.
            String progressKey = MahoragaAdaptationHierarchy.redirectProgressKey(adaptationTag, key);
            if (!progressKey.equals(key)) {
                MahoragaAdaptationState.registerKey(adaptationTag, progressKey);
                MahoragaAdaptationObservation.initializeDamagePoolEntry(adaptationTag, progressKey);
            }
            if (postHitCallback) {
                MahoragaDamageObservation.queuePendingDamage(entity, sourceEntity, key, progressKey);
            }
            String activeKey = MahoragaAdaptationState.activeKey(adaptationTag);
            // Another key is already being adapted, so this hit reports no progress.
            if (!activeKey.isEmpty() && !activeKey.equals(progressKey)) {
                return 0.0;
            }
            adaptationTag.m_128359_("jja_adapt_active", progressKey);
            boolean started = adaptationTag.m_128459_(progressKey) <= 0.0;
            if (started) {
                adaptationTag.m_128347_(progressKey, 1.0);
            }
            MahoragaDamageObservation.setStartMessageKey(entity, started ? progressKey : "");
            // An unredirected key reports at least 1.0. A redirected key reports the original
            // key's own stored value, never below 0.
            if (progressKey.equals(key)) {
                return Math.max(currentProgress, 1.0);
            }
            return Math.max(adaptationTag.m_128459_(key), 0.0);
        }, currentProgress);
    }

    private static double suppressProgress(Entity entity, String key) {
        MahoragaDamageObservation.clearWaitingTransientState(entity);
        return MahoragaWheelEquipment.edit(entity, helmet -> {
            CompoundTag adaptationTag = helmet.m_41784_();
            double currentProgress = adaptationTag.m_128459_(key);
            if (currentProgress <= 0.0) {
                MahoragaAdaptationState.removeKey(adaptationTag, key);
                return 0.0;
            }
            return currentProgress;
        }, 0.0);
    }
}
