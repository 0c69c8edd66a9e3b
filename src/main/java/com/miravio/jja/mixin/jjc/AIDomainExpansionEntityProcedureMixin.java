/*
 * Replaces the domain collapse radius that the AI domain expansion procedure reads from the shared
 * map variables with a value the adapter resolves for the entity running the procedure.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AIDomainExpansionEntityProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.AIDomainExpansionEntityProcedure;
import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AIDomainExpansionEntityProcedure.class, remap = false)
public abstract class AIDomainExpansionEntityProcedureMixin {

    /**
     * Every read of the map's DomainExpansionRadius in execute is the managed shell's collapse
     * radius; the place was inferred from the adapter's radius value.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "FIELD",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D",
            opcode = Opcodes.GETFIELD), remap = false, require = 1)
    private static double jja$managedShellCollapseRadius(double radius, @Local(argsOnly = true) Entity entity) {
        // The adapter gets both the procedure's entity argument and the radius read natively, so
        // it can return the native value or its own; require = 1 makes loading fail if execute has
        // no such field read.
        return AIDomainExpansionEntityProcedureAdapter.resolveManagedShellCollapseRadius(entity, radius);
    }
}
