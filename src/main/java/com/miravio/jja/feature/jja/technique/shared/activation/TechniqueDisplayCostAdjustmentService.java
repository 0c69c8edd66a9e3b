/*
 * Builds the cost of the selected technique by passing a base value through a chain of
 * per-technique adjusters, each taking the previous result. The three chains produce the displayed
 * selection cost, the raw runtime cost and the displayed cost at registration, and they differ in
 * which adjusters they use and in what order. A null player or null player variables return the
 * input unchanged, or 0.0 when there is no input.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.family.choso.ChosoBloodBallService;
import com.miravio.jja.feature.jja.technique.family.ishigori.IshigoriGraniteBlastRctOutputService;
import com.miravio.jja.feature.jja.technique.family.nanami.NanamiLineSegmentService;
import com.miravio.jja.feature.jja.technique.family.rozetsu.RozetsuSummonService;
import com.miravio.jja.feature.jja.technique.shared.summon.SummonEnhancementService;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;

public final class TechniqueDisplayCostAdjustmentService {
   private TechniqueDisplayCostAdjustmentService() {
   }

   /**
    * Applies the Nanami adjustment before the Ishigori one. The selected technique is stored as a
    * double and rounded, so 3.6 becomes 4.
    */
   public static double resolveSelectionDisplayedCost(ServerPlayer player, JujutsucraftModVariables.PlayerVariables playerVariables, double baseCost) {
      if (player == null || playerVariables == null) {
         return baseCost;
      }
      double displayedCost = NanamiLineSegmentService.resolveDisplayedCost(player, playerVariables, baseCost);
      return IshigoriGraniteBlastRctOutputService.resolveDisplayedCost(
         player, displayedCost, JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(player), (int)Math.round(playerVariables.PlayerSelectCurseTechnique));
   }

   /**
    * Starts from PlayerSelectCurseTechniqueCostOrgin through the preview service, then applies the
    * Ishigori, summon enhancement, Choso and Rozetsu adjustments in that order. Reordering these
    * steps changes the result when more than one of them applies. Because no base is passed in,
    * the null case returns 0.0.
    */
   public static double resolveSelectionRuntimeRawCost(ServerPlayer player, JujutsucraftModVariables.PlayerVariables playerVariables) {
      if (player == null || playerVariables == null) {
         return 0.0;
      }
      int activeCtId = JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(player);
      int selectedTechnique = (int)Math.round(playerVariables.PlayerSelectCurseTechnique);
      double rawCost = TechniquePreviewCostService.resolveRawDisplayedCost(
         player, playerVariables, playerVariables.PlayerSelectCurseTechniqueCostOrgin, selectedTechnique);
      rawCost = IshigoriGraniteBlastRctOutputService.resolveDisplayedCost(
         player, rawCost, activeCtId, selectedTechnique);
      rawCost = SummonEnhancementService.resolveDisplayedTechniqueCostFromDisplayedBase(
         player, rawCost, activeCtId, selectedTechnique, playerVariables.PlayerSelectCurseTechniqueName);
      rawCost = ChosoBloodBallService.resolveConvergenceRuntimeRawCost(
         player, playerVariables, rawCost);
      rawCost = RozetsuSummonService.resolveRawRuntimeTechniqueCost(player, rawCost);
      return rawCost;
   }

   /**
    * The caller supplies the active technique id, the selected technique and its name instead of
    * having them read from player variables. Unlike the selection chain, this one starts with the
    * preview service and finishes with the summon enhancement, without the Nanami, Choso or
    * Rozetsu steps.
    */
   public static double resolveRegistrationDisplayedCost(
      ServerPlayer player,
      JujutsucraftModVariables.PlayerVariables playerVariables,
      double baseCost,
      int activeCtId,
      int selectedTechnique,
      String currentTechniqueName) {
      if (player == null || playerVariables == null) {
         return baseCost;
      }
      double displayedCost = TechniquePreviewCostService.resolveDisplayedCost(player, playerVariables, baseCost, selectedTechnique);
      displayedCost = IshigoriGraniteBlastRctOutputService.resolveDisplayedCost(
         player, displayedCost, activeCtId, selectedTechnique);
      return SummonEnhancementService.resolveDisplayedTechniqueCostFromDisplayedBase(
         player, displayedCost, activeCtId, selectedTechnique, currentTechniqueName);
   }
}
