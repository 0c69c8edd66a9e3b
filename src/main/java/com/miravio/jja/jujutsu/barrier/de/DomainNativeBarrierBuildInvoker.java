/*
 * Callback that runs a native barrier build for an entity at world coordinates x, y, z.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

@FunctionalInterface
public interface DomainNativeBarrierBuildInvoker {
    void run(LevelAccessor world, double x, double y, double z, Entity entity);
}
