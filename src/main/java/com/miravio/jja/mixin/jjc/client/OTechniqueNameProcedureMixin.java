/*
 * Runs on the client and replaces the technique name OTechniqueNameProcedure.execute returns with
 * whatever OTechniqueNameProcedureAdapter.resolveDisplayName gives for the entity and that
 * original string.
 */
package com.miravio.jja.mixin.jjc.client;

import com.miravio.jja.integration.jjc.client.OTechniqueNameProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.mcreator.jujutsucraft.procedures.OTechniqueNameProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = OTechniqueNameProcedure.class, remap = false)
public abstract class OTechniqueNameProcedureMixin {
    /**
     * The trailing Entity parameter captures execute's own argument, and the hook acts at each
     * return point of execute.
     */
    @ModifyReturnValue(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static String jja$translateTechniqueName(String original, Entity entity) {
        return OTechniqueNameProcedureAdapter.resolveDisplayName(entity, original);
    }
}
