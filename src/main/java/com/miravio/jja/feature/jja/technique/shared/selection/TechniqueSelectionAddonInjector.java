/*
 * Fills technique selection slots that are otherwise empty with addon candidates. Lookups try
 * Okkotsu's copied techniques first, then the addon catalog, then Rozetsu's snatched techniques,
 * and the first non-empty result is used. A found candidate is then dropped if skill management
 * hides it, unless the probe context says to ignore hidden candidates. The other two methods
 * repeat parts of this lookup so that callers can check whether a given name is the current addon
 * candidate and whether it should be skipped.
 */
package com.miravio.jja.feature.jja.technique.shared.selection;

import com.miravio.jja.feature.jja.technique.family.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.feature.jja.technique.family.rozetsu.RozetsuSnatchService;
import com.miravio.jja.feature.jja.technique.shared.registration.JjaSkillManagementService;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class TechniqueSelectionAddonInjector {
    /**
     * Marker for an empty slot; both the current name and the compared value must equal it before
     * any addon lookup is made.
     */
    private static final String EMPTY_NAME = "-----";

    private TechniqueSelectionAddonInjector() {
    }

    public static TechniqueSelectionCandidate resolveEmptySlotCandidate(@Nullable Entity entity,
                                                                        String currentName,
                                                                        Object comparedValue,
                                                                        double curseTechniqueId,
                                                                        double selectTechniqueId) {
        // A comparedValue that is not a String never equals the marker, so the method returns an
        // empty candidate.
        if (!EMPTY_NAME.equals(currentName) || !EMPTY_NAME.equals(comparedValue)) {
            return TechniqueSelectionCandidate.none(selectTechniqueId);
        }

        // Ids arrive as doubles and are rounded to the nearest int before each lookup, for example
        // 15.6 becomes 16.
        TechniqueSelectionCandidate candidate = OkkotsuRegisteredCopiedTechniqueService.resolveSelectionCandidate(
                entity,
                (int) Math.round(curseTechniqueId),
                (int) Math.round(selectTechniqueId));
        if (candidate.isEmpty()) {
            candidate = JjaAddonTechniqueSelectionCatalog.resolveCandidate(entity,
                    (int) Math.round(curseTechniqueId),
                    (int) Math.round(selectTechniqueId));
        }
        if (candidate.isEmpty()) {
            candidate = RozetsuSnatchService.resolveCandidate(entity,
                    (int) Math.round(curseTechniqueId),
                    (int) Math.round(selectTechniqueId));
            // Returns at once when all three sources are empty, so the hidden check only runs on a
            // real candidate.
            if (candidate.isEmpty()) {
                return candidate;
            }
        }

        // The hidden check is keyed by the rounded curse id and the candidate's name key.
        if (!JjaSkillManagementProbeContext.isIgnoringHiddenProbe()
                && JjaSkillManagementService.isHiddenCandidate(entity,
                (int) Math.round(curseTechniqueId),
                candidate.name())) {
            return TechniqueSelectionCandidate.none(selectTechniqueId);
        }
        return candidate;
    }

    /**
     * Consults only the copied techniques and the catalog, not the snatch source or the hidden
     * filter, and is true only when a non-empty candidate's name equals canonicalName exactly.
     */
    public static boolean isCurrentAddonCandidate(@Nullable Entity entity,
                                                  int curseTechniqueId,
                                                  int selectTechniqueId,
                                                  String canonicalName) {
        TechniqueSelectionCandidate candidate = OkkotsuRegisteredCopiedTechniqueService.resolveSelectionCandidate(
                entity,
                curseTechniqueId,
                selectTechniqueId);
        if (candidate.isEmpty()) {
            candidate = JjaAddonTechniqueSelectionCatalog.resolveCandidate(entity, curseTechniqueId, selectTechniqueId);
        }
        return !candidate.isEmpty() && candidate.name().equals(canonicalName);
    }

    public static boolean shouldSkipAddonCandidate(@Nullable Entity entity,
                                                   int curseTechniqueId,
                                                   String canonicalName,
                                                   boolean ignoreHidden) {
        // When ignoreHidden is true this never skips; otherwise the skill management hidden check
        // decides.
        return !ignoreHidden && JjaSkillManagementService.isHiddenCandidate(entity, curseTechniqueId, canonicalName);
    }
}
