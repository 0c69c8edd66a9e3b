/*
 * Exposes static hooks for the key-pressed change-technique procedure, and each hook forwards its
 * arguments unchanged and returns the answer it gets back. Four of the hooks go to
 * JjcTechniqueSelectionProcedureAdapterSupport. Candidate probing goes to
 * ChangeTechniqueTestProcedureAdapter, so this key path and the change-technique test open probe
 * scopes the same way.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionCandidate;
import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionProbeEvaluator;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class KeyChangeTechniqueOnKeyPressedProcedureAdapter {
    private KeyChangeTechniqueOnKeyPressedProcedureAdapter() {}

    public static TechniqueSelectionCandidate resolveEmptySlotCandidate(Entity source, String original,
            Object direction, double slot1CT, double slot2CT) {
        return JjcTechniqueSelectionProcedureAdapterSupport.resolveEmptySlotCandidate(source, original, direction, slot1CT, slot2CT);
    }
    public static String jjaGetKeyOrString(Component component) {
        return JjcTechniqueSelectionProcedureAdapterSupport.resolveNameKey(component);
    }
    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot slot, ItemStack original) {
        return JjcTechniqueSelectionProcedureAdapterSupport.resolveEquipmentRead(livingEntity, slot, original);
    }
    /**
     * Reuses the change-technique test procedure's candidate start, so any change made there also
     * affects this key path.
     */
    public static TechniqueSelectionProbeEvaluator.CandidateProbeScope beginCandidate(Entity source, double activeCT,
            double activeSlot, String original) {
        return ChangeTechniqueTestProcedureAdapter.beginCandidate(source, activeCT, activeSlot, original);
    }
    /**
     * The procedure's own boolean is passed in as the modifier input, and the key's branch follows
     * whatever resolveModifier returns.
     */
    public static boolean resolveTechniqueBranchInput(Entity source, boolean original) {
        return JjcTechniqueSelectionProcedureAdapterSupport.resolveModifier(source, original);
    }
}
