/*
 * Wraps an entity's effect add and remove calls. Both return false without touching the entity
 * when an argument is null or the effect is brain damage. Otherwise they return the entity's own
 * result.
 */
package com.miravio.jja.jujutsu.ce.blackflash;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/** Blocks adding or removing the brain damage effect; other effects pass through unchanged. */
public final class BlackFlashBrainDamageEffectPreservation {
  private BlackFlashBrainDamageEffectPreservation() {}

  public static boolean removeEffect(LivingEntity livingEntity, MobEffect effect) {
    if (livingEntity == null || effect == null) return false;
    // The check compares by identity against the registry lookup, so only that exact effect object
    // is blocked.
    if (effect == JjcEffects.get(JjcEffect.BRAIN_DAMAGE)) return false;
    return livingEntity.m_21195_(effect);
  }

  public static boolean addEffect(LivingEntity livingEntity, MobEffectInstance effectInstance) {
    if (livingEntity == null || effectInstance == null) return false;
    if (effectInstance.m_19544_() == JjcEffects.get(JjcEffect.BRAIN_DAMAGE)) return false;
    return livingEntity.m_7292_(effectInstance);
  }
}
