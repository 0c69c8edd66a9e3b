/*
 * Renders a detached part of a non-player owner by creating a throwaway client-side instance of
 * the owner's entity type, loading it from the saved owner tag, forcing fixed pose and rotation
 * values and re-equipping the recorded armor. The instance is then drawn with the game's renderer
 * for that type, inside a scope that limits geo rendering to the dropped part with a wound
 * overlay. tryRender reports false whenever no snapshot can be built, so the caller can fall back.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyHealthEntityProfile;
import com.miravio.jja.jujutsu.body.BodyPartDropEntity;
import com.miravio.jja.world.content.GameContentRegistry;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

/** Client-only LivingEntity-backed renderer for detached parts of non-player owners. */
final class BodyPartDropSnapshotRenderer {
	private BodyPartDropSnapshotRenderer() {
	}

	static boolean tryRender(BodyPartDropEntity entity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// A fresh snapshot entity is created on every call; nothing is cached between frames.
		LivingEntity snapshot = createSnapshotEntity(entity);
		if (snapshot == null) {
			return false;
		}

		// Paired with the pop in finally so the pose stack stays balanced even if the nested
		// render throws.
		poseStack.m_85836_();
		try {
			BodyPartDropPoseTransform.apply(poseStack, entity.getRenderRotation(partialTicks));
			int overlay = BodyHealthPlayerModelTint.resolveWoundOverlay(0.75F);
			// The snapshot context wraps the part-only scope, which wraps the draw, so both are in
			// effect during renderLivingEntity and are unwound in reverse order.
			BodyPartDropRenderContext.renderSnapshot(snapshot, () -> BodyPartGeoRenderScope.renderOnly(
					entity.getBodyPart(),
					overlay,
					() -> renderLivingEntity(snapshot, partialTicks, poseStack, buffer, packedLight)));
		} finally {
			poseStack.m_85849_();
		}
		return true;
	}

	@Nullable
	private static LivingEntity createSnapshotEntity(BodyPartDropEntity entity) {
		ResourceLocation ownerId = ResourceLocation.m_135820_(entity.getOwnerEntityTypeId());
		// Rejected when the id does not parse, maps to EntityType.f_20532_, or lacks a compatible
		// health profile; each case returns null so tryRender reports false.
		if (ownerId == null || EntityType.f_20532_.equals(GameContentRegistry.findEntityType(ownerId))
				|| !BodyHealthEntityProfile.isCompatible(ownerId)) {
			return null;
		}
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		EntityType<?> entityType = GameContentRegistry.findEntityType(ownerId);
		// A missing client level, an unregistered type, or a type whose created instance is not a
		// LivingEntity also ends the attempt.
		if (level == null || entityType == null || !(entityType.m_20615_(level) instanceof LivingEntity snapshot)) {
			return null;
		}
		restoreSnapshotState(entity, snapshot);
		return snapshot;
	}

	private static void restoreSnapshotState(BodyPartDropEntity entity, LivingEntity snapshotEntity) {
		CompoundTag owner = entity.getOwnerSnapshot();
		// An empty owner tag is skipped, leaving the new entity's defaults in place.
		if (!owner.m_128456_()) {
			snapshotEntity.m_20258_(owner);
		}
		float renderYaw = entity.getRenderYaw();
		// These assignments come after the tag load so the saved tag cannot override the standing
		// pose, origin position, renderYaw values and zeroed fields set here.
		snapshotEntity.m_20124_(Pose.STANDING);
		snapshotEntity.m_6034_(0.0D, 0.0D, 0.0D);
		snapshotEntity.m_146922_(renderYaw);
		snapshotEntity.f_19859_ = renderYaw;
		snapshotEntity.f_20883_ = renderYaw;
		snapshotEntity.f_20884_ = renderYaw;
		snapshotEntity.f_20885_ = renderYaw;
		snapshotEntity.f_20886_ = renderYaw;
		snapshotEntity.m_146926_(0.0F);
		snapshotEntity.f_19860_ = 0.0F;
		snapshotEntity.f_20916_ = 0;
		snapshotEntity.f_20917_ = 0;
		snapshotEntity.f_20919_ = 0;
		// The four armor slots are filled from the drop's recorded items after the tag load, so
		// these take precedence over equipment in the tag.
		snapshotEntity.m_8061_(EquipmentSlot.HEAD, entity.getSnapshotArmorItem(EquipmentSlot.HEAD));
		snapshotEntity.m_8061_(EquipmentSlot.CHEST, entity.getSnapshotArmorItem(EquipmentSlot.CHEST));
		snapshotEntity.m_8061_(EquipmentSlot.LEGS, entity.getSnapshotArmorItem(EquipmentSlot.LEGS));
		snapshotEntity.m_8061_(EquipmentSlot.FEET, entity.getSnapshotArmorItem(EquipmentSlot.FEET));
	}

	private static void renderLivingEntity(LivingEntity entity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// The renderer is looked up for the snapshot's own type; entityYaw is passed as 0 because
		// facing is already set on the entity and the pose stack.
		EntityRenderer<? super LivingEntity> renderer = Minecraft.m_91087_().m_91290_().m_114382_(entity);
		renderer.m_7392_(entity, 0.0F, partialTicks, poseStack, buffer, packedLight);
	}
}
