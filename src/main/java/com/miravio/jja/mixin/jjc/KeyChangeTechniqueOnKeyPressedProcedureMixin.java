package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.KeyChangeTechniqueOnKeyPressedProcedureAdapter;
import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;
import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionCandidate;
import com.miravio.jja.jujutsu.ct.selection.TechniqueSelectionProbeEvaluator;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * JJA's selection rules on the change-technique key: each tested candidate is scoped for the
 * hidden and addon checks, an empty slot may take an addon candidate, and the branch input is JJA's
 * key. The places inside execute were inferred from the adapter's parameters.
 */
@Mixin(value = KeyChangeTechniqueOnKeyPressedProcedure.class, remap = false)
public abstract class KeyChangeTechniqueOnKeyPressedProcedureMixin {

    /** Every test of a candidate runs inside that candidate's probe scope (the selected id and name). */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/mcreator/jujutsucraft/procedures/ChangeTechniqueTestProcedure;execute(Lnet/minecraft/world/entity/Entity;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$testCandidateInScope(Entity tested, Operation<Boolean> original, @Local(argsOnly = true) Entity entity) {
        JujutsucraftModVariables.PlayerVariables vars = JjcPlayerVariablesAdapter.findOrDefault(entity);
        try (TechniqueSelectionProbeEvaluator.CandidateProbeScope scope = KeyChangeTechniqueOnKeyPressedProcedureAdapter.beginCandidate(
                entity, vars.PlayerCurseTechnique, vars.PlayerSelectCurseTechnique, vars.PlayerSelectCurseTechniqueName)) {
            return original.call(tested);
        }
    }

    /**
     * Every String.equals in execute (the empty-slot "-----" comparisons): an empty slot that JJA
     * fills with a candidate is no longer empty, and the candidate becomes the selection.
     */
    @WrapOperation(
            method = "execute",
            at = @At(value = "INVOKE", target = "Ljava/lang/String;equals(Ljava/lang/Object;)Z"),
            remap = false,
            require = 1)
    private static boolean jja$resolveEmptySlotCandidate(
            String currentName,
            Object comparedValue,
            Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        JujutsucraftModVariables.PlayerVariables vars = JjcPlayerVariablesAdapter.findOrDefault(entity);
        TechniqueSelectionCandidate candidate = KeyChangeTechniqueOnKeyPressedProcedureAdapter.resolveEmptySlotCandidate(
                entity, currentName, comparedValue, vars.PlayerCurseTechnique, vars.PlayerSelectCurseTechnique);
        if (candidate.isEmpty()) {
            return original.call(currentName, comparedValue);
        }
        vars.PlayerSelectCurseTechniqueName = candidate.name();
        vars.PlayerSelectCurseTechniqueCost = candidate.cost();
        vars.PassiveTechnique = candidate.passive();
        vars.PhysicalAttack = candidate.physical();
        return false;
    }

    /** The branch modifier JJC reads as the shift key (Entity.m_6144_) is JJA's technique-branch key. */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6144_()Z"),
            remap = false,
            require = 1)
    private static boolean jja$resolveTechniqueBranchInput(boolean original, @Local(argsOnly = true) Entity entity) {
        return KeyChangeTechniqueOnKeyPressedProcedureAdapter.resolveTechniqueBranchInput(entity, original);
    }

    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"),
            remap = false,
            require = 1)
    private static ItemStack jja$resolveEquipmentRead(LivingEntity living, EquipmentSlot slot, Operation<ItemStack> original) {
        return KeyChangeTechniqueOnKeyPressedProcedureAdapter.resolveEquipmentRead(living, slot, original.call(living, slot));
    }
}
