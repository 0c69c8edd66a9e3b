/*
 * Hooks JujutsuCraft's rifle attack in two places. A wrapper around the whole execute call opens a
 * physical-attack scope for the entity through the adapter and closes it afterwards. An injection
 * just before each RangeAttackProcedure.execute call inside the body hands the world and entity to
 * the adapter. Because that injection sits inside the wrapped method, the adapter's line-segment
 * step runs while the scope is open.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.miravio.jja.integration.jjc.adapter.procedure.AttackRifleProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.AttackRifleProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With remap = false, the method names and descriptors below are used exactly as written, so they
 * must match the names the JujutsuCraft class has at runtime.
 */
@Mixin(value = AttackRifleProcedure.class, remap = false)
public abstract class AttackRifleProcedureMixin {
    /**
     * The whole attack runs as a physical attack of the entity; the scope closes even when the
     * procedure throws.
     */
    @WrapMethod(method = "execute", remap = false, require = 1)
    private static void jja$physicalAttackScope(LevelAccessor world, double x, double y, double z, Entity entity, Operation<Void> original) {
        AttackRifleProcedureAdapter.enterPhysicalAttackScope(entity);
        try {
            // The original arguments pass through unchanged; the wrapper changes only what happens
            // around the call.
            original.call(world, x, y, z, entity);
        } finally {
            AttackRifleProcedureAdapter.exitPhysicalAttackScope(entity);
        }
    }

    /**
     * The place was inferred: before each RangeAttackProcedure.execute call, taken as the shot.
     */
    @Inject(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/RangeAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"), remap = false, require = 1)
    private static void jja$nanamiLineSegmentBeforeProjectile(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callbackInfo) {
        // Only world and entity reach the adapter; the x, y, z given to execute are not used by
        // this hook.
        AttackRifleProcedureAdapter.runNanamiLineSegmentBeforeProjectile(world, entity);
    }
}
