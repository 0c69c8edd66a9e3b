/*
 * Hooks the native consecutive-attack execute so that, just before each
 * RangeAttackProcedure.execute call in it, the adapter runs its line-segment step. The injection
 * does not cancel, so the native hit still follows right after.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.Attack4ConsecutiveAttacksProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.Attack4ConsecutiveAttacksProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Attack4ConsecutiveAttacksProcedure.class, remap = false)
public abstract class Attack4ConsecutiveAttacksProcedureMixin {
    /**
     * The place was inferred: before each RangeAttackProcedure.execute call in execute, taken as the
     * consecutive attack's hit.
     */
    @Inject(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/RangeAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"), remap = false, require = 1)
    private static void jja$nanamiLineSegmentBeforeFinalHit(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callbackInfo) {
        // The x, y and z arguments are not forwarded; the adapter receives only the world and the
        // attacking entity.
        Attack4ConsecutiveAttacksProcedureAdapter.jjaRunNanamiLineSegmentBeforeConsecutiveFinalHit(world, entity);
    }
}
