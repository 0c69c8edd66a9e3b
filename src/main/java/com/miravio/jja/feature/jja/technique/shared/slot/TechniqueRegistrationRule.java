/*
 * Defines per-family hooks that the slot registration pipeline calls in turn to adjust a context
 * id, the stored and activation names and the selected technique, and to veto saving or
 * activation. Every hook has a pass-through default (return the input, allow, or null), so an
 * implementation overrides only the steps it cares about.
 */
package com.miravio.jja.feature.jja.technique.shared.slot;

import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

interface TechniqueRegistrationRule {
    default int resolveRegistrationContextId(@Nullable Entity user, int baseCtId) {
        return baseCtId;
    }

    default String normalizeStoredName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
        return name;
    }

    default boolean canSave(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
        return true;
    }

    /**
     * Null means this rule offers no substitute context, and the caller then asks the next rule.
     */
    @Nullable
    default JjaPlayerStateApi.SkillSelectionContext resolveFallbackContext(@Nullable Entity user, int slot,
                                                                           int baseCtId, int resolvedCtId) {
        return null;
    }

    /**
     * Reads the selection from the given context; the caller chains this hook, so the context
     * already carries the choices of earlier rules.
     */
    default int resolveSelectedTechnique(@Nullable Entity user, int baseCtId, JjaPlayerStateApi.SkillSelectionContext context) {
        return context.selectedTechnique();
    }

    default boolean canActivate(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
        return true;
    }

    default String normalizeActivationName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
        return name;
    }

    default String resolveRuntimeName(@Nullable Entity user, int baseCtId, int selectedTechnique, String name) {
        return name;
    }
}
