/*
 * Forwards Rozetsu name and selection lookups to RozetsuSnatchSelection, passing arguments and
 * results through unchanged. RozetsuRegistrationRule does its Rozetsu work only through these
 * methods.
 */
package com.miravio.jja.jujutsu.ct.slots;

import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSnatchSelection;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

final class TechniqueRegistrationFeatureAccess {
    private TechniqueRegistrationFeatureAccess() {
    }

    static String normalizeRozetsuName(@Nullable Entity source, int selectedTechnique, String registeredTechniqueName) {
        return RozetsuSnatchSelection.normalizeRegisteredCanonicalName(source, selectedTechnique, registeredTechniqueName);
    }

    static boolean isRozetsuSnatchedName(String registeredTechniqueName) {
        return RozetsuSnatchSelection.isSnatchedCanonicalName(registeredTechniqueName);
    }

    /**
     * Callers in TechniqueRegistrationRules treat a negative result as no resolvable selection.
     */
    static int resolveRozetsuSelect(@Nullable Entity source, String registeredTechniqueName) {
        return RozetsuSnatchSelection.resolveSelectForCanonical(source, registeredTechniqueName);
    }
}
