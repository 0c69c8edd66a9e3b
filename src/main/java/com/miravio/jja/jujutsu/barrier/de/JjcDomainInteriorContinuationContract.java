/*
 * Record pairing a world accessor with an entity, with no logic of its own.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public record JjcDomainInteriorContinuationContract(LevelAccessor world, Entity entity) {
}
