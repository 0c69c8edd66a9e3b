/*
 * Contract for setting a particle's client level and its previous position.
 */
package com.miravio.jja.integration.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public interface DomainParticleAccess {
	void jja$setLevel(ClientLevel level);

	void jja$setOldPosition(Vec3 position);
}
