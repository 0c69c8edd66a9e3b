/*
 * Brackets JujutsuCraft's strong Okkotsu attack with a CE particle context. When execute starts,
 * the adapter is told to enter it for the entity, and when execute returns normally it is told to
 * leave it.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.AttackStrongOkkotsuProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AttackStrongOkkotsuProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AttackStrongOkkotsuProcedure.class, remap = false)
public abstract class AttackStrongOkkotsuProcedureMixin {
    /**
     * Enters the particle context at HEAD; the matching exit sits at every normal return of execute.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, require = 1)
    private static void jja$enterCEParticleContext(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callbackInfo) {
        // Runs before any of the procedure body, so every particle the body spawns falls inside
        // the context.
        AttackStrongOkkotsuProcedureAdapter.enterCEParticleContext(entity);
    }

    /**
     * A RETURN injection fires only at return instructions, so this exit is not reached if execute
     * throws.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static void jja$exitCEParticleContext(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callbackInfo) {
        // Exit takes no entity, so the adapter must close the context without being told whose it
        // was.
        AttackStrongOkkotsuProcedureAdapter.exitCEParticleContext();
    }
}
