/*
 * Widens when JujutsuCraft's Six Eyes data overlay is shown, by passing the viewer and the
 * procedure's own display result to the adapter and using its answer.
 */
package com.miravio.jja.mixin.jjc.client;

import com.miravio.jja.integration.jjc.adapter.client.DataSixEyesDisplayOverlayIngameProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.mcreator.jujutsucraft.procedures.DataSixEyesDisplayOverlayIngameProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = DataSixEyesDisplayOverlayIngameProcedure.class, remap = false)
public abstract class DataSixEyesDisplayOverlayIngameProcedureMixin {
    /** The overlay's display condition also holds for a viewer's owned summon. */
    @ModifyReturnValue(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static boolean jja$shouldDisplayOverlay(boolean display, Entity entity) {
        // entity is execute's own argument; the adapter's boolean becomes execute's return value
        // at every return.
        return DataSixEyesDisplayOverlayIngameProcedureAdapter.shouldDisplayOverlay(entity, display);
    }
}
