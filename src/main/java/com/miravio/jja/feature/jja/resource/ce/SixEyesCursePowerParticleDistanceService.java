/*
 * Decides how far the server sends particle packets and how wide visible curse-power particles are
 * scanned, multiplying vanilla distances by 5 for qualifying viewers. The public packet overload
 * gathers the inputs and hands them to a pure boolean overload: whether the packet is a
 * curse-power particle, whether the viewer has Six Eyes, whether they are blindfolded, and the
 * thread-local Sukuna scope. The shorter package-private overloads default the missing flags to
 * false. The Sukuna scope persists on the thread until clearSukunaTargetedParticleScope runs.
 */
package com.miravio.jja.feature.jja.resource.ce;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.traits.sixeyes.SixEyesBlindfoldRules;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SixEyesCursePowerParticleDistanceService {
	private static final double SIX_EYES_DISTANCE_MULTIPLIER = 5.0D;
	/**
	 * Thread-local, so a scope entered on one thread does not affect sends on another. The initial
	 * FALSE means get never returns null, and the unboxing in isSukunaTargetedParticleScopeActive
	 * cannot throw.
	 */
	private static final ThreadLocal<Boolean> SUKUNA_TARGETED_PARTICLE_SCOPE =
			ThreadLocal.withInitial(() -> Boolean.FALSE);

	private SixEyesCursePowerParticleDistanceService() {
	}

	public static double resolveParticleSendDistance(double vanillaDistance, ServerPlayer viewer, boolean longDistance,
			Packet<?> packet) {
		// Any other packet type counts as not a curse-power particle, so it keeps the vanilla
		// distance.
		boolean cursePowerParticle = packet instanceof ClientboundLevelParticlesPacket particlesPacket
				&& CursePowerParticleIdRules.isCursePowerParticle(particlesPacket.m_132322_());
		return resolveParticleSendDistance(vanillaDistance, longDistance, cursePowerParticle,
				hasSixEyes(viewer), SixEyesBlindfoldRules.hasBlindfoldEquipped(viewer), isSukunaTargetedParticleScopeActive());
	}

	static double resolveParticleSendDistance(double vanillaDistance, boolean longDistance,
			boolean cursePowerParticle, boolean hasSixEyes) {
		return resolveParticleSendDistance(vanillaDistance, longDistance, cursePowerParticle, hasSixEyes, false);
	}

	static double resolveParticleSendDistance(double vanillaDistance, boolean longDistance,
			boolean cursePowerParticle, boolean hasSixEyes, boolean blindfolded) {
		return resolveParticleSendDistance(vanillaDistance, longDistance, cursePowerParticle, hasSixEyes, blindfolded, false);
	}

	/**
	 * With vanilla 32 for a curse-power particle, not long distance: Six Eyes and no blindfold
	 * gives 160, and blindfolded gives 32 unless the Sukuna scope is active, which gives 160. A
	 * long-distance send always stays at 32.
	 */
	static double resolveParticleSendDistance(double vanillaDistance, boolean longDistance,
			boolean cursePowerParticle, boolean hasSixEyes, boolean blindfolded, boolean sukunaTargetedScope) {
		// The Sukuna targeted scope extends the distance regardless of the viewer's Six Eyes or blindfold
		if (longDistance || !cursePowerParticle || (!sukunaTargetedScope && (!hasSixEyes || blindfolded))) {
			return vanillaDistance;
		}

		return vanillaDistance * SIX_EYES_DISTANCE_MULTIPLIER;
	}

	public static void enterSukunaTargetedParticleScope() {
		SUKUNA_TARGETED_PARTICLE_SCOPE.set(Boolean.TRUE);
	}

	public static void clearSukunaTargetedParticleScope() {
		// Uses remove rather than set(FALSE), so the thread's entry is dropped and the initial
		// FALSE applies again.
		SUKUNA_TARGETED_PARTICLE_SCOPE.remove();
	}

	static boolean isSukunaTargetedParticleScopeActive() {
		return SUKUNA_TARGETED_PARTICLE_SCOPE.get();
	}

	/**
	 * Multiplies unconditionally; it checks neither Six Eyes nor blindfold.
	 */
	public static double extendVisibleCursePowerParticleScanRadius(double vanillaRadius) {
		return vanillaRadius * SIX_EYES_DISTANCE_MULTIPLIER;
	}

	public static double extendVisibleCursePowerParticleScanRadius(double vanillaRadius, Entity viewer) {
		// The blindfold check needs a LivingEntity. A non-living or null viewer fails the
		// instanceof and gets the extended radius.
		if (viewer instanceof LivingEntity livingEntity && SixEyesBlindfoldRules.hasBlindfoldEquipped(livingEntity)) {
			return vanillaRadius;
		}

		return extendVisibleCursePowerParticleScanRadius(vanillaRadius);
	}

	/**
	 * Either the stored FlagSixEyes flag or an active SIX_EYES effect qualifies; a null viewer
	 * never does. The flag is checked first, so the effect is looked up only when the flag is
	 * false.
	 */
	static boolean hasSixEyes(ServerPlayer viewer) {
		if (viewer == null) {
			return false;
		}

		if (JjaJujutsucraftRuntimeApi.jjaGetPlayerVariablesOrDefault(viewer).FlagSixEyes) {
			return true;
		}

		// The registered effect may be missing, so null is guarded before the effect check.
		MobEffect sixEyes = JujutsucraftModMobEffects.SIX_EYES.get();
		return sixEyes != null && viewer.m_21023_(sixEyes);
	}
}
