/*
 * Static entry points for one key-press procedure's technique selection, each forwarding its
 * arguments unchanged. Four methods go to JjcTechniqueSelectionProcedureAdapterSupport and
 * beginCandidate goes to ChangeTechniqueTestProcedureAdapter, so the actual behaviour is decided
 * there.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionCandidate;
import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionProbeEvaluator;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class KeyChangeTechniqueOnKeyPressed2ProcedureAdapter {
  private KeyChangeTechniqueOnKeyPressed2ProcedureAdapter() {}

  public static TechniqueSelectionCandidate resolveEmptySlotCandidate(
      Entity entity,
      String currentName,
      Object comparedValue,
      double curseTechniqueId,
      double selectTechniqueId) {
    return JjcTechniqueSelectionProcedureAdapterSupport.resolveEmptySlotCandidate(
        entity, currentName, comparedValue, curseTechniqueId, selectTechniqueId);
  }

  public static String jjaGetKeyOrString(Component component) {
    return JjcTechniqueSelectionProcedureAdapterSupport.resolveNameKey(component);
  }

  public static ItemStack resolveEquipmentRead(
      LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
    return JjcTechniqueSelectionProcedureAdapterSupport.resolveEquipmentRead(
        livingEntity, equipmentSlot, original);
  }

  /**
   * Returns the probe scope that ChangeTechniqueTestProcedureAdapter opens for this candidate name
   * and the player's ct and select values.
   */
  public static TechniqueSelectionProbeEvaluator.CandidateProbeScope beginCandidate(
      Entity entity, double playerCt, double playerSelect, String name) {
    return ChangeTechniqueTestProcedureAdapter.beginCandidate(entity, playerCt, playerSelect, name);
  }

  /**
   * original is the modifier-key state as read, and the result is the branch PlayerInputQueries
   * picks from it.
   */
  public static boolean resolveTechniqueBranchInput(
      Entity entity, boolean original) {
    return JjcTechniqueSelectionProcedureAdapterSupport.resolveModifier(
        entity, original);
  }
}
