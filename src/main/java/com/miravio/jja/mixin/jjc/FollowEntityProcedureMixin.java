package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.FollowEntityProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.FollowEntityProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * shouldPreventIdleDespawn names no call or read inside the procedure and is not joined here.
 */
@Mixin(value = FollowEntityProcedure.class, remap = false)
public abstract class FollowEntityProcedureMixin {
    /** Every command the procedure runs (place inferred): the follow teleport goes to the assigned ally. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/commands/Commands;m_230957_(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;)I"),
            remap = false, require = 1)
    private static int jja$remapFollowTeleportInstruction(Commands commands, CommandSourceStack source, String command,
            Operation<Integer> original, @Local(argsOnly = true) Entity entity) {
        return original.call(commands, source, FollowEntityProcedureAdapter.remapFollowTeleportInstruction(entity, command));
    }

    /**
     * Every Entity.m_20185_ read in execute (place inferred); the adapter changes only the owner's x,
     * to the assigned ally's.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20185_()D"), remap = false, require = 1)
    private static double jja$resolveAssignedFollowTargetX(Entity coordinateOwner, Operation<Double> original,
            @Local(argsOnly = true) Entity entity) {
        return FollowEntityProcedureAdapter.resolveAssignedFollowTargetX(entity, coordinateOwner, original.call(coordinateOwner));
    }

    /** Every Entity.m_20186_ read in execute, as for x. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20186_()D"), remap = false, require = 1)
    private static double jja$resolveAssignedFollowTargetY(Entity coordinateOwner, Operation<Double> original,
            @Local(argsOnly = true) Entity entity) {
        return FollowEntityProcedureAdapter.resolveAssignedFollowTargetY(entity, coordinateOwner, original.call(coordinateOwner));
    }

    /** Every Entity.m_20189_ read in execute, as for x. */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20189_()D"), remap = false, require = 1)
    private static double jja$resolveAssignedFollowTargetZ(Entity coordinateOwner, Operation<Double> original,
            @Local(argsOnly = true) Entity entity) {
        return FollowEntityProcedureAdapter.resolveAssignedFollowTargetZ(entity, coordinateOwner, original.call(coordinateOwner));
    }
}
