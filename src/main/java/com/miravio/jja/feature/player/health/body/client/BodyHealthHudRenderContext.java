package com.miravio.jja.feature.player.health.body.client;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 身体 HUD 渲染临时读取的实体上下文。
 *
 * 只在 HUD skin-only 渲染期间生效。
 */
@OnlyIn(Dist.CLIENT)
public final class BodyHealthHudRenderContext {
	/**
	 * HUD skin-only 渲染的嵌套深度与当前目标实体。
	 *
	 * 内层渲染结束后恢复外层的实体上下文。
	 */
	private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);
	private static final ThreadLocal<LivingEntity> CURRENT_ENTITY = new ThreadLocal<>();

	/**
	 * 工具类不允许被实例化。
	 */
	private BodyHealthHudRenderContext() {
	}

	/**
	 * 在作用域内标记当前正在进行 HUD skin-only 渲染。
	 *
	 * @param action 在 HUD 作用域内执行的渲染逻辑
	 */
	public static void renderSkinOnly(Runnable action) {
		renderSkinOnly(null, action);
	}

	/**
	 * 在作用域内标记当前正在进行 HUD skin-only 渲染，并记录目标实体。
	 *
	 * @param entity 当前 HUD 渲染的原始实体，可为空
	 * @param action 在 HUD 作用域内执行的渲染逻辑
	 */
	public static void renderSkinOnly(@Nullable LivingEntity entity, Runnable action) {
		// Captured before the depth or entity changes, so the finally block can put back exactly
		// what the outer scope had.
		LivingEntity previousEntity = CURRENT_ENTITY.get();
		DEPTH.set(DEPTH.get() + 1);
		// A null entity keeps the outer scope's entity, so a nested call without an entity still
		// sees it.
		if (entity != null) {
			CURRENT_ENTITY.set(entity);
		}
		try {
			action.run();
		} finally {
			int depth = DEPTH.get() - 1;
			// Leaving the outermost scope removes both values rather than storing 0, so nothing
			// stays attached to the render thread.
			if (depth <= 0) {
				DEPTH.remove();
				CURRENT_ENTITY.remove();
			} else {
				DEPTH.set(depth);
				// Restores "no entity" too when the outer scope had none.
				if (previousEntity == null) {
					CURRENT_ENTITY.remove();
				} else {
					CURRENT_ENTITY.set(previousEntity);
				}
			}
		}
	}

	/**
	 * 读取当前 HUD 渲染所用的原始实体。
	 *
	 * @return 当前 HUD 实体；未设置时返回 null
	 */
	@Nullable
	public static LivingEntity currentEntity() {
		return CURRENT_ENTITY.get();
	}

	/**
	 * 判断当前是否需要裁掉多余玩家渲染层。
	 *
	 * @param entity 当前正在提交渲染的实体
	 * @return 当前处于 HUD skin-only 渲染作用域内且实体为玩家时返回 true
	 */
	public static boolean shouldSuppressExtraPlayerLayer(@Nullable LivingEntity entity) {
		// Only the depth is checked, not CURRENT_ENTITY, so a scope opened without an entity still
		// matches every Player rendered inside it.
		return DEPTH.get() > 0 && entity instanceof Player;
	}

	/**
	 * 判断当前是否需要锁住玩家姿态。
	 *
	 * @param entity 当前正在计算动画的实体
	 * @return 当前处于 HUD skin-only 渲染作用域内且实体为玩家时返回 true
	 */
	public static boolean shouldFreezePlayerPose(@Nullable LivingEntity entity) {
		return DEPTH.get() > 0 && entity instanceof Player;
	}

	/**
	 * 判断当前是否需要压掉原版受伤红色覆盖层。
	 *
	 * @param entity 当前正在渲染的实体
	 * @return 当前处于 HUD skin-only 渲染作用域内且实体为玩家时返回 true
	 */
	public static boolean shouldSuppressVanillaDamageOverlay(@Nullable LivingEntity entity) {
		return DEPTH.get() > 0 && entity instanceof Player;
	}

	/**
	 * 判断当前是否需要压掉双身技的手臂动画。
	 *
	 * @param entity 当前正在计算动画的实体
	 * @return 当前处于 HUD skin-only 渲染作用域内且实体为玩家时返回 true
	 */
	public static boolean shouldSuppressTwinnedBodyTechniqueAnimation(@Nullable LivingEntity entity) {
		return DEPTH.get() > 0 && entity instanceof Player;
	}
}
