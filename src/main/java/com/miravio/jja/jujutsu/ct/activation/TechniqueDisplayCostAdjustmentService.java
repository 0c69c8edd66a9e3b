/*
 * Adjusts the technique costs shown to a server player by passing a cost through a chain of
 * character-specific services, each taking the previous result. Selection display runs Nanami,
 * then Ishigori. The runtime raw cost runs the preview service, Ishigori, summon enhancement and
 * finally Choso. Registration display runs preview, Ishigori and summon enhancement. A null player
 * or null state returns the base cost unchanged, except on the runtime path, which returns 0.0.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.jujutsu.ct.activation.cost.TechniquePreviewCostService;
import com.miravio.jja.jujutsu.ct.character.choso.ChosoConvergenceCasting;
import com.miravio.jja.jujutsu.ct.character.ishigori.IshigoriGraniteRCTCasting;
import com.miravio.jja.jujutsu.ct.character.nanami.NanamiLineSegmentService;
import com.miravio.jja.jujutsu.ct.summon.SummonEnhancementSelectionService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import net.minecraft.server.level.ServerPlayer;

public final class TechniqueDisplayCostAdjustmentService {
   private TechniqueDisplayCostAdjustmentService() {
   }

   public static double resolveSelectionDisplayedCost(ServerPlayer player, JjcPlayerState playerVariables, double baseCost) {
      if (player != null && playerVariables != null) {
         double displayedCost = NanamiLineSegmentService.resolveDisplayedCost(player, playerVariables, baseCost);
         displayedCost = IshigoriGraniteRCTCasting.resolveDisplayedCost(
            player, displayedCost, JjcPlayerStates.activeTechniqueId(player), (int)Math.round(playerVariables.PlayerSelectCurseTechnique)
         );
         return displayedCost;
      } else {
         return baseCost;
      }
   }

   public static double resolveSelectionRuntimeRawCost(ServerPlayer player, JjcPlayerState playerVariables) {
      if (player != null && playerVariables != null) {
         int activeCtId = JjcPlayerStates.activeTechniqueId(player);
         int selectedTechnique = (int)Math.round(playerVariables.PlayerSelectCurseTechnique);
         // The chain starts from the stored PlayerSelectCurseTechniqueCostOrgin rather than from a
         // base cost supplied by the caller.
         double rawCost = TechniquePreviewCostService.resolveRawDisplayedCost(
            player, playerVariables, playerVariables.PlayerSelectCurseTechniqueCostOrgin, selectedTechnique
         );
         rawCost = IshigoriGraniteRCTCasting.resolveDisplayedCost(player, rawCost, activeCtId, selectedTechnique);
         rawCost = SummonEnhancementSelectionService.resolveDisplayedTechniqueCostFromDisplayedBase(
            player, rawCost, activeCtId, selectedTechnique, playerVariables.PlayerSelectCurseTechniqueName
         );
         return ChosoConvergenceCasting.resolveRawCost(player, playerVariables, rawCost);
      } else {
         return 0.0;
      }
   }

   public static double resolveRegistrationDisplayedCost(
      ServerPlayer player, JjcPlayerState playerVariables, double baseCost, int activeCtId, int selectedTechnique, String currentTechniqueName
   ) {
      // Unlike the selection path, this takes the active id, selected id and technique name from
      // the caller instead of reading them from the player.
      if (player != null && playerVariables != null) {
         double displayedCost = TechniquePreviewCostService.resolveDisplayedCost(player, playerVariables, baseCost, selectedTechnique);
         displayedCost = IshigoriGraniteRCTCasting.resolveDisplayedCost(player, displayedCost, activeCtId, selectedTechnique);
         return SummonEnhancementSelectionService.resolveDisplayedTechniqueCostFromDisplayedBase(
            player, displayedCost, activeCtId, selectedTechnique, currentTechniqueName
         );
      } else {
         return baseCost;
      }
   }
}
