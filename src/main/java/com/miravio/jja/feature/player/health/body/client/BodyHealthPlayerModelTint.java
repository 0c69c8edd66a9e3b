/*
 * Replaces the overlay value of player model parts according to the health of the body part each
 * one belongs to. prepare fills a per-thread identity map from the model's parts to records
 * holding the entity and body part, and must run before those parts are compiled. compilePart then
 * wraps the original compile call and swaps in the overlay resolved for a mapped part.
 * resolveOverlay gives the hit overlay priority and falls back to the wound overlay. Only the next
 * prepare clears the map, so entries for one entity stay until then.
 */
package com.miravio.jja.feature.player.health.body.client;

import com.miravio.jja.feature.player.health.body.BodyPart;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 按模型部位为玩家模型替换覆盖层。
 *
 * 使用显式的模型部位到身体部位映射。
 */
@OnlyIn(Dist.CLIENT)
public final class BodyHealthPlayerModelTint {
	/**
	 * 当前线程中模型部位到身体部位渲染状态的映射。
	 */
	private static final ThreadLocal<Map<ModelPart, PartRenderState>> PART_RENDER_STATES =
			ThreadLocal.withInitial(IdentityHashMap::new);

	/**
	 * 工具类不允许被实例化。
	 */
	private BodyHealthPlayerModelTint() {
	}

	/**
	 * 在模型提交前为当前玩家建立部位映射表。
	 *
	 * @param livingEntity 当前实体
	 * @param model 当前玩家模型
	 */
	public static void prepare(LivingEntity livingEntity, PlayerModel<?> model) {
		Map<ModelPart, PartRenderState> states = PART_RENDER_STATES.get();
		// Clearing first means a null entity or model, or an entity not under control, leaves the
		// map empty and every part keeps its original overlay.
		states.clear();
		if (livingEntity == null || model == null) {
			return;
		}

		// Each body part is mapped from two model parts, so both parts of a pair get the same
		// overlay.
		addPartState(states, livingEntity, model.f_102808_, BodyPart.HEAD);
		addPartState(states, livingEntity, model.f_102809_, BodyPart.HEAD);
		addPartState(states, livingEntity, model.f_102810_, BodyPart.TORSO);
		addPartState(states, livingEntity, model.f_103378_, BodyPart.TORSO);
		addPartState(states, livingEntity, model.f_102812_, BodyPart.LEFT_ARM);
		addPartState(states, livingEntity, model.f_103374_, BodyPart.LEFT_ARM);
		addPartState(states, livingEntity, model.f_102811_, BodyPart.RIGHT_ARM);
		addPartState(states, livingEntity, model.f_103375_, BodyPart.RIGHT_ARM);
		addPartState(states, livingEntity, model.f_102814_, BodyPart.LEFT_LEG);
		addPartState(states, livingEntity, model.f_103376_, BodyPart.LEFT_LEG);
		addPartState(states, livingEntity, model.f_102813_, BodyPart.RIGHT_LEG);
		addPartState(states, livingEntity, model.f_103377_, BodyPart.RIGHT_LEG);
	}

	/**
	 * 在提交每个模型部位前调整覆盖层。
	 *
	 * @param part 当前提交的模型部位
	 * @param pose 当前姿态矩阵
	 * @param vertexConsumer 顶点消费者
	 * @param packedLight 打包光照
	 * @param packedOverlay 原始覆盖层
	 * @param red 红色通道
	 * @param green 绿色通道
	 * @param blue 蓝色通道
	 * @param alpha 透明通道
	 * @param original 原版提交操作
	 */
	public static void compilePart(ModelPart part, PoseStack.Pose pose, VertexConsumer vertexConsumer,
	                               int packedLight, int packedOverlay,
	                               float red, float green, float blue, float alpha,
	                               Operation<Void> original) {
		// Parts with no entry in the map are passed through with the original overlay.
		PartRenderState state = PART_RENDER_STATES.get().get(part);
		if (state == null) {
			original.call(part, pose, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
			return;
		}
		int resolvedOverlay = state.resolveOverlay(packedOverlay);
		original.call(part, pose, vertexConsumer, packedLight, resolvedOverlay, red, green, blue, alpha);
	}

	/**
	 * 解析部位最终使用的覆盖层：优先受击覆盖层，否则使用伤口覆盖层。
	 *
	 * @param livingEntity 当前实体
	 * @param part 当前部位
	 * @param packedOverlay 原始覆盖层
	 * @return 部位使用的覆盖层参数
	 */
	public static int resolveOverlay(LivingEntity livingEntity, BodyPart part, int packedOverlay) {
		// Entities not under body health control fall back to
		// BodyHealthDamageOverlayState.resolveVanillaDamageOverlay with the incoming overlay.
		if (!BodyHealthPartOverlay.shouldControlRendering(livingEntity)) {
			return BodyHealthDamageOverlayState.resolveVanillaDamageOverlay(livingEntity, packedOverlay);
		}

		int damageOverlay = BodyHealthDamageOverlayState.resolvePartOverlay(livingEntity, part, packedOverlay);
		// Any hit overlay other than no overlay wins; otherwise the wound overlay from part health
		// is used, which is itself no overlay at full health.
		if (damageOverlay != OverlayTexture.f_118083_) {
			return damageOverlay;
		}
		return BodyHealthPartOverlay.resolveWoundOverlay(livingEntity, part);
	}

	/**
	 * 委托给 BodyHealthPartOverlay 解析伤口覆盖层。
	 *
	 * @param healthRatio 部位血量与最大血量之间的比例。
	 * @return 部位使用的覆盖层参数
	 */
	public static int resolveWoundOverlay(float healthRatio) {
		return BodyHealthPartOverlay.resolveWoundOverlay(healthRatio);
	}

	private static void addPartState(Map<ModelPart, PartRenderState> states, LivingEntity livingEntity,
	                                 ModelPart part, BodyPart bodyPart) {
		// Rendering control is checked for each model part, so an entity not under control adds
		// nothing to the map.
		if (part == null || !BodyHealthPartOverlay.shouldControlRendering(livingEntity)) {
			return;
		}
		// Keys are compared by identity, so only these exact ModelPart instances match in
		// compilePart.
		states.put(part, new PartRenderState(livingEntity, bodyPart));
	}

	/**
	 * The record keeps only the entity and the body part, so health is read when each part is
	 * compiled, not when prepare ran.
	 */
	private record PartRenderState(LivingEntity livingEntity, BodyPart bodyPart) {
		private int resolveOverlay(int packedOverlay) {
			return BodyHealthPlayerModelTint.resolveOverlay(livingEntity, bodyPart, packedOverlay);
		}
	}
}
