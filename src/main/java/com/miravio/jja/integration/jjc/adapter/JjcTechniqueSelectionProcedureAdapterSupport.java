/*
 * Shared delegation layer for the technique-selection key adapters. It forwards empty-slot
 * candidate resolution, name-key lookup, equipment reads and the modifier-branch decision to the
 * selection, display, equipment and input services. It also widens the selectable technique range.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.equipment.EquipmentOperations;
import com.miravio.jja.jujutsu.ct.jjc.display.JjaTechniqueNameKeyResolver;
import com.miravio.jja.jujutsu.ct.selection.JjaAddonTechniqueSelectionCatalog;
import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionAddonInjector;
import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionCandidate;
import com.miravio.jja.player.input.PlayerInputQueries;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

final class JjcTechniqueSelectionProcedureAdapterSupport {
  private JjcTechniqueSelectionProcedureAdapterSupport() {}

  static TechniqueSelectionCandidate resolveEmptySlotCandidate(
      Entity entity,
      String currentName,
      Object comparedValue,
      double curseTechniqueId,
      double selectTechniqueId) {
    return TechniqueSelectionAddonInjector.resolveEmptySlotCandidate(
        entity, currentName, comparedValue, curseTechniqueId, selectTechniqueId);
  }

  static String resolveNameKey(Component component) {
    return JjaTechniqueNameKeyResolver.jjaGetKeyOrString(component);
  }

  static ItemStack resolveEquipmentRead(LivingEntity entity, EquipmentSlot slot, ItemStack stack) {
    return EquipmentOperations.resolveEquipmentRead(entity, slot, stack);
  }

  /**
   * Takes the original modifier-key state and returns the branch PlayerInputQueries picks from it.
   */
  static boolean resolveModifier(Entity player, boolean originalModifierDown) {
    return PlayerInputQueries.resolveTechniqueBranch(player, originalModifierDown);
  }

  /**
   * Never lowers the bound: an original 20 with a catalog maximum of 35 becomes 35, while an
   * original 40 stays 40.
   */
  static double extendTechniqueUpperBound(double originalEndInclusive) {
    return Math.max(originalEndInclusive, JjaAddonTechniqueSelectionCatalog.maxCurseTechniqueId());
  }
}
