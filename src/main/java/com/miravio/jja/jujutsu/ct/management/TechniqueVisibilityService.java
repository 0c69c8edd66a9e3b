/*
 * Decides whether a technique is hidden for an entity, and lets a server player flip the hidden
 * flag on a group of technique names. Both paths first map the curse technique id through
 * MahitoInstantSpiritBodyService.resolveRegistrationContextId, so flags are read and written under
 * that context id rather than the raw one. A technique counts as hidden when it was hidden by hand
 * or when its name is registered to a slot. Toggling touches only the manual flag.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.jujutsu.ct.jjc.character.mahito.MahitoInstantSpiritBodyService;
import com.miravio.jja.jujutsu.ct.slots.RegisteredTechniqueStateRepository;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.player.state.PlayerStates;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class TechniqueVisibilityService {
    private TechniqueVisibilityService() {}

    /**
     * Returns false (not hidden) for invalid input, when the player state has use_mainSkill set,
     * or when no management state is available for the entity.
     */
    public static boolean isHiddenCandidate(Entity entity, int curseTechniqueId, String canonicalName) {
        if (entity == null || curseTechniqueId == 0 || canonicalName == null || canonicalName.isEmpty()) {
            return false;
        }

        JjcPlayerState playerVars = JjcPlayerStates.find(entity);
        if (playerVars != null && playerVars.use_mainSkill) {
            return false;
        }
        if (!TechniqueManagementStateRepository.isAvailable(entity)) {
            return false;
        }

        int contextCurseTechniqueId = MahitoInstantSpiritBodyService.resolveRegistrationContextId(entity, curseTechniqueId);
        boolean manuallyHidden = TechniqueManagementStateRepository.hiddenTechniqueName(entity, contextCurseTechniqueId, canonicalName);
        boolean hiddenBySlotRegistration = RegisteredTechniqueStateRepository.hasRegisteredTechniqueName(entity, contextCurseTechniqueId, canonicalName);
        return manuallyHidden || hiddenBySlotRegistration;
    }

    public static ToggleResult toggleHiddenSkills(ServerPlayer player, Collection<String> canonicalNames) {
        if (player == null || canonicalNames == null || canonicalNames.isEmpty()) {
            return ToggleResult.noop();
        }

        int curseTechniqueId = JjcPlayerStates.activeTechniqueId(player);
        int contextCurseTechniqueId = MahitoInstantSpiritBodyService.resolveRegistrationContextId(player, curseTechniqueId);
        if (!TechniqueManagementStateRepository.isAvailable(player) || contextCurseTechniqueId == 0) {
            return ToggleResult.noop();
        }

        // The group is hidden if any name is currently visible, and shown only when all are
        // already hidden. For example, with A hidden and B visible, both become hidden, and a
        // second toggle then shows both.
        boolean hide = canonicalNames.stream()
                .anyMatch(name -> !TechniqueManagementStateRepository.hiddenTechniqueName(player, contextCurseTechniqueId, name));
        boolean changed = false;

        for (String canonicalName : canonicalNames) {
            if (canonicalName == null || canonicalName.isEmpty()) {
                continue;
            }
            boolean currentHidden = TechniqueManagementStateRepository.hiddenTechniqueName(player, contextCurseTechniqueId, canonicalName);
            if (currentHidden != hide) {
                TechniqueManagementStateRepository.setHiddenTechniqueName(player, contextCurseTechniqueId, canonicalName, hide);
                changed = true;
            }
        }

        // Player state is synced only when at least one flag was actually written.
        if (changed) {
            PlayerStates.sync(player);
        }
        return new ToggleResult(hide, changed);
    }

    /**
     * hidden reports the direction chosen and changed reports whether any flag was written; noop
     * reports neither.
     */
    public record ToggleResult(boolean hidden, boolean changed) {
        public static ToggleResult noop() {
            return new ToggleResult(false, false);
        }
    }
}
