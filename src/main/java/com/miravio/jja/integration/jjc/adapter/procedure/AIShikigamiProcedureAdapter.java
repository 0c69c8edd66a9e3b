/*
 * Forwards Rozetsu shikigami lifetime resolution and snatched-vessel ticking to the jujutsu rule
 * classes, and keeps no state of its own.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuVesselLifecycle;
import com.miravio.jja.jujutsu.ct.jjc.character.rozetsu.RozetsuShikigamiLifetimeRules;

import net.minecraft.world.entity.Entity;

public final class AIShikigamiProcedureAdapter {
    private AIShikigamiProcedureAdapter() {}

    /**
     * The generated limit is passed on as an argument, and the method returns whatever limit the
     * rules class resolves.
     */
    public static int resolveRozetsuLifetimeLimit(Entity source, int generatedLimit) {
        return RozetsuShikigamiLifetimeRules.resolveLifetimeLimit(source, generatedLimit);
    }

    public static void tickSnatchedVessel(Entity entity) {
        RozetsuVesselLifecycle.tickSnatchedVessel(entity);
    }
}
