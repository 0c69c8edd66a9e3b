/*
 * Feeds the domain-expansion active-tick procedure with replacement values and tick callbacks.
 * Most methods forward to JjcDomainExpansionTickAdapterSupport and pass along the value the caller
 * computed itself as fallback. Simple-domain decay comes from AntiDomainErosion, and native
 * barrier builds go through DomainBarrierProjectionRuntime. Two intervals are pinned to 1.0
 * regardless of input. Effect removal returns a SimpleDomainExpireGuard.Scope from the support
 * class to the caller.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainErosion;
import com.miravio.jja.jujutsu.barrier.de.DomainBarrierProjectionRuntime;
import com.miravio.jja.jujutsu.barrier.de.DomainNativeBarrierBuildInvoker;
import com.miravio.jja.jujutsu.barrier.sd.SimpleDomainExpireGuard;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

public final class DomainExpansionOnEffectActiveTickProcedureAdapter {
	private DomainExpansionOnEffectActiveTickProcedureAdapter() {
	}

	public static boolean shouldRunNativeSureHit(Entity source) {
		return JjcDomainExpansionTickAdapterSupport.shouldRunNativeSureHit(source);
	}

	/**
	 * The caller's decay root is passed to AntiDomainErosion together with both the world source
	 * and the target, and the returned root replaces it.
	 */
	public static double normalizeSimpleDomainDurationDecayRoot(double fallback, Entity worldSource, Entity target) {
		return AntiDomainErosion.resolveDecayRoot(fallback, worldSource, target);
	}

	/**
	 * Ignores fallback and returns 1.0, so the simple domain tick interval is fixed at one
	 * whatever the caller computed.
	 */
	public static double resolveSimpleDomainTickInterval(double fallback) {
		return 1.0D;
	}

	public static void onActiveTick(Entity source) {
		JjcDomainExpansionTickAdapterSupport.activeTick(source);
	}

	public static void onPostActiveTick(Entity source) {
		JjcDomainExpansionTickAdapterSupport.postActiveTick(source);
	}

	public static void tickCounter(Entity source) {
		JjcDomainExpansionTickAdapterSupport.tickCounter(source);
	}

	/**
	 * Both entities and both power values go to the support class, which records the clash and
	 * returns the threshold the caller uses in place of its own fallback.
	 */
	public static double recordClashDomainPowerThreshold(
			double fallback,
			Entity source,
			Entity target,
			double sourcePower,
			double targetPower) {
		return JjcDomainExpansionTickAdapterSupport.recordClashPower(fallback, source, target, sourcePower, targetPower);
	}

	/**
	 * The caller's own multiplier and threshold are passed as fallback, and these two methods
	 * return whatever the support class chooses in their place.
	 */
	public static double resolveBarrierlessDomainClashStrengthMultiplier(double fallback) {
		return JjcDomainExpansionTickAdapterSupport.barrierlessDomainClashMultiplier(fallback);
	}

	public static double resolveOpenClosedFixedDurationDefeatThreshold(double fallback) {
		return JjcDomainExpansionTickAdapterSupport.openClosedDefeatThreshold(fallback);
	}

	/**
	 * vanillaEntities is the list the caller already gathered from area with predicate. The
	 * support class gets the same query inputs plus the source and returns the list the caller
	 * should use instead.
	 */
	public static <T extends Entity> List<T> appendMappedClashCandidates(
			LevelAccessor world,
			Class<T> type,
			AABB area,
			Predicate<? super T> predicate,
			List<T> vanillaEntities,
			Entity source) {
		return JjcDomainExpansionTickAdapterSupport.appendMappedClashCandidates(
				world,
				type,
				area,
				predicate,
				vanillaEntities,
				source);
	}

	/**
	 * The caller's penalty goes in as fallback, and the support class's answer replaces it.
	 */
	public static double removeClashDamagePenalty(double fallback) {
		return JjcDomainExpansionTickAdapterSupport.removeClashDamagePenalty(fallback);
	}

	/**
	 * The caller's tag, key and already-read value are passed with the source, and the support
	 * class returns the total damage to use instead.
	 */
	public static double resolveAccumulatedTotalDamage(Entity source, CompoundTag data, String key, double fallback) {
		return JjcDomainExpansionTickAdapterSupport.accumulatedTotalDamage(source, data, key, fallback);
	}

	/**
	 * Like the simple domain tick interval, this ignores fallback and always returns 1.0.
	 */
	public static double modifyDrainInterval(double fallback) {
		return 1.0D;
	}

	public static float getEffectiveHealth(Entity source, float fallback) {
		return JjcDomainExpansionTickAdapterSupport.effectiveHealth(source, fallback);
	}

	public static double resolveCurrentRadius(Entity source, double fallback) {
		return JjcDomainExpansionTickAdapterSupport.currentRadius(source, fallback);
	}

	/**
	 * The result is a squared distance like fallback, so it can stand in wherever the caller
	 * compares squared distances.
	 */
	public static double resolveMappedClashDistanceSquared(Entity source, Entity target, double fallback) {
		return JjcDomainExpansionTickAdapterSupport.mappedClashDistanceSquared(source, target, fallback);
	}

	public static void runNativeBarrierBuildInLinkedSpace(
			LevelAccessor world,
			Entity source,
			DomainNativeBarrierBuildInvoker builder) {
		DomainBarrierProjectionRuntime.runNativeBarrierBuildInLinkedSpace(world, source, builder);
	}

	public static void observeNativeBarrierInvocation(Entity source) {
		DomainBarrierProjectionRuntime.observeNativeBarrierInvocation(source);
	}

	/**
	 * Returns the scope that the support class creates for removing mobEffect from entity, and the
	 * caller receives it directly.
	 */
	public static SimpleDomainExpireGuard.Scope beginDomainEffectRemoval(
			LivingEntity entity,
			MobEffect mobEffect) {
		return JjcDomainExpansionTickAdapterSupport.beginEffectRemoval(entity, mobEffect);
	}
}
