/*
 * Adapts body-health services to Kenjaku's body-health access interface. Each method forwards its
 * arguments unchanged to the entity profile, the body entity check, the health reads or the
 * mutation service, and returns that result.
 */
package com.miravio.jja.registration;

import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyHealthEntityProfile;
import com.miravio.jja.jujutsu.body.BodyHealthMutationService;
import com.miravio.jja.jujutsu.body.JjcBodyEntities;
import com.miravio.jja.jujutsu.ct.character.kenjaku.KenjakuBodyHealthAccess;

import net.minecraft.world.entity.LivingEntity;

final class KenjakuBodyHealthAdapter implements KenjakuBodyHealthAccess.Access
{
  KenjakuBodyHealthAdapter() {
  }

  public boolean isHumanEntityTypeId(String entityTypeId) {
    return BodyHealthEntityProfile.isHumanEntityTypeId(entityTypeId);
  }

  public boolean isSukunaFushiguroPerfectMode(LivingEntity entity) {
    return JjcBodyEntities.isSukunaFushiguroPerfectMode(entity);
  }

  public float effectiveHealth(LivingEntity entity) {
    return BodyHealthAccess.getEffectiveHealth(entity);
  }

  public float effectiveMaxHealth(LivingEntity entity) {
    return BodyHealthAccess.getEffectiveMaxHealth(entity);
  }

  /**
   * Returns the mutation service's boolean as is; the same targetHealth is applied to every part.
   */
  public boolean setAllPartsHealth(LivingEntity entity, float targetHealth) {
    return BodyHealthMutationService.setAllPartsHealth(entity, targetHealth);
  }

  public void clearAllEffectsPreservingDamageModel(LivingEntity entity) {
    BodyHealthMutationService.clearAllEffectsPreservingDamageModel(entity);
  }
}
