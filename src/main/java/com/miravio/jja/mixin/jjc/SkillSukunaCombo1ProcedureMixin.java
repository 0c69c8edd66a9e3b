/*
 * Wraps two kinds of calls inside the native first Sukuna combo procedure. Each velocity
 * assignment on an entity goes through the adapter, and the adapter's vector is the one applied.
 * Each RangeAttackProcedure call runs inside a damage execution scope opened from the procedure's
 * own entity argument, so damage dealt during that call is attributed to a physical strike. The
 * scope closes when the call returns or throws.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.integration.jjc.adapter.procedure.SkillSukunaCombo1ProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.SkillSukunaCombo1Procedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SkillSukunaCombo1Procedure.class, remap = false)
public abstract class SkillSukunaCombo1ProcedureMixin {
    /**
     * Every m_20256_ call on an Entity in execute gets the solved endpoint velocity.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$fixPehkuiTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        // Only the adapter's returned vector reaches the entity, and the native call still runs
        // once per wrapped call.
        original.call(movedEntity, SkillSukunaCombo1ProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }

    /**
     * The place was inferred: every RangeAttackProcedure.execute call in execute is a strike, run as a
     * physical attack of the entity.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/RangeAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"), remap = false, require = 1)
    private static void jja$enterPhysicalStrike(LevelAccessor world, double x, double y, double z, Entity attacker,
            Operation<Void> original, @Local(argsOnly = true) Entity entity) {
        // The scope is opened for the procedure's entity argument, not the attacker passed to the
        // range attack. Try-with-resources closes it before the wrapper returns or rethrows, and
        // it skips the close if the adapter returns null.
        try (DamageExecutionContext.Scope scope = SkillSukunaCombo1ProcedureAdapter.enterPhysicalStrike(entity)) {
            original.call(world, x, y, z, attacker);
        }
    }
}
