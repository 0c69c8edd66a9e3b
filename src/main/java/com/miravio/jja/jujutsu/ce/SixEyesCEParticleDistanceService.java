/*
 * Works out how far particle packets reach a viewer, widening CE particles fivefold for viewers
 * with Six Eyes who are not blindfolded, or for any viewer while the per-thread Sukuna targeted
 * scope is active. The public packet entry point gathers the packet type and viewer state and
 * feeds the overload chain of plain values. sendSukunaTargetedParticle sets the thread-local scope
 * around a level send, so distance checks made on that thread during the send see it. The
 * scan-radius helpers apply the same multiplier.
 */
package com.miravio.jja.jujutsu.ce;

import com.miravio.jja.jujutsu.trait.sixeyes.JjaSukunaTargetedParticleMarkerMessage;
import com.miravio.jja.network.ServerPlayTransport;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SixEyesCEParticleDistanceService {

	private static final double SIX_EYES_DISTANCE_MULTIPLIER = 5.0;
	/**
	 * Per-thread flag; remove() in the clear method resets it to the initial false, so a thread
	 * never keeps a stale true after the finally block.
	 */
	private static final ThreadLocal<Boolean> SUKUNA_TARGETED_PARTICLE_SCOPE = ThreadLocal.withInitial(() -> false);

	private SixEyesCEParticleDistanceService() {
	}

	public static double resolveParticleSendDistance(double vanillaDistance, ServerPlayer viewer, boolean longDistance, Packet<?> packet) {
		boolean ceParticle = packet instanceof ClientboundLevelParticlesPacket particlesPacket
				&& CEParticleIdRules.isCEParticle(particlesPacket.m_132322_());
		return resolveParticleSendDistance(vanillaDistance, longDistance, ceParticle, hasSixEyes(viewer),
				CEParticleFeatures.hasBlindfoldEquipped(viewer), isSukunaTargetedParticleScopeActive());
	}

	/**
	 * The shorter overloads default blindfolded and then the scope to false.
	 */
	static double resolveParticleSendDistance(double vanillaDistance, boolean longDistance, boolean ceParticle, boolean hasSixEyes) {
		return resolveParticleSendDistance(vanillaDistance, longDistance, ceParticle, hasSixEyes, false);
	}

	static double resolveParticleSendDistance(double vanillaDistance, boolean longDistance, boolean ceParticle,
			boolean hasSixEyes, boolean blindfolded) {
		return resolveParticleSendDistance(vanillaDistance, longDistance, ceParticle, hasSixEyes, blindfolded, false);
	}

	static double resolveParticleSendDistance(double vanillaDistance, boolean longDistance, boolean ceParticle,
			boolean hasSixEyes, boolean blindfolded, boolean sukunaTargetedScope) {
		// Long-distance sends and non-CE particles always keep the vanilla distance, whatever the
		// viewer state.
		if (longDistance || !ceParticle) {
			return vanillaDistance;
		}

		// && binds tighter than ||, so an active scope widens even for a blindfolded viewer; for
		// example 32 becomes 160, while Six Eyes plus a blindfold stays at 32.
		return sukunaTargetedScope || hasSixEyes && !blindfolded
				? vanillaDistance * SIX_EYES_DISTANCE_MULTIPLIER
				: vanillaDistance;
	}

	/**
	 * The marker (packet 53) goes to the viewer first, then the particle is sent inside the Sukuna
	 * targeted scope, closed even if the send throws. A particle type with no registry id sends
	 * neither.
	 */
	static void sendSukunaTargetedParticle(ServerPlayer viewer, ParticleOptions particle, double x, double y, double z,
			double speed) {
		ResourceLocation particleId = GameContentRegistry.id(particle.m_6012_());
		if (particleId == null) {
			return;
		}
		ServerPlayTransport.sendToPlayer(viewer, new JjaSukunaTargetedParticleMarkerMessage(particleId, x, y, z));
		enterSukunaTargetedParticleScope();
		try {
			viewer.m_284548_().m_8624_(viewer, particle, false, x, y, z, 1, 0.1D, 0.1D, 0.1D, speed);
		} finally {
			clearSukunaTargetedParticleScope();
		}
	}

	public static void enterSukunaTargetedParticleScope() {
		SUKUNA_TARGETED_PARTICLE_SCOPE.set(true);
	}

	public static void clearSukunaTargetedParticleScope() {
		SUKUNA_TARGETED_PARTICLE_SCOPE.remove();
	}

	static boolean isSukunaTargetedParticleScopeActive() {
		return SUKUNA_TARGETED_PARTICLE_SCOPE.get();
	}

	public static double extendVisibleCEParticleScanRadius(double vanillaRadius) {
		return vanillaRadius * SIX_EYES_DISTANCE_MULTIPLIER;
	}

	public static double extendVisibleCEParticleScanRadius(double vanillaRadius, Entity viewer) {
		// Only a living viewer wearing a blindfold keeps the vanilla radius; a non-living or null
		// viewer gets the widened radius, and Six Eyes is not checked here.
		return viewer instanceof LivingEntity livingViewer && CEParticleFeatures.hasBlindfoldEquipped(livingViewer)
				? vanillaRadius
				: extendVisibleCEParticleScanRadius(vanillaRadius);
	}

	static boolean hasSixEyes(ServerPlayer viewer) {
		if (viewer == null) {
			return false;
		}

		// The player-state flag is checked first; the SIX_EYES effect is the fallback, and an
		// unregistered effect means false.
		if (JjcPlayerStates.getOrDefault(viewer).FlagSixEyes) {
			return true;
		}

		MobEffect sixEyesEffect = JjcEffects.get(JjcEffect.SIX_EYES);
		return sixEyesEffect != null && viewer.m_21023_(sixEyesEffect);
	}
}
