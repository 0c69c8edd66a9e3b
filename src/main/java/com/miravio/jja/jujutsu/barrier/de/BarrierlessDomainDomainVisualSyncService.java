/*
 * Keeps clients' picture of an owner's barrierless domain current. While the domain is active and
 * a centre is stored, a full message goes to the dimension the clash coordinator resolves. It
 * carries that centre and the effective radius, a colour id and the domain power. Otherwise a
 * clear message with active false and zeroed fields goes to every dimension the coordinator lists
 * for clearing. Both paths do nothing on a client-side level.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.ce.CEColorName;
import com.miravio.jja.jujutsu.ce.CEColorService;
import com.miravio.jja.network.ServerPlayTransport;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Sends barrierless domain visual state to clients in the affected dimensions.
 */
public final class BarrierlessDomainDomainVisualSyncService {

	private BarrierlessDomainDomainVisualSyncService() {}

	public static void syncActiveState(@Nullable Entity owner) {
			// Non-living owners send nothing at all, not even a clear; the living binding is
			// needed for the radius policy and the power lookup.
			if (!(owner instanceof LivingEntity livingEntity) || owner.m_9236_().m_5776_()) {
				return;
			}

			// An inactive barrierless domain, or a missing centre, sends a clear message so clients drop
			// the visual instead of keeping a stale one.
			if (!DomainExpansionRadiusRuntime.isBarrierlessActive(owner) || !hasDomainCenter(owner)) {
				clearActiveState(owner);
				return;
			}

			Vec3 center = domainCenter(owner);
			double effectiveRadius = BarrierlessDomainRadiusPolicy.resolveEffectiveRadius(
				livingEntity,
				DomainExpansionConfiguredRadiusSync.getConfiguredRadius()
			);
			CEColorName colorName = CEColorService.resolveCurrentColorName(owner);
			// A missing colour name sends 1 and any lower id is raised to 1, so an active message
			// never carries the 0 that the clear message uses; for example id 0 becomes 1.
			int ceColor = colorName == null ? 1 : Math.max(1, colorName.id());
			// The message takes its dimension, centre and radius from this resolved state, not
			// from center and effectiveRadius directly.
			ScaledDomainContext.BarrierlessDomainVisualState visualState = DomainPortalClashCoordinator.resolveBarrierlessDomainVisualState(owner, center, effectiveRadius);
			ServerPlayTransport.sendToDimension(
				visualState.dimension(),
				new JjaBarrierlessDomainDomainVisualStateMessage(
					owner.m_20148_(),
					true,
					visualState.center().f_82479_,
					visualState.center().f_82480_,
					visualState.center().f_82481_,
					visualState.radius(),
					ceColor,
					resolveDomainPower(livingEntity)
				)
			);
	}

	public static void clearActiveState(@Nullable Entity owner) {
			if (owner == null || owner.m_9236_().m_5776_()) {
				return;
			}

			JjaBarrierlessDomainDomainVisualStateMessage message = new JjaBarrierlessDomainDomainVisualStateMessage(
				owner.m_20148_(),
				false,
				0.0D,
				0.0D,
				0.0D,
				0.0D,
				0,
				0.0D
			);
			// One message object is sent to each listed dimension.
			for (ResourceKey<Level> dimension : DomainPortalClashCoordinator.resolveBarrierlessDomainVisualClearDimensions(owner)) {
				ServerPlayTransport.sendToDimension(dimension, message);
			}
	}

	static double resolveDomainPower(LivingEntity owner) {
		return DomainClashStrengthService.resolveCurrentDomainPower(owner);
	}

	/**
	 * All three keys must exist before domainCenter reads them.
	 */
	private static boolean hasDomainCenter(Entity owner) {
		return owner.getPersistentData().m_128441_("x_pos_doma")
			&& owner.getPersistentData().m_128441_("y_pos_doma")
			&& owner.getPersistentData().m_128441_("z_pos_doma");
	}

	private static Vec3 domainCenter(Entity owner) {
		return new Vec3(
			owner.getPersistentData().m_128459_("x_pos_doma"),
			owner.getPersistentData().m_128459_("y_pos_doma"),
			owner.getPersistentData().m_128459_("z_pos_doma")
		);
	}
}
