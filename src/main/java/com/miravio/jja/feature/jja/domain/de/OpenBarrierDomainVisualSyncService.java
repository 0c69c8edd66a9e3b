package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.feature.jja.domain.de.network.JjaOpenBarrierDomainVisualStateMessage;
import com.miravio.jja.feature.jja.resource.ce.CEColorService;
import com.miravio.jja.network.JjaPacketSenders;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Sends open-barrier domain visual state to clients in the affected dimensions.
 */
public final class OpenBarrierDomainVisualSyncService {

	private OpenBarrierDomainVisualSyncService() {}

	public static void syncActiveState(@Nullable Entity owner) {
			// Non-living owners are ignored outright, and no clear message is sent for them.
			if (!(owner instanceof LivingEntity livingEntity) || owner.m_9236_().m_5776_()) {
				return;
			}

			// An inactive open barrier, or a missing centre, sends a clear message so clients drop
			// the visual instead of keeping a stale one.
			if (!DomainExpansionRadiusRuntime.isOpenBarrierActive(owner) || !hasDomainCenter(owner)) {
				clearActiveState(owner);
				return;
			}

			Vec3 center = domainCenter(owner);
			double effectiveRadius = OpenBarrierRadiusPolicy.resolveEffectiveRadius(
				livingEntity,
				JujutsucraftModVariables.MapVariables.get(owner.m_9236_()).DomainExpansionRadius
			);
			// Colours below 1 are sent as 1 (blue) rather than the palette's white default.
			int ceColor = Math.max(1, (int) Math.round(CEColorService.resolveCurrentColor(owner)));
			// The dimension, centre and radius that are sent come from the portal service and can
			// differ from the owner's stored centre.
			DomainExpansionImmersivePortalsService.OpenBarrierVisualState visualState = DomainExpansionImmersivePortalsService.resolveOpenBarrierVisualState(owner, center, effectiveRadius);
			JjaPacketSenders.sendToDimension(
				visualState.dimension(),
				new JjaOpenBarrierDomainVisualStateMessage(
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

			// Only the UUID and the false flag matter in a clear message. The zero fields are
			// unused filler.
			JjaOpenBarrierDomainVisualStateMessage message = new JjaOpenBarrierDomainVisualStateMessage(
				owner.m_20148_(),
				false,
				0.0D,
				0.0D,
				0.0D,
				0.0D,
				0,
				0.0D
			);
			// The clear message goes to every listed dimension, so the visual disappears in each
			// dimension where it may have been shown.
			for (ResourceKey<Level> dimension : DomainExpansionImmersivePortalsService.resolveOpenBarrierVisualClearDimensions(owner)) {
				JjaPacketSenders.sendToDimension(dimension, message);
			}
	}

	static double resolveDomainPower(LivingEntity owner) {
		return DomainClashStrengthService.resolveCurrentDomainPower(owner);
	}

	/**
	 * All three keys are required, and a partial centre counts as no centre.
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
