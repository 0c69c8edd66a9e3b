/*
 * Looks up the mod's EntityType for a JjcEntityType by building the id jujutsucraft:<registryPath>
 * and querying GameContentRegistry.findEntityType on each call.
 */
package com.miravio.jja.integration.jjc.entity;

import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypePort;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class JjcEntityTypeAdapter implements JjcEntityTypePort {
	@Override
	public EntityType<?> resolve(JjcEntityType entityType) {
		return GameContentRegistry.findEntityType(ResourceLocation.fromNamespaceAndPath(
			"jujutsucraft", entityType.registryPath()));
	}
}
