/*
 * Lets the configured SUKUNA_FOX_FIRE behavior pick the procedure's branch by passing the entity
 * and the original mode to the technique API's legacy crouch check, whose answer replaces the
 * original.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;

import net.minecraft.world.entity.Entity;

public final class TechniqueFoxFireProcedureHook {
    private TechniqueFoxFireProcedureHook() {
    }

    public static boolean resolveConfiguredFoxFireBranch(Entity entity, boolean originalMode) {
        return JjaTechniqueApi.resolveLegacyCrouchCheck(entity, TechniqueBehaviorId.SUKUNA_FOX_FIRE, originalMode);
    }
}
