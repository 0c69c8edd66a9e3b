/*
 * Forwards body-part rendering queries to one pluggable Access implementation, so client rendering
 * code can call static hooks without depending on whichever code supplies the behaviour. Until
 * install is called every hook uses the interface defaults: no pose change, no suppression or
 * freezing, every part visible, the packed overlay returned unchanged and no chest arm armor
 * drawn.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyPart;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class BodyPartRendering {
	/**
	 * Every method has a default, so an implementation overrides only the hooks it needs.
	 */
	public interface Access {
		default void applyCarrierPose(@Nullable LivingEntity entity, PlayerModel<?> model) { }
		default boolean shouldSuppressTechniqueAnimation(@Nullable LivingEntity entity) { return false; }
		default boolean isPartVisible(@Nullable LivingEntity entity, BodyPart part) { return true; }
		default int resolveOverlay(@Nullable LivingEntity entity, BodyPart part, int packedOverlay) { return packedOverlay; }
		default boolean shouldFreezePose(@Nullable LivingEntity entity) { return false; }
		default boolean shouldSuppressExtraLayer(@Nullable LivingEntity entity) { return false; }
		default void renderChestArmArmor(ItemStack stack, LivingEntity entity, HumanoidModel<?> parentModel, BodyPart part,
				PoseStack poseStack, MultiBufferSource buffer, int light) { }
	}

	/**
	 * Starting value, so the hooks never dereference a null access before install runs.
	 */
	private static final Access NONE = new Access() {};
	/**
	 * volatile so an install on one thread is seen by render threads; each install replaces the
	 * previous implementation entirely.
	 */
	private static volatile Access access = NONE;

	private BodyPartRendering() {
	}

	public static void install(Access value) {
		// A null argument fails here instead of at every later hook call.
		access = Objects.requireNonNull(value);
	}

	public static void applyCarrierPose(@Nullable LivingEntity entity, PlayerModel<?> model) {
		access.applyCarrierPose(entity, model);
	}

	public static boolean shouldSuppressTechniqueAnimation(@Nullable LivingEntity entity) {
		return access.shouldSuppressTechniqueAnimation(entity);
	}

	public static boolean isPartVisible(@Nullable LivingEntity entity, BodyPart part) {
		return access.isPartVisible(entity, part);
	}

	public static int resolveOverlay(@Nullable LivingEntity entity, BodyPart part, int packedOverlay) {
		return access.resolveOverlay(entity, part, packedOverlay);
	}

	public static boolean shouldFreezePose(@Nullable LivingEntity entity) {
		return access.shouldFreezePose(entity);
	}

	public static boolean shouldSuppressExtraLayer(@Nullable LivingEntity entity) {
		return access.shouldSuppressExtraLayer(entity);
	}

	public static void renderChestArmArmor(ItemStack stack, LivingEntity entity, HumanoidModel<?> parentModel, BodyPart part,
			PoseStack poseStack, MultiBufferSource buffer, int light) {
		access.renderChestArmArmor(stack, entity, parentModel, part, poseStack, buffer, light);
	}
}
