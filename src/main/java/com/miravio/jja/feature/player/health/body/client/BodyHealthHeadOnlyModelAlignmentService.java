/*
 * Client-side moves that put a head-only entity's head in place on vanilla player models, humanoid
 * armor models and GeckoLib bones. Every entry point first asks isHeadOnly, which needs client
 * body-health sync enabled for the entity and the limb penalty service to report head-only from
 * its state; otherwise the model is left alone. Player and armor models get the y of their two
 * handled parts set to a fixed 24. Geo bones named head are shifted from their initial position
 * instead.
 */
package com.miravio.jja.feature.player.health.body.client;

import com.miravio.jja.feature.player.health.body.BodyHealthAccess;
import com.miravio.jja.feature.player.health.body.BodyHealthEntityProfile;
import com.miravio.jja.feature.player.health.body.BodyHealthLimbPenaltyService;
import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.PlayerBodyHealthState;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.state.BoneSnapshot;

@OnlyIn(Dist.CLIENT)
public final class BodyHealthHeadOnlyModelAlignmentService {
	/**
	 * An absolute value, so setting it every frame gives the same result.
	 */
	static final float PLAYER_HEAD_ONLY_HEAD_Y = 24.0F;
	/**
	 * Added to the bone's initial y offset rather than its current one, so applying it every frame
	 * doesn't accumulate.
	 */
	static final float GECKO_HEAD_ONLY_Y_OFFSET = -24.0F;

	private BodyHealthHeadOnlyModelAlignmentService() {}

	public static void applyHeadOnlyPlayerModel(@Nullable LivingEntity livingEntity, @Nullable PlayerModel<?> model) {
		if (model == null || !isHeadOnly(livingEntity)) {
			return;
		}
		alignModelPart(model.f_102808_);
		alignModelPart(model.f_102809_);
	}

	public static void applyHeadOnlyArmorModel(@Nullable LivingEntity livingEntity, @Nullable HumanoidModel<?> model) {
		if (model == null || !isHeadOnly(livingEntity)) {
			return;
		}
		alignModelPart(model.f_102808_);
		alignModelPart(model.f_102809_);
	}

	public static boolean shouldAlignHeadOnlyGeoRootHead(@Nullable LivingEntity livingEntity, @Nullable BodyPart part, @Nullable GeoBone bone) {
		// The null, part and name checks run before the state lookup; the HEAD part alone isn't
		// enough, since the bone must be named head and the entity must have a humanoid render
		// profile.
		return part == BodyPart.HEAD
				&& isRootHeadBone(bone)
				&& isHeadOnly(livingEntity)
				&& BodyHealthEntityProfile.isHumanoidRenderProfile(livingEntity);
	}

	public static void applyHeadOnlyGeoRootHead(@Nullable LivingEntity livingEntity, @Nullable BodyPart part, @Nullable GeoBone bone) {
		if (!shouldAlignHeadOnlyGeoRootHead(livingEntity, part, bone)) {
			return;
		}
		// bone is non-null here, because the check above needs a bone with a matching name.
		final BoneSnapshot initialSnapshot = bone.getInitialSnapshot();
		bone.setPosY(initialSnapshot.getOffsetY() + GECKO_HEAD_ONLY_Y_OFFSET);
		bone.markPositionAsChanged();
	}

	private static boolean isHeadOnly(@Nullable LivingEntity livingEntity) {
		if (livingEntity == null || !BodyHealthClientSync.isEnabled(livingEntity)) {
			return false;
		}
		final PlayerBodyHealthState state = BodyHealthAccess.getState(livingEntity);
		return BodyHealthLimbPenaltyService.isHeadOnly(livingEntity, state);
	}

	private static boolean isRootHeadBone(@Nullable GeoBone bone) {
		if (bone == null) {
			return false;
		}
		// Only these two exact spellings match.
		return "head".equals(bone.getName()) || "Head".equals(bone.getName());
	}

	private static void alignModelPart(@Nullable ModelPart part) {
		if (part != null) {
			part.f_104201_ = PLAYER_HEAD_ONLY_HEAD_Y;
		}
	}
}
