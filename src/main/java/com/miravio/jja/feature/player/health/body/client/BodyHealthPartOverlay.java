/*
 * Turns body part health into overlay values for model vertices and fills the red rows of an
 * overlay texture. The entity form returns no overlay on null input, a positive death time, no
 * rendering control, an active hit overlay or uninitialized state. Otherwise it passes the part's
 * health ratio to the float form, which turns it into a damage ratio and packs it with
 * OverlayTexture. populateScaledRedOverlay writes pixels whose alpha comes from
 * scaledRedOverlayPixel.
 */
package com.miravio.jja.feature.player.health.body.client;

import com.miravio.jja.feature.player.health.body.BodyHealthAccess;
import com.miravio.jja.feature.player.health.body.BodyHealthEntityProfile;
import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.PlayerBodyHealthState;
import com.mojang.blaze3d.platform.NativeImage;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 身体状况按身体部位选择 overlay 的运行时判定。
 */
@OnlyIn(Dist.CLIENT)
public final class BodyHealthPartOverlay {
	private static final int OVERLAY_SIZE = 16;
	private static final int RED_OVERLAY_ROWS = 8;
	private static final int VANILLA_DAMAGE_OVERLAY_ALPHA_BYTE = 178;
	/**
	 * U=0 列使用的红色强度，向 U=15 线性递减到 0。
	 */
	private static final int VANILLA_DAMAGE_OVERLAY_RED_STRENGTH = 77;

	/**
	 * 工具类不允许被实例化。
	 */
	private BodyHealthPartOverlay() {
	}

	/**
	 * 按部位血量比例解析伤口覆盖层。
	 *
	 * 实体不受控制、已在死亡动画中、部位正在使用受击覆盖层或状态未初始化时返回无覆盖层。
	 *
	 * @param livingEntity 当前目标实体
	 * @param part 具体的身体部位枚举值
	 * @return 模型提交顶点时使用的覆盖层参数
	 */
	public static int resolveWoundOverlay(@Nullable LivingEntity livingEntity, @Nullable BodyPart part) {
		if (livingEntity == null || part == null || livingEntity.f_20919_ > 0 || !shouldControlRendering(livingEntity)) {
			return OverlayTexture.f_118083_;
		}

		// A part already showing the hit overlay gets no wound overlay from this method, so
		// nothing is added on top of it.
		if (BodyHealthDamageOverlayState.shouldUseDamageOverlay(livingEntity, part)) {
			return OverlayTexture.f_118083_;
		}

		PlayerBodyHealthState state = BodyHealthAccess.getState(livingEntity);
		if (state == null || !state.isInitialized()) {
			return OverlayTexture.f_118083_;
		}
		return resolveWoundOverlay(state.getHealthRatio(part, 1.0F));
	}

	/**
	 * 判断身体状况是否接管该实体的渲染。
	 *
	 * @param livingEntity 当前目标实体
	 * @return 已启用且实体兼容时返回 true
	 */
	public static boolean shouldControlRendering(@Nullable LivingEntity livingEntity) {
		return livingEntity != null
				&& BodyHealthClientSync.isEnabled(livingEntity)
				&& BodyHealthEntityProfile.isCompatible(livingEntity);
	}

	/**
	 * 将部位生命比例转换为伤口覆盖层。
	 *
	 * 满血或比例无效时返回无覆盖层。
	 *
	 * @param healthRatio 部位当前血量与最大血量之间的比例。
	 * @return 受损程度对应的覆盖层参数
	 */
	public static int resolveWoundOverlay(float healthRatio) {
		// NaN, infinite and full or over-full ratios give no overlay; a negative ratio is clamped
		// to 0 and treated as fully damaged.
		if (!Float.isFinite(healthRatio) || healthRatio >= 1.0F) {
			return OverlayTexture.f_118083_;
		}
		float clampedHealthRatio = Math.max(0.0F, Math.min(1.0F, healthRatio));
		return resolveWoundOverlayForDamageRatio(1.0F - clampedHealthRatio);
	}

	/**
	 * 把受损比例转换为覆盖层参数。
	 *
	 * @param damageRatio 部位受损比例，即 1.0 减去部位血量比例。
	 * @return 受损程度对应的覆盖层参数
	 */
	static int resolveWoundOverlayForDamageRatio(float damageRatio) {
		if (!Float.isFinite(damageRatio) || damageRatio <= 0.0F) {
			return OverlayTexture.f_118083_;
		}
		float clampedDamageRatio = Math.min(damageRatio, 1.0F);
		// Example: a health ratio of 0.25 gives damage 0.75, so 0.25 is passed to OverlayTexture
		// with the hurt flag set; more damage gives a smaller first argument.
		return OverlayTexture.m_118090_(1.0F - clampedDamageRatio, true);
	}

	/**
	 * 在覆盖层贴图的红色行中填入按 U 递减的红色像素。
	 *
	 * @param pixels 覆盖层贴图，可为空
	 */
	public static void populateScaledRedOverlay(@Nullable NativeImage pixels) {
		if (pixels == null) {
			return;
		}
		// Only rows 0 to 7 are written; rows 8 to 15 keep whatever the image already held.
		for (int v = 0; v < RED_OVERLAY_ROWS; v++) {
			for (int u = 0; u < OVERLAY_SIZE; u++) {
				pixels.m_84988_(u, v, scaledRedOverlayPixel(u));
			}
		}
	}

	/**
	 * 计算指定 U 列的红色覆盖层像素。
	 *
	 * @param u 纹理列，会被限制在 0~15
	 * @return 像素颜色取值
	 */
	static int scaledRedOverlayPixel(int u) {
		int clampedU = Math.max(0, Math.min(OVERLAY_SIZE - 1, u));
		// U=0 红色最强，U=15 为 0。
		int redStrength = Math.round(VANILLA_DAMAGE_OVERLAY_RED_STRENGTH * (OVERLAY_SIZE - 1 - clampedU) / (float) (OVERLAY_SIZE - 1));
		// Only alpha varies while red stays full: U=0 gives strength 77 and alpha 178, U=7 gives
		// round(77*8/15)=41 and alpha 214, U=15 gives alpha 255.
		int alpha = 255 - redStrength;
		// NativeImage 像素为 ABGR，低字节为红色通道。
		return (alpha << 24) | 0x0000FF;
	}
}
