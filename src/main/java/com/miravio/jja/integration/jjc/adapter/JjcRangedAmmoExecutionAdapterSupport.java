/*
 * Forwards ranged-ammo hooks to domain and zone policies. It adjusts a strength effect for a
 * ranged source, asks whether setup of a spawned ammo entity is cancelled under the domain
 * side-effect policy, and carries the source's attack identity onto the spawned entity.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.combat.damage.BasicPhysicalEmission;
import com.miravio.jja.jujutsu.barrier.de.DomainActiveSideEffectPolicy;
import com.miravio.jja.jujutsu.barrier.de.DomainProjectileExecutionScope;
import com.miravio.jja.jujutsu.barrier.de.DomainVirtualExecutionScope;
import com.miravio.jja.jujutsu.ce.zone.ZoneEffectPolicy;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;

final class JjcRangedAmmoExecutionAdapterSupport {
  private JjcRangedAmmoExecutionAdapterSupport() {}

  static MobEffectInstance adjustStrengthEffect(Entity source, MobEffectInstance effect) {
    return ZoneEffectPolicy.adjustRangedStrengthEffect(source, effect);
  }

  static boolean isDomainSideEffectDisallowed(Entity source, Entity spawned) {
    return DomainActiveSideEffectPolicy.shouldCancelRangedAmmoSetup(source, spawned);
  }

  /**
   * Runs four steps in this order for each spawned entity: domain emission recording,
   * attack-origin writing, physical-emission normalization and ammo-type observation.
   */
  static void propagateCore(Entity source, Entity spawned, boolean sourceHasCursedTechnique) {
    DomainVirtualExecutionScope.recordDomainOwnedAttackEmission(source);
    AttackOrigin.writeSpawned(source, spawned, sourceHasCursedTechnique);
    BasicPhysicalEmission.normalizeSpawned(source, spawned);
    DomainProjectileExecutionScope.observeRangedAmmoType(source, spawned);
  }
}
