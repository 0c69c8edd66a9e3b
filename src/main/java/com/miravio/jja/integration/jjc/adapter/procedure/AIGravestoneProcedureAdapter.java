/*
 * Lets gravestone visuals find an owner through domain scene projection when the native lookup
 * fails. hasOwner widens a false result, and resolveOwner looks up the domain visual owner by UUID
 * only when the native owner is null.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainSceneProjectionRuntime;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AIGravestoneProcedureAdapter {
    private AIGravestoneProcedureAdapter() {}

    public static boolean hasOwner(LevelAccessor world, Entity entity, boolean original) {
        // A true original short-circuits, so the runtime is not queried.
        return original || DomainSceneProjectionRuntime.hasDomainVisualOwner(world, entity);
    }

    public static Entity resolveOwner(
            LevelAccessor world,
            String ownerUuid,
            Entity entity,
            Entity original) {
        return original == null
                ? DomainSceneProjectionRuntime.resolveDomainVisualOwner(world, entity, ownerUuid)
                : original;
    }
}
