/*
 * Declares the domain operations a runtime implementation supplies, all reached through the static
 * JjcDomainRuntimes facade.
 */
package com.miravio.jja.jujutsu.barrier.jjc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public interface JjcDomainRuntime {
  void executeDomainActive(LevelAccessor level, double x, double y, double z, Entity source);

  boolean canDomainAttack(LevelAccessor level, Entity source, Entity target);

  void setReceiptMode(Entity domain, int modeId);

  void prepareDomainBlocks(Entity entity);

  void tickDomainHole(LevelAccessor level, double x, double y, double z);

  double radius(LevelAccessor level);

  /**
   * The radius is read through any LevelAccessor but can only be set on a ServerLevel.
   */
  void setRadius(ServerLevel level, double radius);
}
