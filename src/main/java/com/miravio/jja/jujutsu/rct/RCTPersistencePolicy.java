/*
 * Decides, when something starts, whether the reverse cursed technique effect is kept or removed.
 */
package com.miravio.jja.jujutsu.rct;

import net.minecraft.world.entity.LivingEntity;

public final class RCTPersistencePolicy {
  private RCTPersistencePolicy() {
  }

  public static boolean shouldKeepReverseCursedTechniqueOnStart(LivingEntity entity) {
    return RCTStateService.canKeepRctOnCtStart(entity) || RCTRevivalState.shouldKeepCoreBranchRctOnStart(entity);
  }

  public static boolean shouldRemoveReverseCursedTechniqueOnStart(LivingEntity entity) {
    // Removal needs an active manual channel and neither keep rule to apply, so any keep rule
    // overrides removal.
    return RCTStateService.isManualRctChannelActive(entity) && !shouldKeepReverseCursedTechniqueOnStart(entity);
  }
}
