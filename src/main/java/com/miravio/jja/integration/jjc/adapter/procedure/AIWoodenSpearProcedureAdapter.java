/*
 * Forwards two source Wooden Root AI overrides, the settled-root tick and the lifetime, to the
 * Hanami root AI service.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.hanami.HanamiRootAiService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Narrow JJC-specific adapters for source Wooden Root entity AI overrides.
 */
public final class AIWoodenSpearProcedureAdapter {
    private AIWoodenSpearProcedureAdapter() {
    }

    /**
     * Returns the service's boolean unchanged, with the world and coordinates passed through as
     * given.
     */
    public static boolean tickSettledHanamiRoot(LevelAccessor world, double x, double y, double z, Entity entity) {
        return HanamiRootAiService.tickSettledRoot(world, x, y, z, entity);
    }

    /**
     * Makes the same service call as the generated-root adapter, so both root kinds resolve
     * lifetime the same way.
     */
    public static double resolveWoodenRootLifetime(Entity entity, double original) {
        return HanamiRootAiService.resolveWoodenRootLifetime(entity, original);
    }
}
