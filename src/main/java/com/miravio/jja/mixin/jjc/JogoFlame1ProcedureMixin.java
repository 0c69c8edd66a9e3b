/*
 * Records each entity that JogoFlame1Procedure.execute adds to the level as a projectile of the
 * caster, through JogoFlame1ProcedureAdapter, while leaving the native add itself unchanged.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.JogoFlame1ProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.JogoFlame1Procedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = JogoFlame1Procedure.class, remap = false)
public abstract class JogoFlame1ProcedureMixin {
    /**
     * The place was inferred: every entity the procedure adds to the level is a flame it fires,
     * recorded as a projectile of the caster.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"), remap = false, require = 1)
    private static boolean jja$recordDomainImbuedProjectile(Level level, Entity projectile, Operation<Boolean> original,
            @Local(argsOnly = true) Entity entity) {
        // The native add runs first, so the projectile reaches the adapter only after the level
        // has handled it.
        boolean added = original.call(level, projectile);
        // Recording happens whether or not the add returned true.
        JogoFlame1ProcedureAdapter.recordDomainImbuedProjectile(entity, projectile);
        // execute receives the native result unchanged.
        return added;
    }
}
