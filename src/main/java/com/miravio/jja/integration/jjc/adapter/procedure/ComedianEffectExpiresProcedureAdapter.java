/*
 * Widens the check run when the comedian effect expires, so an entity counts as having the
 * technique if the original flag says so or TechniqueOwnership finds this id.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.TechniqueOwnership;

import net.minecraft.world.entity.Entity;

public final class ComedianEffectExpiresProcedureAdapter {
    private static final int TAKABA_TECHNIQUE_ID = 17;

    private ComedianEffectExpiresProcedureAdapter() {}

    public static boolean hasTakabaTechnique(Entity entity, boolean original) {
        // The or short-circuits, so the lookup runs only when original is false.
        return original || TechniqueOwnership.hasTechnique(entity, TAKABA_TECHNIQUE_ID);
    }
}
