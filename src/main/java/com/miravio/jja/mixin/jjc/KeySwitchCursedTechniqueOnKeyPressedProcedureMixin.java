/*
 * Lets JJA take over the switch-technique key press: at the head of the native procedure the press
 * is offered to the adapter with the world, position and entity, and the native switch is skipped
 * whenever the adapter reports that it handled the press.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.KeySwitchCursedTechniqueOnKeyPressedProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.KeySwitchCursedTechniqueOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeySwitchCursedTechniqueOnKeyPressedProcedure.class, remap = false)
public abstract class KeySwitchCursedTechniqueOnKeyPressedProcedureMixin {

    /**
     * A virtual deck switch JJA handles replaces the native technique switch.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private static void jja$handleVirtualDeckSwitch(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        // The adapter's boolean is the only signal: true means it has done the switch, and a HEAD
        // cancel returns before any native code, so no second switch fires; false leaves the
        // native procedure to run unchanged.
        if (KeySwitchCursedTechniqueOnKeyPressedProcedureAdapter.handleVirtualDeckSwitch(world, x, y, z, entity)) {
            ci.cancel();
        }
    }
}
