/*
 * Lets the configured JINICHI_FIST_SINGLE behavior pick the procedure's branch by passing the
 * entity and the original mode to the technique API's legacy crouch check, whose answer replaces
 * the original.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;

import net.minecraft.world.entity.Entity;

public final class TechniqueFistSingleProcedureHook {
    private TechniqueFistSingleProcedureHook() {
    }

    public static boolean resolveConfiguredFistSingleBranch(Entity entity, boolean originalMode) {
        return JjaTechniqueApi.resolveLegacyCrouchCheck(entity, TechniqueBehaviorId.JINICHI_FIST_SINGLE, originalMode);
    }
}
