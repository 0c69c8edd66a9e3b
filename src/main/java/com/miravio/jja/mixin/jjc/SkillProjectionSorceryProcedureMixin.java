/*
 * Wraps each m_7292_ effect application in SkillProjectionSorceryProcedure.execute in three steps.
 * SkillProjectionSorceryProcedureAdapter first chooses the instance to apply, then the native call
 * applies it to the target, and finally the adapter is told the outcome.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.SkillProjectionSorceryProcedureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.SkillProjectionSorceryProcedure;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SkillProjectionSorceryProcedure.class, remap = false)
public abstract class SkillProjectionSorceryProcedureMixin {

    /**
     * The freeze: every m_7292_ in execute (place inferred; the adapter rewrites only
     * PROJECTION_SORCERY on others), resolved before and reported after the native application.
     */
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
            remap = false, require = 1)
    private static boolean jja$applyProjectionSorceryEffect(LivingEntity target, MobEffectInstance effect,
            Operation<Boolean> original, @Local(argsOnly = true) LevelAccessor world, @Local(argsOnly = true) Entity entity) {
        // The adapter sees both the caster and the target, so the same effect can be adjusted
        // differently for each target hit.
        MobEffectInstance adjusted = SkillProjectionSorceryProcedureAdapter.resolveProjectionSorceryEffect(entity, target, effect);
        // The native call applies the adjusted instance, not the original effect.
        boolean applied = original.call(target, adjusted);
        // The follow-up receives the instance that was actually applied together with the native
        // result, so a false result, meaning the effect was not taken, is visible to it.
        SkillProjectionSorceryProcedureAdapter.afterProjectionSorceryEffect(world, entity, target, adjusted, applied);
        // The native boolean is returned unchanged, so the code in execute that follows m_7292_
        // behaves as if the call had not been wrapped.
        return applied;
    }
}
