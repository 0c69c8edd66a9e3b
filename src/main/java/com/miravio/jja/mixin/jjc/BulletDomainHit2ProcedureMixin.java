package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.BulletDomainHit2ProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.BulletDomainHit2Procedure;
import net.minecraft.world.entity.Entity;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * shouldRunDomainSureHit is not joined: nothing shows where it sits.
 */
@Mixin(value = BulletDomainHit2Procedure.class, remap = false)
public abstract class BulletDomainHit2ProcedureMixin {

    /**
     * Every read of the map's DomainExpansionRadius in execute; the place was inferred from the
     * adapter's radius value.
     */
    @ModifyExpressionValue(method = "execute", at = @At(value = "FIELD",
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$MapVariables;DomainExpansionRadius:D",
            opcode = Opcodes.GETFIELD), remap = false, require = 1)
    private static double jja$currentRadius(double radius, @Local(argsOnly = true) Entity entity) {
        return BulletDomainHit2ProcedureAdapter.resolveCurrentRadius(entity, radius);
    }
}
