package com.miravio.jja.feature.jja.technique.family.hanami;

import com.miravio.jja.feature.jja.technique.family.hanami.network.JjaHanamiWoodenBallVisualMessage;
import com.miravio.jja.network.JjaPacketSenders;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Sends wooden ball shot direction visuals to clients tracking the ball.
 */
public final class HanamiWoodenBallVisualSyncService {
	private HanamiWoodenBallVisualSyncService() {
	}

	/**
	 * Synchronize the shot direction to the entity and players tracking it.
	 */
	public static void syncShotDirection(@Nullable Entity ball, Vec3 direction) {
		if (ball == null) {
			return;
		}
		// Sent to trackers and the ball itself, keyed by UUID, with the flag set and the direction
		// attached.
		JjaPacketSenders.sendToTrackingEntityAndSelf(ball, new JjaHanamiWoodenBallVisualMessage(
				ball.m_20148_(),
				true,
				direction.f_82479_,
				direction.f_82480_,
				direction.f_82481_));
	}

	/**
	 * Clear the shot direction visual for the entity and players tracking it.
	 */
	public static void clearShotDirection(@Nullable Entity ball) {
		if (ball == null) {
			return;
		}
		// The false flag with a zero vector tells clients to drop the stored direction for this
		// UUID.
		JjaPacketSenders.sendToTrackingEntityAndSelf(ball, new JjaHanamiWoodenBallVisualMessage(
				ball.m_20148_(),
				false,
				0.0D,
				0.0D,
				0.0D));
	}
}
