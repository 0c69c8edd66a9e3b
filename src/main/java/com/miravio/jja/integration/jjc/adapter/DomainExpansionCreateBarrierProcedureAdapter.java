/*
 * Supplies the domain-expansion barrier-creation procedure with overrides and notifications. Two
 * checks return fixed answers. The barrierless crouch check, the reserved roll and the
 * start-of-barrier events go through JjcDomainBarrierCreationAdapterSupport, and native barrier
 * builds go through DomainBarrierProjectionRuntime. The class keeps no state of its own.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.barrier.de.DomainBarrierProjectionRuntime;
import com.miravio.jja.jujutsu.barrier.de.DomainNativeBarrierBuildInvoker;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class DomainExpansionCreateBarrierProcedureAdapter {
	private DomainExpansionCreateBarrierProcedureAdapter() {
	}

	/**
	 * Ignores both target and effect and always returns false, so any caller that consults this
	 * check does not apply the nearby slowness.
	 */
	public static boolean shouldApplyNearbySlowness(LivingEntity target, MobEffectInstance slownessEffect) {
		return false;
	}

	/**
	 * Returns true whatever fallback is passed, so the barrierless domain select check is always
	 * forced on.
	 */
	public static boolean forceBarrierlessDomainSelectCheck(boolean fallback) {
		return true;
	}

	public static boolean resolveBarrierlessDomainCrouchCheck(Entity source, boolean fallback) {
		return JjcDomainBarrierCreationAdapterSupport.shouldUseClosedBarrierCrouchCheck(source, fallback);
	}

	public static void latchDomainImbueSessionAtBarrierStart(Entity source) {
		JjcDomainBarrierCreationAdapterSupport.latchImbueSession(source);
	}

	public static void onBarrierCreateStart(Entity source, double barrierRadius) {
		JjcDomainBarrierCreationAdapterSupport.barrierCreateStart(source, barrierRadius);
	}

	public static double resolveReservedBarrierlessDomainRoll(double fallback, Entity source) {
		return JjcDomainBarrierCreationAdapterSupport.reservedBarrierlessDomainRoll(fallback, source);
	}

	/**
	 * The builder is handed to the projection runtime rather than invoked here, so that runtime
	 * decides when and in which space the build runs.
	 */
	public static void runNativeBarrierBuildInLinkedSpace(
			LevelAccessor world,
			Entity source,
			DomainNativeBarrierBuildInvoker builder) {
		DomainBarrierProjectionRuntime.runNativeBarrierBuildInLinkedSpace(world, source, builder);
	}

	public static void observeNativeBarrierInvocation(Entity source) {
		DomainBarrierProjectionRuntime.observeNativeBarrierInvocation(source);
	}
}
