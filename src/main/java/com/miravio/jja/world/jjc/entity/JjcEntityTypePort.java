package com.miravio.jja.world.jjc.entity;

import net.minecraft.world.entity.EntityType;

/** World-layer port that maps JJA-facing entity identities to JJC-owned types. */
public interface JjcEntityTypePort {
	/**
	 * A null result is rejected by JjcEntityTypes.get.
	 */
	EntityType<?> resolve(JjcEntityType entityType);
}
