/*
 * Adjusts the kick in SkillKashimoKickProcedure.execute at three kinds of site: two cnt6
 * comparisons that steer charging, and the velocity writes. Each comparison's boolean result is
 * handed to SkillKashimoKickProcedureAdapter together with the procedure's entity and replaced by
 * what the adapter returns. This lets the adapter keep the kick charging or end it regardless of
 * the native threshold. Each m_20256_ call on an Entity has its Vec3 replaced by
 * adjustTargetedVelocity before the native call runs.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.integration.jjc.adapter.procedure.SkillKashimoKickProcedureAdapter;

import net.mcreator.jujutsucraft.procedures.SkillKashimoKickProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SkillKashimoKickProcedure.class, remap = false)
public abstract class SkillKashimoKickProcedureMixin {
    /**
     * The place was inferred: the cnt6 comparison that keeps the kick charging.
     */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "getDouble", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D")
    @Expression("?.getDouble('cnt6') < ?")
    private static boolean jja$isStillCharging(boolean original, @Local(argsOnly = true) Entity entity) {
        // The expression matches the comparison itself, so original is the native result of cnt6
        // below its bound. For example, if cnt6 is still under the bound, original is true, and
        // the adapter may return false to stop the charge early.
        return SkillKashimoKickProcedureAdapter.isStillCharging(entity, original);
    }

    /**
     * The place was inferred: the cnt6 comparison that finds the charge full.
     */
    @ModifyExpressionValue(method = "execute", at = @At("MIXINEXTRAS:EXPRESSION"), remap = false, require = 1)
    @Definition(id = "getDouble", method = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D")
    @Expression("?.getDouble('cnt6') >= ?")
    private static boolean jja$isFullChargeReached(boolean original, @Local(argsOnly = true) Entity entity) {
        // The two expressions are matched and modified separately, and neither wrapper consults
        // the other. On the same run the adapter could therefore report both still charging and
        // charge full.
        return SkillKashimoKickProcedureAdapter.isFullChargeReached(entity, original);
    }

    /**
     * Every m_20256_ call on an Entity in execute gets the solved endpoint velocity.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20256_(Lnet/minecraft/world/phys/Vec3;)V"), remap = false, require = 1)
    private static void jja$fixPehkuiTargetedVelocity(Entity movedEntity, Vec3 velocity, Operation<Void> original) {
        // The adapter receives the receiver of each m_20256_ call, not the caster. It can
        // therefore tell which entity is being moved, and what it returns is the only velocity the
        // native call applies.
        original.call(movedEntity, SkillKashimoKickProcedureAdapter.adjustTargetedVelocity(movedEntity, velocity));
    }
}
