package com.miravio.jja.compat.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Accessor used to set the client level and previous position of domain particles.
 */
public interface DomainParticleAccess {
  /**
   * Binds the particle to the given client level.
   */
  void jja$setLevel(ClientLevel value);

  /**
   * Sets the previous position of the particle.
   */
  void jja$setOldPosition(Vec3 value);
}
