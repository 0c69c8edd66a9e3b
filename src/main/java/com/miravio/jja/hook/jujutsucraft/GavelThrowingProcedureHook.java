/*
 * Lets the technique API decide the gavel-throwing procedure's crouch-based branch under the
 * Higuruma gavel throwing behavior id, passing the procedure's original boolean along with it.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;

import net.minecraft.world.entity.Entity;

public final class GavelThrowingProcedureHook {

    private GavelThrowingProcedureHook() {
    }

    public static boolean resolveConfiguredGavelBranch(Entity entity, boolean original) {
        return JjaTechniqueApi.resolveLegacyCrouchCheck(entity, TechniqueBehaviorId.HIGURUMA_GAVEL_THROWING, original);
    }
}
