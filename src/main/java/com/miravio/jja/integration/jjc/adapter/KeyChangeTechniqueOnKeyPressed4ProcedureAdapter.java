/*
 * Static entry points for a further key-press procedure, covering name keys, empty-slot
 * candidates, candidate probes and the modifier branch. Three methods forward unchanged to
 * JjcTechniqueSelectionProcedureAdapterSupport, and beginCandidate forwards to
 * ChangeTechniqueTestProcedureAdapter.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionCandidate;
import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionProbeEvaluator;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class KeyChangeTechniqueOnKeyPressed4ProcedureAdapter {
  private KeyChangeTechniqueOnKeyPressed4ProcedureAdapter() {}

  public static String jjaGetKeyOrString(Component component) {
    return JjcTechniqueSelectionProcedureAdapterSupport.resolveNameKey(component);
  }

  public static TechniqueSelectionCandidate resolveEmptySlotCandidate(
      Entity entity,
      String currentName,
      Object comparedValue,
      double curseTechniqueId,
      double selectTechniqueId) {
    return JjcTechniqueSelectionProcedureAdapterSupport.resolveEmptySlotCandidate(
        entity, currentName, comparedValue, curseTechniqueId, selectTechniqueId);
  }

  public static TechniqueSelectionProbeEvaluator.CandidateProbeScope beginCandidate(
      Entity entity, double playerCt, double playerSelect, String name) {
    return ChangeTechniqueTestProcedureAdapter.beginCandidate(entity, playerCt, playerSelect, name);
  }

  /**
   * Returns the branch PlayerInputQueries picks from the original modifier-key state.
   */
  public static boolean resolveTechniqueBranchInput(
      Entity entity, boolean original) {
    return JjcTechniqueSelectionProcedureAdapterSupport.resolveModifier(
        entity, original);
  }
}
