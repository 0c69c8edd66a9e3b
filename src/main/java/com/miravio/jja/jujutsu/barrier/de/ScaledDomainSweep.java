/*
 * Drives the sweep portal cluster of a session while it builds, and moves exterior entities that
 * the sweep plane has reached. startOrRefreshDuringNativeBuild needs an observed native build
 * speed first; it builds a spec from the session's transform, radii and that speed, then spawns
 * the cluster. session.activeSweep holds at most one live sweep, and finish discards it and clears
 * the field. Each tick, tickTransferAndFinish transfers entities and then ends the sweep once the
 * spec reports that it is complete.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;

/** Manages the sweep portal cluster of a building scaled domain session. */
final class ScaledDomainSweep {
	private static final Logger LOGGER = LogUtils.getLogger();

	private ScaledDomainSweep() {
	}

	/** Starts the sweep, or restarts it when the native build speed has changed. */
	static boolean startOrRefreshDuringNativeBuild(
		ServerLevel exteriorLevel,
		ServerLevel domainLevel,
		ScaledDomainSession session,
		LivingEntity owner
	) {
		// Without an observed speed the sweep cannot be timed, and exteriorNativeBuildSpeed would
		// throw.
		if (!session.hasExteriorNativeBuildSpeed()) {
			return false;
		}
		double nativeSpeed = session.exteriorNativeBuildSpeed();
		// A sweep spawned with exactly this speed is kept as it is; any change in speed rebuilds
		// it.
		if (
			session.activeSweep != null &&
			session.activeSweep.usesSpeed(nativeSpeed)
		) {
			return true;
		}
		// The old cluster is discarded before a new one spawns, so a session never holds two
		// clusters at once.
		finish(session);
		DomainSweepPortalSpec spec =
			new DomainSweepPortalSpec(
				session.ownerId,
				session.transform.exteriorCenter(),
				session.transform.interiorCenter(),
				session.sweepAxis,
				session.exteriorBoundaryRadius,
				session.interiorRadius(),
				DomainNativeBarrierProgress.resolve(
					owner,
					session.exteriorBoundaryRadius,
					nativeSpeed
				),
				nativeSpeed,
				exteriorLevel.m_46467_()
			);
		DomainPortalTransport.SweepPortalCluster scenery;
		// A spawn failure is logged and reported as false, and activeSweep stays null because
		// finish has already cleared it.
		try {
			scenery =
				ScaledDomainCoordinator.transport()
					.spawnDomainSweepPortalCluster(
						exteriorLevel,
						domainLevel,
						spec
					);
		} catch (RuntimeException exception) {
			LOGGER.error(
				"Failed to create scaled domain sweep portal cluster",
				exception
			);
			return false;
		}
		if (scenery == null) {
			return false;
		}
		session.activeSweep = new ActiveSweep(scenery, spec);
		return true;
	}

	/** Returns true when the sweep completed on this tick. */
	static boolean tickTransferAndFinish(
		ServerLevel exteriorLevel,
		ServerLevel domainLevel,
		long gameTime,
		ScaledDomainSession session
	) {
		// Transfer runs before the completion check, so entities reached on the final tick are
		// moved before the cluster is discarded.
		tickTransfer(exteriorLevel, domainLevel, gameTime, session);
		ActiveSweep currentSweep = session.activeSweep;
		if (currentSweep == null) {
			return false;
		}
		if (!currentSweep.spec.isCompleteAfter(gameTime)) {
			return false;
		}
		finish(session);
		return true;
	}

	/** Transfers exterior entities that the sweep plane has reached. */
	static void tickTransfer(
		ServerLevel exteriorLevel,
		ServerLevel domainLevel,
		long gameTime,
		ScaledDomainSession session
	) {
		ActiveSweep currentSweep = session.activeSweep;
		if (currentSweep != null) {
			DomainSessionEntityTransferService
				.transferReachedExteriorEntities(
					exteriorLevel,
					domainLevel,
					session,
					currentSweep.spec.planeOffsetAt(gameTime)
				);
		}
	}

	/** Discards the active sweep, if any. */
	static void finish(ScaledDomainSession session) {
		if (session.activeSweep != null) {
			session.activeSweep.discard();
			session.activeSweep = null;
		}
	}

	static final class ActiveSweep {
		private final DomainPortalTransport.SweepPortalCluster scenery;
		private final DomainSweepPortalSpec spec;

		private ActiveSweep(
			DomainPortalTransport.SweepPortalCluster scenery,
			DomainSweepPortalSpec spec
		) {
			this.scenery = scenery;
			this.spec = spec;
		}

		/**
		 * The comparison is exact, so even a tiny change in speed counts as a different speed.
		 */
		private boolean usesSpeed(double speed) {
			return Double.compare(spec.nativeSpeed(), speed) == 0;
		}

		private void discard() {
			scenery.discard();
		}
	}
}
