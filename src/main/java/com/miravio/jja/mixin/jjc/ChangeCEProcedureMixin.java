/*
 * Wraps JJC's CE change so that JJA records an observation before the native change runs, then
 * synchronizes its own accounting from that observation and the requested amount afterwards.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.ChangeCEProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.mcreator.jujutsucraft.procedures.ChangeCEProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ChangeCEProcedure.class, remap = false)
public abstract class ChangeCEProcedureMixin {

    /** The queued change is observed before JJC changes CE and reconciled with JJA's accounting after. */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$reconcileChange(Entity entity, double requestedChange, Operation<Void> original) {
        ChangeCEProcedureAdapter.ChangeObservation observation = ChangeCEProcedureAdapter.observeBeforeJjc(entity);
        original.call(entity, requestedChange);
        // Order matters: the observation has to predate the native call. This step runs only when
        // original.call returns normally, since there is no finally.
        ChangeCEProcedureAdapter.synchronizeAfterJjc(entity, requestedChange, observation);
    }
}
