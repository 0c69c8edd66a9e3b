/*
 * Installs execution-time hooks for techniques: proofs that let an attack bypass Infinity, a
 * summon enhancement flag, domain-type checks at technique start, and the kind of physical strike
 * an entity is making. Each hook forwards to a domain, barrier, revival or strike-tracking service
 * and returns its result.
 */
package com.miravio.jja.registration;

import com.miravio.jja.combat.damage.PhysicalStrikeKind;
import com.miravio.jja.combat.damage.PhysicalStrikeTracker;
import com.miravio.jja.jujutsu.barrier.da.DomainAmplificationInfinityErosionService;
import com.miravio.jja.jujutsu.barrier.de.DomainImbueAssignmentQuery;
import com.miravio.jja.jujutsu.barrier.de.DomainInfinityBypassService;
import com.miravio.jja.jujutsu.barrier.management.BarrierTechniquePreferenceService;
import com.miravio.jja.jujutsu.ct.activation.TechniquePhysicalStrikeQuery;
import com.miravio.jja.jujutsu.ct.activation.TechniqueStartContext;
import com.miravio.jja.jujutsu.ct.effect.InfinityBypassContext;
import com.miravio.jja.jujutsu.ct.management.TechniqueSettingCategory;
import com.miravio.jja.jujutsu.ct.summon.SummonDomainEnhancementQuery;
import com.miravio.jja.jujutsu.revival.ReviveForcedDeathDamageService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

final class JjaTechniqueExecutionPortComposition
{
  private JjaTechniqueExecutionPortComposition()
  {
  }

  static void install() {
    // Each proof forwards to one service: the domain sure-hit check, the domain-amplification
    // erosion check, and forced-death detection on the damage source.
    InfinityBypassContext.install(new InfinityBypassContext.Proofs()
      {
        public boolean hasSureHitProof(net.minecraft.world.level.LevelAccessor world, net.minecraft.world.entity.Entity attacker, net.minecraft.world.entity.Entity target) {
          return DomainInfinityBypassService.hasDomainSureHitProof(world, attacker, target);
        }

        public boolean hasDomainAmplification(net.minecraft.world.entity.Entity attacker) {
          return DomainAmplificationInfinityErosionService.canBypassInfinityWithDomainAmplification(attacker);
        }

        public boolean isForcedDeath(net.minecraft.world.damagesource.DamageSource source) {
          return ReviveForcedDeathDamageService.isForcedDeath(source);
        }
      });

    // Turns the boolean into an int flag. It is 1 when the domain imbue assignment forces native
    // summon enhancement and 0 otherwise. techniqueId is unboxed with intValue(), so a null id
    // throws NullPointerException.
    SummonDomainEnhancementQuery.install((player, techniqueId) -> DomainImbueAssignmentQuery.shouldForceNativeSummonEnhancement(player, techniqueId.intValue()) ? 1 : 0);
    TechniqueStartContext.install(new TechniqueStartContext.Access()
      {
        public boolean isDomainTypeVisible(net.minecraft.server.level.ServerPlayer player) {
          // Visibility is read from the resolved availability for the DOMAIN_TYPE category. It is
          // separate from whether a domain type has been configured, which the next method checks.
          return BarrierTechniquePreferenceService.resolveAvailability(player).isVisible(TechniqueSettingCategory.DOMAIN_TYPE);
        }

        public boolean hasConfiguredDomainType(net.minecraft.server.level.ServerPlayer player) {
          return BarrierTechniquePreferenceService.hasConfiguredDomainType(player);
        }
      });

    TechniquePhysicalStrikeQuery.install(new TechniquePhysicalStrikeQuery.Query()
      {
        public boolean isKick(net.minecraft.world.entity.Entity entity) {
          // Each query resolves the tracked strike again. An entity whose strike is neither KICK
          // nor PUNCH gets false from both.
          return PhysicalStrikeTracker.resolve(entity) == PhysicalStrikeKind.KICK;
        }

        public boolean isPunch(net.minecraft.world.entity.Entity entity) {
          return PhysicalStrikeTracker.resolve(entity) == PhysicalStrikeKind.PUNCH;
        }
      });
  }
}
