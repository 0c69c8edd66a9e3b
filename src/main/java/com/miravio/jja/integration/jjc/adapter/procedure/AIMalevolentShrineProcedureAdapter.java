/*
 * Gives Malevolent Shrine visuals a fallback owner from DomainSceneProjectionRuntime. The native
 * ownership check is widened when it reports false, and a null native owner is replaced by a
 * lookup using the owner UUID.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainSceneProjectionRuntime;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AIMalevolentShrineProcedureAdapter {
    private AIMalevolentShrineProcedureAdapter() {}

    public static boolean hasOwner(LevelAccessor world, Entity entity, boolean original) {
        return original || DomainSceneProjectionRuntime.hasDomainVisualOwner(world, entity);
    }

    public static Entity resolveOwner(
            LevelAccessor world,
            String ownerUuid,
            Entity entity,
            Entity original) {
        // A non-null native owner is returned as is, so the runtime is consulted only on a miss.
        return original == null
                ? DomainSceneProjectionRuntime.resolveDomainVisualOwner(world, entity, ownerUuid)
                : original;
    }
}
