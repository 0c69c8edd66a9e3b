/*
 * Points the wooden ball model's head bone along its shot direction, trying the client state first
 * and, for JJA wooden balls only, the service's fixed direction.
 */
package com.miravio.jja.hook.jujutsucraft.client;

import com.miravio.jja.feature.jja.technique.family.hanami.HanamiWoodenBallService;
import com.miravio.jja.feature.jja.technique.family.hanami.client.HanamiWoodenBallClientState;

import net.mcreator.jujutsucraft.entity.WoodenBall1Entity;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.model.GeoModel;

public final class WoodenBall1ModelHook {
	private WoodenBall1ModelHook() {
	}

	public static void fixJjaShotDirection(
			GeoModel<WoodenBall1Entity> model,
			WoodenBall1Entity entity) {
		Vec3 shotDirection = HanamiWoodenBallClientState.shotDirection(entity);
		if (shotDirection == null && HanamiWoodenBallService.isJjaWoodenBall(entity)) {
			shotDirection = HanamiWoodenBallService.fixedShotDirection(entity);
		}
		// A null direction, or one whose m_82556_ is at most 1.0E-6, leaves the bone untouched.
		if (shotDirection == null || shotDirection.m_82556_() <= 1.0E-6) {
			return;
		}

		CoreGeoBone head = model.getAnimationProcessor().getBone("head");
		// A model without a "head" bone is left as is.
		if (head == null) {
			return;
		}

		Vec3 normalized = shotDirection.m_82541_();
		// The normalised f_82480_ component goes through Mth.m_14008_ with bounds -1 and 1 before
		// Math.asin, then is negated; yaw is zeroed.
		head.setRotX((float) -Math.asin(Mth.m_14008_(normalized.f_82480_, -1.0D, 1.0D)));
		head.setRotY(0.0F);
		head.markRotationAsChanged();
	}
}
