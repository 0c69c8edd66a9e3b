/*
 * Forwards simple-domain animation hooks to KusakabeSimpleDomainAnimationService. It checks
 * whether a slowness effect is tracked, reports when a tracked slowness is applied to an entity,
 * and reports when an entity's technique tick finishes.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.barrier.sd.KusakabeSimpleDomainAnimationService;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;

final class JjcSimpleDomainAnimationAdapterSupport {
  private JjcSimpleDomainAnimationAdapterSupport() {}

  static boolean isTrackedSlowness(MobEffectInstance effect) {
    return KusakabeSimpleDomainAnimationService.isTrackedSlowness(effect);
  }

  static void trackedSlownessApplied(Entity entity, MobEffectInstance effect) {
    KusakabeSimpleDomainAnimationService.onTrackedSlownessApplied(entity, effect);
  }

  static void techniqueTickFinished(Entity entity) {
    KusakabeSimpleDomainAnimationService.onTechniqueTickFinished(entity);
  }
}
