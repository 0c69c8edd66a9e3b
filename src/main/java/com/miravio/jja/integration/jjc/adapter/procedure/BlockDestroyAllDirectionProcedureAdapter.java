/*
 * Adapts the all-direction block destroy procedure to domain and barrier rules. The
 * breakable-barrier flag is returned unchanged, and destroy speed goes to the Hanami wood-attack
 * protection service. Barrier hardness supplies both a block-destroy cache scope and the break
 * damage threshold. Block destruction can be cancelled while a domain is active. Hole replacements
 * are bracketed by a replacement scope and a follow-up that records the opened barrier hole.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainActiveSideEffectPolicy;
import com.miravio.jja.jujutsu.barrier.de.DomainBarrierHardnessService;
import com.miravio.jja.jujutsu.barrier.de.DomainBlockReplacementService;
import com.miravio.jja.jujutsu.barrier.de.DomainExpansionDimensionLinkService;
import com.miravio.jja.jujutsu.ct.character.hanami.HanamiWoodAttackBlockProtectionService;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockDestroyAllDirectionProcedureAdapter {
   private BlockDestroyAllDirectionProcedureAdapter() {
   }

   /**
    * The block state, world, position and source entity are accepted but not read; the procedure's
    * own verdict is returned as given.
    */
   public static boolean shouldTreatAsBreakableBarrier(boolean originalIsBreakableBarrier, BlockState blockstate, @Nullable LevelAccessor world, @Nullable BlockPos pos, @Nullable Entity sourceentity) {
      return originalIsBreakableBarrier;
   }

   public static float resolveDestroySpeed(float originalDestroySpeed, BlockState blockstate, @Nullable LevelAccessor world, @Nullable Entity sourceentity) {
      return HanamiWoodAttackBlockProtectionService.resolveDestroySpeed(originalDestroySpeed, blockstate, world, sourceentity);
   }

   /**
    * Returns a BlockDestroyScope from DomainBarrierHardnessService for the given world, which may
    * be null.
    */
   public static DomainBarrierHardnessService.BlockDestroyScope enterBlockDestroyHardnessCache(@Nullable LevelAccessor world) {
      return DomainBarrierHardnessService.enterBlockDestroyHardnessCache(world);
   }

   public static boolean shouldCancelDomainActiveBlockDestroy(@Nullable Entity sourceentity) {
      return DomainActiveSideEffectPolicy.shouldCancelBlockDestroy(sourceentity);
   }

   public static double resolveBarrierBreakDamageThreshold(double originalDamageThreshold, @Nullable LevelAccessor world, @Nullable BlockPos pos, @Nullable Entity sourceentity) {
      return DomainBarrierHardnessService.resolveBreakDamageThreshold(originalDamageThreshold, world, pos, sourceentity);
   }

   /**
    * Returns a ReplacementScope from DomainBlockReplacementService for the position and the new
    * block state.
    */
   public static DomainBlockReplacementService.ReplacementScope beginDomainHoleReplacement(LevelAccessor world, BlockPos pos, BlockState newBlockState) {
      return DomainBlockReplacementService.beginDomainReplacement(world, pos, newBlockState);
   }

   public static void afterDomainHoleReplacement(LevelAccessor world, BlockPos pos, BlockState oldBlockState, BlockState newBlockState, boolean placed) {
      // The linked barrier hole is recorded only when the replacement actually placed the new
      // state; a false placed value skips the recording.
      if (placed) {
         DomainExpansionDimensionLinkService.recordLinkedBarrierHoleOpen(world, pos, oldBlockState, newBlockState);
      }
   }
}
