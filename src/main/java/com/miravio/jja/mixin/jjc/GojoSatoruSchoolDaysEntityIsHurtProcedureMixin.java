/*
 * Lets the adapter reshape three checks in JJC's school-days Gojo hurt procedure. The first 0.75
 * and the first 0.25 double constants each pass through the adapter's dying-threshold resolver.
 * Every m_128459_ double read from a CompoundTag in execute passes through its skill-gate
 * resolver. Each hook also receives the procedure's Entity argument, so every decision can depend
 * on the entity being hurt.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.procedure.GojoSatoruSchoolDaysEntityIsHurtProcedureAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.procedures.GojoSatoruSchoolDaysEntityIsHurtProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes JJC Gojo body-fatal decisions through one adapter.
 */
@Mixin(value = GojoSatoruSchoolDaysEntityIsHurtProcedure.class, remap = false)
public abstract class GojoSatoruSchoolDaysEntityIsHurtProcedureMixin {

	/**
	 * ordinal = 0 limits this hook to the first 0.75 in execute, and later occurrences keep their
	 * value.
	 */
	@ModifyExpressionValue(
			method = "execute",
			at = @At(
					value = "CONSTANT",
					args = "doubleValue=0.75",
					ordinal = 0),
			remap = false,
			require = 1)
	private static double jja$widenBodyFatalOuterHurtGate(double threshold, @Local(argsOnly = true) Entity entity) {
		// Both threshold hooks call the same resolver, and each passes in its own constant, so
		// 0.75 and 0.25 reach the adapter as different inputs.
		return GojoSatoruSchoolDaysEntityIsHurtProcedureAdapter.resolveBodyFatalDyingThreshold(entity, threshold);
	}

	@ModifyExpressionValue(
			method = "execute",
			at = @At(
					value = "CONSTANT",
					args = "doubleValue=0.25",
					ordinal = 0),
			remap = false,
			require = 1)
	private static double jja$widenBodyFatalDyingGate(double threshold, @Local(argsOnly = true) Entity entity) {
		// Only the first 0.25 in execute is replaced, and its value goes to the same resolver as
		// the 0.75 gate.
		return GojoSatoruSchoolDaysEntityIsHurtProcedureAdapter.resolveBodyFatalDyingThreshold(entity, threshold);
	}

	/**
	 * No ordinal is set, so every m_128459_ call in execute is wrapped, and require = 1 demands at
	 * least one.
	 */
	@WrapOperation(
			method = "execute",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/nbt/CompoundTag;m_128459_(Ljava/lang/String;)D"),
			remap = false,
			require = 1)
	private static double jja$allowBodyFatalThroughSkillGate(
			CompoundTag tag,
			String key,
			Operation<Double> original,
			@Local(argsOnly = true) Entity entity) {
		// The tag is read first exactly as JJC would read it. The key and the read value then go
		// to the adapter, whose result replaces the value JJC sees.
		return GojoSatoruSchoolDaysEntityIsHurtProcedureAdapter.resolveBodyFatalSkillGate(
				entity,
				key,
				original.call(tag, key));
	}
}
