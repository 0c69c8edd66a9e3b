package com.miravio.jja.feature.player.health.body.client;

import com.miravio.jja.feature.player.health.body.BodyHealthAccess;
import com.miravio.jja.feature.player.health.body.BodyHealthRules;
import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.PlayerBodyHealthState;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * 身体状况组件渲染器，负责身体立绘。
 */
@OnlyIn(Dist.CLIENT)
public final class BodyHealthHudRenderer {
	/**
	 * 普通状态部位纹理。
	 *
	 * 纹理顺序：完好、轻损、中损、重损、极重、毁伤。
	 */
	private static final ResourceLocation[] BODY_TEXTURES = {
			texture("healthy"),
			texture("hurt_light"),
			texture("hurt_medium"),
			texture("hurt_heavy"),
			texture("hurt_critical"),
			texture("destroyed")
	};
	/**
	 * 闪烁期间使用的纹理。
	 *
	 * 这些纹理与普通纹理共用同一组 UV 和状态顺序。
	 */
	private static final ResourceLocation[] FLASH_BODY_TEXTURES = {
			texture("healthy_flash"),
			texture("hurt_light_flash"),
			texture("hurt_medium_flash"),
			texture("hurt_heavy_flash"),
			texture("hurt_critical_flash"),
			texture("destroyed_flash")
	};
	private static final int FIRST_AID_X_OFFSET = 1;
	private static final int FIRST_AID_Y_OFFSET = 1;
	private static final int BODY_WIDTH = 32;
	private static final int SOURCE_TEXTURE_WIDTH = 16;
	private static final int SOURCE_TEXTURE_HEIGHT = 32;
	private static final int SOURCE_SCALE = 2;
	private static final int FIRST_AID_ALPHA = 50;
	private static final int ARM_WIDTH = 8;
	private static final int EXTRA_ARM_GAP = 0;
	private static final int EXTRA_LEFT_ARM_X = -8;
	private static final int EXTRA_RIGHT_ARM_X = 32;
	private static final float EPSILON = 0.001F;

	/**
	 * 工具类不允许被实例化。
	 */
	private BodyHealthHudRenderer() {
	}

	/**
	 * 按名称构建身体 HUD 贴图路径。
	 *
	 * @param name 贴图名称
	 * @return 对应的贴图资源位置
	 */
	private static ResourceLocation texture(String name) {
		return ResourceLocation.fromNamespaceAndPath("jja", "textures/gui/body_health_hud/" + name + ".png");
	}

	/**
	 * 判断当前是否应该取消原版 HUD 血量渲染。
	 *
	 * @return 玩家不是旁观者且身体健康已启用时返回 true
	 */
	public static boolean shouldCancelVanillaHealth() {
		Minecraft minecraft = Minecraft.m_91087_();
		LocalPlayer player = minecraft.f_91074_;
		// Either the synced flag or the rule check is enough to hide vanilla health.
		return player != null
				&& !player.m_5833_()
				&& (BodyHealthClientSync.isEnabled(player) || BodyHealthRules.isEnabled(player));
	}

	/**
	 * 判断当前帧是否满足渲染条件。
	 *
	 * @return 返回当前帧是否满足渲染条件
	 */
	public static boolean shouldRender() {
		Minecraft minecraft = Minecraft.m_91087_();
		LocalPlayer player = minecraft.f_91074_;
		return player != null
				&& !minecraft.f_91066_.f_92062_
				&& !minecraft.f_91066_.f_92063_
				&& !player.m_5833_()
				&& (!(minecraft.f_91065_ instanceof ForgeGui forgeGui) || forgeGui.shouldDrawSurvivalElements())
				&& BodyHealthHudVisibilityState.shouldRenderModel(player);
	}

	/**
	 * 在屏幕上绘制身体健康侧身立绘。
	 *
	 * @param guiGraphics 当前帧的 GUI 绘制上下文
	 */
	public static void render(GuiGraphics guiGraphics) {
		Minecraft minecraft = Minecraft.m_91087_();
		LocalPlayer player = minecraft.f_91074_;
		// shouldRender also updates the flash and full-health timers in
		// BodyHealthHudVisibilityState, so it is not a pure check.
		if (player == null || guiGraphics == null || !shouldRender()) {
			return;
		}

		PlayerBodyHealthState state = BodyHealthAccess.getState(player);
		if (state == null || !state.isInitialized()) {
			return;
		}

		boolean flashActive = BodyHealthHudVisibilityState.isFlashActive();
		// Any active extra arm shifts the whole figure right by ARM_WIDTH so the left extra arm at
		// x=-8 lands at 1; the shift applies even when only the right one is active.
		int xOffset = FIRST_AID_X_OFFSET + (hasExtraArms(state) ? ARM_WIDTH : 0);
		int yOffset = FIRST_AID_Y_OFFSET;

		// 这里只负责贴图提交。闪烁和显隐逻辑留在 Visibility 状态里。
		RenderSystem.enableBlend();
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.8039216F);
		guiGraphics.m_280168_().m_85836_();
		// Pop and colour reset run in finally so a failure while drawing cannot leave the pose
		// stack or the translucent tint for later HUD elements.
		try {
			guiGraphics.m_280168_().m_252880_(xOffset, yOffset, 0.0F);
			drawBody(guiGraphics, state, flashActive);
		} finally {
			guiGraphics.m_280168_().m_85849_();
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	/**
	 * 渲染完好状态的身体立绘图标。
	 *
	 * 缩放与摆放由调用方控制。
	 *
	 * @param guiGraphics 当前帧的 GUI 绘制上下文
	 * @param x 立绘左上角 X 坐标
	 * @param y 立绘左上角 Y 坐标
	 * @param scale 完好立绘缩放比例
	 */
	public static void renderHealthyIcon(GuiGraphics guiGraphics, int x, int y, float scale) {
		// A non-positive scale draws nothing.
		if (guiGraphics == null || scale <= 0.0F) {
			return;
		}

		RenderSystem.enableBlend();
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		guiGraphics.m_280168_().m_85836_();
		try {
			guiGraphics.m_280168_().m_252880_(x, y, 0.0F);
			guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
			drawHealthyBody(guiGraphics);
		} finally {
			guiGraphics.m_280168_().m_85849_();
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	/**
	 * 按各部位血量状态绘制整个身体，包括激活的额外手臂。
	 *
	 * @param guiGraphics 当前帧的 GUI 绘制上下文
	 * @param state 当前玩家的身体状况运行态
	 * @param flashActive 当前帧是否处于闪烁阶段
	 */
	private static void drawBody(GuiGraphics guiGraphics, PlayerBodyHealthState state, boolean flashActive) {
		drawBodyPart(guiGraphics, state, BodyPart.HEAD, 8, 0, 8, 0, 16, 16, flashActive);
		drawBodyPart(guiGraphics, state, BodyPart.TORSO, 8, 16, 8, 16, 16, 24, flashActive);
		drawBodyPart(guiGraphics, state, BodyPart.LEFT_ARM, 0, 16, 0, 16, 8, 24, flashActive);
		drawBodyPart(guiGraphics, state, BodyPart.RIGHT_ARM, 24, 16, 24, 16, 8, 24, flashActive);
		drawBodyPart(guiGraphics, state, BodyPart.LEFT_LEG, 8, 40, 8, 40, 8, 24, flashActive);
		drawBodyPart(guiGraphics, state, BodyPart.RIGHT_LEG, 16, 40, 16, 40, 8, 24, flashActive);
		if (state.isPartActive(BodyPart.LEFT_EXTRA_ARM)) {
			// Extra arms reuse the texture regions of the normal left and right arms and are drawn
			// only while active.
			drawBodyPart(guiGraphics, state, BodyPart.LEFT_EXTRA_ARM, EXTRA_LEFT_ARM_X, 16, 0, 16, 8, 24, flashActive);
		}
		if (state.isPartActive(BodyPart.RIGHT_EXTRA_ARM)) {
			drawBodyPart(guiGraphics, state, BodyPart.RIGHT_EXTRA_ARM, EXTRA_RIGHT_ARM_X, 16, 24, 16, 8, 24, flashActive);
		}
	}

	/**
	 * 绘制完好状态的立绘，不依赖身体状况运行态。
	 *
	 * @param guiGraphics 当前帧的 GUI 绘制上下文
	 */
	private static void drawHealthyBody(GuiGraphics guiGraphics) {
		// Index 0 is the first texture in the array, and flash textures are never used here.
		int healthyState = 0;
		drawPart(guiGraphics, healthyState, 8, 0, 8, 0, 16, 16, false);
		drawPart(guiGraphics, healthyState, 8, 16, 8, 16, 16, 24, false);
		drawPart(guiGraphics, healthyState, 0, 16, 0, 16, 8, 24, false);
		drawPart(guiGraphics, healthyState, 24, 16, 24, 16, 8, 24, false);
		drawPart(guiGraphics, healthyState, 8, 40, 8, 40, 8, 24, false);
		drawPart(guiGraphics, healthyState, 16, 40, 16, 40, 8, 24, false);
	}

	/**
	 * 按部位血量状态绘制单个身体部位。
	 *
	 * @param guiGraphics 当前帧的 GUI 绘制上下文
	 * @param state 当前玩家的身体状况运行态
	 * @param part 具体的身体部位枚举值
	 * @param x 立绘左上角 X 坐标
	 * @param y 立绘左上角 Y 坐标
	 * @param textureX 部位在源纹理中的 X 坐标
	 * @param textureY 部位在源纹理中的 Y 坐标
	 * @param width 当前立绘部位在输出图像中的宽度（像素）
	 * @param height 当前立绘部位在输出图像中的高度（像素）
	 * @param flashActive 当前帧是否处于闪烁阶段
	 */
	private static void drawBodyPart(GuiGraphics guiGraphics, PlayerBodyHealthState state, BodyPart part,
			int x, int y, int textureX, int textureY, int width, int height, boolean flashActive) {
		drawPart(guiGraphics, resolvePartState(state, part), x, y, textureX, textureY, width, height, flashActive);
	}

	/**
	 * 用指定状态的纹理绘制一个部位区域。
	 *
	 * @param guiGraphics 当前帧的 GUI 绘制上下文
	 * @param stateIndex 完好、轻损、中损、重损、极重或毁伤状态的索引
	 * @param x 立绘左上角 X 坐标
	 * @param y 立绘左上角 Y 坐标
	 * @param textureX 部位在源纹理中的 X 坐标
	 * @param textureY 部位在源纹理中的 Y 坐标
	 * @param width 当前立绘部位在输出图像中的宽度（像素）
	 * @param height 当前立绘部位在输出图像中的高度（像素）
	 * @param flashActive 当前帧是否处于闪烁阶段
	 */
	private static void drawPart(GuiGraphics guiGraphics, int stateIndex, int x, int y,
			int textureX, int textureY, int width, int height, boolean flashActive) {
		ResourceLocation texture = (flashActive ? FLASH_BODY_TEXTURES : BODY_TEXTURES)[stateIndex];
		// Positions and sizes are in a 2x space and are halved into the 16x32 source; the head at
		// (8,0) 16x16 samples from (4,0), 8x8 texels. Sizes must be even, or the integer division
		// drops a texel.
		guiGraphics.m_280411_(texture, x, y, width, height,
				textureX / (float) SOURCE_SCALE, textureY / (float) SOURCE_SCALE,
				width / SOURCE_SCALE, height / SOURCE_SCALE, SOURCE_TEXTURE_WIDTH, SOURCE_TEXTURE_HEIGHT);
	}

	/**
	 * 根据部位血量比例解析纹理状态索引。
	 *
	 * @param state 当前玩家的身体状况运行态
	 * @param part 具体的身体部位枚举值
	 * @return 返回根据血量比例解析出的完好、轻损、中损、重损、极重或毁伤状态
	 */
	private static int resolvePartState(PlayerBodyHealthState state, BodyPart part) {
		float current = state.getHealth(part);
		// Checked before max, so zero health always shows destroyed (5), even when max is also
		// zero. The result indexes both texture arrays and must stay within 0..5.
		if (current <= EPSILON) {
			return 5;
		}

		// Floored so the ratio below never divides by zero.
		float max = Math.max(state.getMaxHealth(part), EPSILON);
		// Only health within EPSILON of max counts as healthy; 19.9 of 20 gives 0.995 and already
		// shows light damage.
		if (Math.abs(current - max) <= EPSILON) {
			return 0;
		}

		// Bands: above 0.75 light (1), above 0.5 medium (2), above 0.25 heavy (3), else critical
		// (4); 10 of 20 is exactly 0.5 and shows heavy. Health above max by more than EPSILON also
		// lands in light.
		float ratio = current / max;
		if (ratio > 0.75F) {
			return 1;
		}
		if (ratio > 0.5F) {
			return 2;
		}
		if (ratio > 0.25F) {
			return 3;
		}
		return 4;
	}

	/**
	 * 判断是否有额外手臂处于激活状态。
	 *
	 * @param state 当前玩家的身体状况运行态
	 * @return 任一额外手臂激活时返回 true
	 */
	private static boolean hasExtraArms(PlayerBodyHealthState state) {
		return state.isPartActive(BodyPart.LEFT_EXTRA_ARM)
				|| state.isPartActive(BodyPart.RIGHT_EXTRA_ARM);
	}
}
