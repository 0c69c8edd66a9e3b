/*
 * Resolves the name and display text for the technique an entity is using, drawing on the addon
 * catalog, the JJC probe and character-specific services. canonicalName produces the string that
 * the other helpers take as input. The Okkotsu, Rozetsu and Mahito helpers supply overrides for
 * their own special cases.
 */
package com.miravio.jja.jujutsu.ct.display;

import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSnatchSelection;
import com.miravio.jja.jujutsu.ct.jjc.character.mahito.MahitoInstantSpiritBodyService;
import com.miravio.jja.jujutsu.ct.selection.JjaAddonTechniqueSelectionCatalog;
import com.miravio.jja.jujutsu.ct.selection.JjcTechniqueDefinitionProbe;
import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionCandidate;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

final class TechniqueDisplayContext {
    private TechniqueDisplayContext() {}

    static String canonicalName(Entity entity, int usingTechnique, int usingTechniqueSelect,
            String usingTechniqueName) {
        // The fallback order is a given non-blank name first, then the addon catalog, then the JJC
        // probe for server players, and finally an empty string.
        if (usingTechniqueName != null && !usingTechniqueName.isBlank()) {
            return usingTechniqueName;
        }
        TechniqueSelectionCandidate addon = JjaAddonTechniqueSelectionCatalog.resolveDefinedCandidate(usingTechnique,
                usingTechniqueSelect);
        if (!addon.isEmpty()) {
            return addon.name();
        }
        // The probe needs a ServerPlayer, so any other entity goes straight to the empty result.
        if (entity instanceof ServerPlayer serverPlayer) {
            JjcTechniqueDefinitionProbe.Definition definition = JjcTechniqueDefinitionProbe.probe(serverPlayer,
                    usingTechnique, usingTechniqueSelect, true);
            if (definition != null) {
                return definition.canonicalName();
            }
        }
        return "";
    }

    @Nullable
    static Component inventoryDisplayName(Entity entity, String canonicalName) {
        return OkkotsuRegisteredCopiedTechniqueService.resolveInventoryDisplayName(entity, canonicalName);
    }

    @Nullable
    static MutableComponent snatchedDisplayName(Entity entity, int usingTechnique, String canonicalName) {
        // Only technique 43 combined with a canonical name that RozetsuSnatchSelection treats as
        // snatched gets a name; every other case returns null.
        return usingTechnique == 43 && RozetsuSnatchSelection.isSnatchedCanonicalName(canonicalName)
                ? RozetsuSnatchSelection.resolveDisplayName(entity, canonicalName)
                : null;
    }

    static boolean useMahitoCancelName(Entity entity, int usingTechnique, int select, String canonicalName) {
        // Either check is enough on its own, so a matching canonical name selects the cancel name
        // even when the entity check returns false.
        return MahitoInstantSpiritBodyService.shouldUseCancelTechnique(entity, usingTechnique, select)
                || MahitoInstantSpiritBodyService.isCancelCanonicalName(canonicalName);
    }
}
