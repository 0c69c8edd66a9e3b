/*
 * Sends a physical attack animation's mirror state to clients tracking the entity and to the
 * entity itself. It runs on the server only, and only when the resolution asks for a sync.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

import com.miravio.jja.feature.jja.technique.shared.activation.network.JjaPhysicalAttackAnimationMirrorMessage;
import com.miravio.jja.network.JjaPacketSenders;

import net.minecraft.world.entity.Entity;

public final class PhysicalAttackAnimationMirrorSyncService {
	private PhysicalAttackAnimationMirrorSyncService() {
	}

	public static void sync(Entity entity, PhysicalAttackArmResolver.AnimationResolution resolution) {
		// A resolution with syncMirrorState false sends nothing.
		if (entity == null || entity.m_9236_().m_5776_() || resolution == null || !resolution.syncMirrorState()) {
			return;
		}

		JjaPacketSenders.sendToTrackingEntityAndSelf(entity, new JjaPhysicalAttackAnimationMirrorMessage(
				entity.m_19879_(),
				resolution.animationName(),
				resolution.mirrored(),
				resolution.mirrorToLeft()));
	}
}
