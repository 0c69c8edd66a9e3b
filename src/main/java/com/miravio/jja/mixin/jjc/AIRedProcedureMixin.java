/*
 * Adjusts two points in the Red AI procedure: reads of the Red entity's start flag from synced
 * data can be replaced by the adapter's answer, and each range attack call runs inside a damage
 * execution scope the adapter opens. Other synced data reads and the attack arguments pass through
 * unchanged.
 */
package com.miravio.jja.mixin.jjc;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.integration.jjc.adapter.procedure.AIRedProcedureAdapter;

import net.mcreator.jujutsucraft.entity.RedEntity;
import net.mcreator.jujutsucraft.procedures.AIRedProcedure;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AIRedProcedure.class, remap = false)
public abstract class AIRedProcedureMixin {
    /**
     * The place was inferred: every read of RedEntity's DATA_flag_start in execute is the test for
     * the started projectile body; other synced data reads stay native.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/network/syncher/SynchedEntityData;m_135370_(Lnet/minecraft/network/syncher/EntityDataAccessor;)Ljava/lang/Object;"), remap = false, require = 1)
    private static Object jja$resolveNativeStartedProjectileBody(SynchedEntityData data, EntityDataAccessor<?> accessor,
            Operation<Object> original, @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) Entity entity) {
        // The native read always runs, so the synced data is read once whether or not the adapter
        // then replaces the value.
        Object value = original.call(data, accessor);
        // Identity comparison against the accessor constant picks out the start flag only; if the
        // value is not a Boolean the pattern match fails and the value returns as read.
        return accessor == RedEntity.DATA_flag_start && value instanceof Boolean started
                ? AIRedProcedureAdapter.resolveNativeStartedProjectileBody(started, world, entity)
                : value;
    }

    /**
     * The place was inferred: each RangeAttackProcedure.execute call in execute is the projectile's
     * hit, made inside the red projectile damage cue.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/RangeAttackProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"), remap = false, require = 1)
    private static void jja$enterRedProjectileLogicalHitCue(LevelAccessor world, double x, double y, double z,
            Entity attacker, Operation<Void> original, @Local(argsOnly = true) Entity entity) {
        // Try-with-resources closes the scope after the attack returns or throws; the scope is
        // opened for the procedure's own entity argument, not the attacker passed to the call.
        try (DamageExecutionContext.Scope scope = AIRedProcedureAdapter.enterRedProjectileLogicalHitCue(entity)) {
            original.call(world, x, y, z, attacker);
        }
    }
}
