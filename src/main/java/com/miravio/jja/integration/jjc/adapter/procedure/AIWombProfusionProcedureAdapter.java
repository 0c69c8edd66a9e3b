/*
 * Answers ownership questions for the Womb Profusion AI. Generated values win, and the domain
 * scene projection runtime is asked only when they are absent.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainSceneProjectionRuntime;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AIWombProfusionProcedureAdapter {
    private AIWombProfusionProcedureAdapter() {}

    /**
     * Short-circuits: a true generated flag returns true without querying the runtime.
     */
    public static boolean hasOwner(LevelAccessor level, Entity source, boolean generated) {
        return generated || DomainSceneProjectionRuntime.hasDomainVisualOwner(level, source);
    }

    /**
     * A non-null generated entity is returned as it is, and only null starts the lookup by the
     * owner UUID tag.
     */
    public static Entity resolveOwner(LevelAccessor level, String ownerUuidTag, Entity source, Entity generated) {
        return generated == null ? DomainSceneProjectionRuntime.resolveDomainVisualOwner(level, source, ownerUuidTag)
            : generated;
    }
}
