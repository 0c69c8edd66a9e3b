/*
 * Declares what domain code needs from a portal and chunk-loading backend, passing chunk loaders
 * and portals as plain Object values so callers need not know their concrete types.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public interface DomainPortalPort {
	boolean isLoaded();

	boolean isAvailable();

	/**
	 * May return null; the add and remove methods below accept that null.
	 */
	@Nullable Object createChunkLoader(ResourceKey<Level> dimension, int centerChunkX, int centerChunkZ, int radiusChunks);

	void addGlobalChunkLoader(@Nullable Object chunkLoader);

	void removeGlobalChunkLoader(@Nullable Object chunkLoader);

	boolean teleportEntity(Entity entity, ServerLevel targetLevel, Vec3 targetPos);

	List<Object> spawnScaledDomainBoundaryPortalPair(ServerLevel sourceLevel, ServerLevel targetLevel,
			Direction raiseDirection, AABB expandedBox, Vec3 interiorAnchor);

	/**
	 * Takes the list returned by spawnScaledDomainBoundaryPortalPair; this method and the two
	 * after it also accept null.
	 */
	void discardPortals(@Nullable List<Object> portals);

	void setScaledDomainBoundaryPortalExpiresAt(@Nullable List<Object> portals, long gameTime);

	boolean isScaledDomainBoundaryPortalExpired(@Nullable List<Object> portals, long gameTime);

	boolean isScaledDomainBoundaryPortal(@Nullable Entity portal);

	boolean isScaledDomainBoundaryPortalCleanupAllowed();
}
