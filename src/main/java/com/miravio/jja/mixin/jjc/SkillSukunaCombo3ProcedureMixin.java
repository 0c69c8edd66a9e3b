/*
 * Every velocity assignment in the native third Sukuna combo procedure is routed through its
 * adapter. The adapter sees the moved entity and the native vector, and the wrapped call then
 * applies the vector it returns. The rest of execute runs untouched.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.miravio.jja.integration.jjc.adapter.procedure.SkillSukunaCombo3ProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.SkillSukunaCombo3Procedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SkillSukunaCombo3Procedure.class, remap = false)
public abstract class SkillSukunaCombo3ProcedureMixin {
    /**
     * Every m_20256_ call on an Entity in execute gets the solved endpoint velocity.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$fixPehkuiTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        // The entity passed on is the one the native code targeted, so the adapter's result always
        // lands on that same entity.
        original.call(movedEntity, SkillSukunaCombo3ProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }
}
