/*
 * Per-character hooks for saving techniques into slots and activating them later. Each default
 * leaves its input alone: ids and names come back unchanged, saving and activation are allowed, no
 * fallback context is offered, and the selected technique is read from the context.
 * TechniqueRegistrationRules runs every rule in order for each hook, so an implementation
 * overrides only the hooks it changes.
 */
package com.miravio.jja.jujutsu.ct.slots;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

interface TechniqueRegistrationRule {
    default int resolveRegistrationContextId(@Nullable Entity source, int baseCt) {
        return baseCt;
    }

    default String normalizeStoredName(@Nullable Entity source, int baseCt, int selectedTechnique, String registeredTechniqueName) {
        return registeredTechniqueName;
    }

    default boolean canSave(@Nullable Entity source, int baseCt, int selectedTechnique, String registeredTechniqueName) {
        return true;
    }

    @Nullable
    default RegisteredTechniqueStateRepository.TechniqueSelectionContext resolveFallbackContext(
            @Nullable Entity source,
            int slot,
            int baseCt,
            int resolvedCt
    ) {
        return null;
    }

    /**
     * selectionContext must be non-null, because the default reads from it directly.
     */
    default int resolveSelectedTechnique(
            @Nullable Entity source,
            int resolvedCt,
            RegisteredTechniqueStateRepository.TechniqueSelectionContext selectionContext
    ) {
        return selectionContext.selectedTechnique();
    }

    default boolean canActivate(
            @Nullable Entity source,
            int resolvedCt,
            int selectedTechnique,
            String registeredTechniqueName
    ) {
        return true;
    }

    default String normalizeActivationName(
            @Nullable Entity source,
            int resolvedCt,
            int selectedTechnique,
            String registeredTechniqueName
    ) {
        return registeredTechniqueName;
    }

    default String resolveRuntimeName(
            @Nullable Entity source,
            int resolvedCt,
            int selectedTechnique,
            String registeredTechniqueName
    ) {
        return registeredTechniqueName;
    }
}
