/*
 * Returns the forced-death damage source for an entity, built by ReviveForcedDeathDamageService.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.revival.ReviveForcedDeathDamageService;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

final class JjcRevivalForcedDeathAdapterSupport {
  private JjcRevivalForcedDeathAdapterSupport() {}

  static DamageSource create(Entity entity) {
    return ReviveForcedDeathDamageService.create(entity);
  }
}
