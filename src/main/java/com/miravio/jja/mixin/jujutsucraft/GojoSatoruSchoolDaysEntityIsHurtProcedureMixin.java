/*
 * Adjusts three inputs to GojoSatoruSchoolDaysEntityIsHurtProcedure.execute through
 * GojoSatoruSchoolDaysEntityIsHurtProcedureHook: the first 0.75 constant, the first 0.25 constant,
 * and every double read from a CompoundTag by key. Each replacement also gets execute's Entity
 * parameter. That lets the hook return the stock value for some entities and a different one for
 * others.
 */
package com.miravio.jja.mixin.jujutsucraft;

import com.miravio.jja.hook.jujutsucraft.GojoSatoruSchoolDaysEntityIsHurtProcedureHook;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.GojoSatoruSchoolDaysEntityIsHurtProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = GojoSatoruSchoolDaysEntityIsHurtProcedure.class, remap = false)
public abstract class GojoSatoruSchoolDaysEntityIsHurtProcedureMixin {
    /**
     * ordinal = 0 limits this to the first 0.75 literal in execute; any later 0.75 literals keep
     * their value.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(
                    value = "CONSTANT",
                    args = "doubleValue=0.75",
                    ordinal = 0
            ),
            remap = false,
            require = 1
    )
    private static double jja$widenBodyFatalOuterHurtGate(double threshold,
                                                           @Local(argsOnly = true) Entity entity) {
        return GojoSatoruSchoolDaysEntityIsHurtProcedureHook.resolveBodyFatalDyingThreshold(
                entity,
                threshold
        );
    }

    /**
     * Both constant hooks call resolveBodyFatalDyingThreshold. Its threshold argument is 0.75 when
     * called from the previous method and 0.25 when called from this one.
     */
    @ModifyExpressionValue(
            method = "execute",
            at = @At(
                    value = "CONSTANT",
                    args = "doubleValue=0.25",
                    ordinal = 0
            ),
            remap = false,
            require = 1
    )
    private static double jja$widenBodyFatalDyingGate(double threshold,
                                                       @Local(argsOnly = true) Entity entity) {
        return GojoSatoruSchoolDaysEntityIsHurtProcedureHook.resolveBodyFatalDyingThreshold(
                entity,
                threshold
        );
    }

    /**
     * m_128459_ is the (String)D read on CompoundTag, matched by its runtime name because remap is
     * off. Every such call in execute is wrapped.
     */
    @WrapOperation(
            method = "execute",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"
            ),
            remap = false,
            require = 1
    )
    private static double jja$allowBodyFatalThroughSkillGate(
            CompoundTag tag,
            String key,
            Operation<Double> original,
            @Local(argsOnly = true) Entity entity
    ) {
        // The original read always runs first, so the hook decides from the entity, the key and
        // the stored value. Its return replaces the value execute receives.
        return GojoSatoruSchoolDaysEntityIsHurtProcedureHook.resolveBodyFatalSkillGate(
                entity,
                key,
                original.call(tag, key)
        );
    }
}
