/*
 * Immutable description of one technique that can be imbued into a domain, identified by
 * assignmentKey, with methods that price it for a given imbue mode.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.network.chat.Component;

record DomainImbueCandidate(
   String assignmentKey,
   int curseTechniqueId,
   int selectTechniqueId,
   int skillId,
   String canonicalName,
   Component displayName,
   double rawCost,
   double effect,
   String shikigamiName,
   double shikigamiHp,
   boolean nativeDomainTechnique
) {
   /**
    * Shorthand for non-native techniques that passes false for nativeDomainTechnique.
    */
   public DomainImbueCandidate(
      String assignmentKey,
      int curseTechniqueId,
      int selectTechniqueId,
      int skillId,
      String canonicalName,
      Component displayName,
      double rawCost,
      double effect,
      String shikigamiName,
      double shikigamiHp
   ) {
      this(
         assignmentKey,
         curseTechniqueId,
         selectTechniqueId,
         skillId,
         canonicalName,
         displayName,
         rawCost,
         effect,
         shikigamiName,
         shikigamiHp,
         false
      );
   }

   /**
    * Null strings become "" and a null display name becomes an empty component, so key comparisons
    * and encoding never meet null.
    */
   public DomainImbueCandidate {
      assignmentKey = assignmentKey == null ? "" : assignmentKey;
      canonicalName = canonicalName == null ? "" : canonicalName;
      displayName = displayName == null ? Component.m_237119_() : displayName;
      shikigamiName = shikigamiName == null ? "" : shikigamiName;
   }

   /**
    * Null or DISABLED costs 0. A non-native cost is the raw cost clamped at 0 times the mode
    * multiplier, for example rawCost 10 with multiplier 0.5 gives 5. A native technique costs its
    * full clamped raw cost only at SURE_KILL and nothing in other modes.
    */
   public double capacityCost(DomainImbueMode mode) {
      if (mode == null || mode == DomainImbueMode.DISABLED) {
         return 0.0;
      }

      if (this.nativeDomainTechnique) {
         return mode == DomainImbueMode.SURE_KILL ? Math.max(0.0, this.rawCost) : 0.0;
      }

      return Math.max(0.0, this.rawCost) * mode.costMultiplier();
   }

   public double displayCost(DomainImbueMode mode) {
      // Only SURE_KILL shows the mode-adjusted cost; every other mode, including null, shows the
      // clamped raw cost.
      return mode == DomainImbueMode.SURE_KILL ? this.capacityCost(mode) : Math.max(0.0, this.rawCost);
   }
}
