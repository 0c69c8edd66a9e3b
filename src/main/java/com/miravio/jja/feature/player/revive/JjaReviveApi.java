package com.miravio.jja.feature.player.revive;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Revive 功能的公开只读 API，用于判断等待治疗状态和强制死亡标记。
 */
public final class JjaReviveApi {
	private JjaReviveApi() {
	}

	/**
	 * 返回目标是否处于 Revive 等待治疗阶段。
	 */
	public static boolean isWaiting(@Nullable Entity entity) {
		return ReviveFlowService.isWaiting(entity);
	}

	/**
	 * 返回 damage source 是否为 JJA Revive 强制死亡伤害。
	 */
	public static boolean isForcedDeathDamage(@Nullable DamageSource damageSource) {
		return ReviveForcedDeathDamageService.isForcedDeath(damageSource);
	}
}
