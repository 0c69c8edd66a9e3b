/*
 * Resolves a technique display name for an entity from its player variables: the active technique
 * id and the rounded selected technique id go, together with the key, to the shared resolver.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public final class OTechniqueNameProcedureAdapter {
    private OTechniqueNameProcedureAdapter() {
    }

    public static String resolveDisplayName(Entity entity, String key) {
        // A null entity or a null or empty key skips the variable lookup and resolves with both
        // ids set to 0.
        if (entity == null || key == null || key.isEmpty()) {
            return TechniqueDisplayNameAdapterSupport.resolve(entity, 0, 0, key);
        }
        JujutsucraftModVariables.PlayerVariables playerVars = JjcPlayerVariablesAdapter.findOrDefault(entity);
        int curseTechniqueId = JjcPlayerVariablesAdapter.activeTechniqueId(playerVars);
        // Math.round rounds half up, so 2.5 becomes 3.
        int selectTechniqueId = (int) Math.round(playerVars.PlayerSelectCurseTechnique);
        return TechniqueDisplayNameAdapterSupport.resolve(entity, curseTechniqueId, selectTechniqueId, key);
    }
}
