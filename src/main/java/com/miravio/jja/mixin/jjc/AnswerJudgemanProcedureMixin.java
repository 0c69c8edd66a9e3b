package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AnswerJudgemanProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AnswerJudgemanProcedure;
import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The judgeman's reach follows the domain's current radius, measured from the owner's feet.
 */
@Mixin(value = AnswerJudgemanProcedure.class, remap = false)
public abstract class AnswerJudgemanProcedureMixin {

    /**
     * Every read of the map's DomainExpansionRadius in execute; the place was inferred from the
     * adapter's radius value.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "FIELD",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D",
            opcode = Opcodes.GETFIELD), remap = false, require = 1)
    private static double jja$currentRadius(double radius, @Local(argsOnly = true) Entity entity) {
        return AnswerJudgemanProcedureAdapter.resolveCurrentRadius(entity, radius);
    }

    /**
     * Every entity-to-entity squared distance in execute, with the receiver as the target; the
     * place was inferred from the adapter's parameters.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_20280_(Lnet/minecraft/world/entity/Entity;)D"),
            remap = false, require = 1)
    private static double jja$feetAnchorDistanceSquared(Entity target, Entity other, Operation<Double> original,
            @Local(argsOnly = true) Entity entity) {
        return AnswerJudgemanProcedureAdapter.resolveFeetAnchorDistanceSquared(entity, target,
                original.call(target, other));
    }
}
