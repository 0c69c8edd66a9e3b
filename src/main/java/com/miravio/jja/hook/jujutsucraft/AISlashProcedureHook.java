/*
 * Passes a persistent double, with its key and entity, to the slash block-break rules and returns
 * the value they resolve.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.block.SlashBlockBreakRules;

import net.minecraft.world.entity.Entity;

public final class AISlashProcedureHook {
   private AISlashProcedureHook() {
   }

   public static double resolvePersistentDouble(Entity entity, String key, double value) {
      return SlashBlockBreakRules.resolveEntitySlashPersistentDouble(entity, key, value);
   }
}
