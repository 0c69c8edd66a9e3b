package com.miravio.jja.feature.player.revive;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class ReviveTargetingService {
	private ReviveTargetingService() {
	}

	/**
	 * 判断目标是否应被排除出战斗目标选择。
	 * <p>
	 * 这里只判断 revive wait 状态，不写入目标；调用方自行应用该结果。
	 */
	public static boolean shouldExcludeCombatTarget(@Nullable Entity target) {
		return ReviveFlowService.isWaiting(target);
	}

	/**
	 * 对 Jujutsu {@code canBeSeenAsEnemy} 调用结果应用 Revive 过滤。
	 * <p>
	 * 该方法保留原始“是否可作为敌人”的判断，只在 revive wait 目标上追加排除结果。
	 */
	public static boolean resolveCanBeSeenAsCombatEnemy(@Nullable Entity target, boolean original) {
		// Never turns a false original into true; it can only remove waiting targets.
		return original && !shouldExcludeCombatTarget(target);
	}

	/**
	 * 判断怪物当前 target 或 Jujutsu 存储的 TargetUUID 是否指向 revive wait 目标。
	 * <p>
	 * 返回 true 表示调用方应清除当前 target/TargetUUID；本方法不直接清除。
	 */
	public static boolean shouldClearCurrentOrStoredTarget(@Nullable Mob mob, @Nullable Entity waitingTarget) {
		if (mob == null || waitingTarget == null) {
			return false;
		}
		// Identity comparison: only the same entity instance counts as the current target.
		if (mob.m_5448_() == waitingTarget) {
			return true;
		}

		String targetUuid = waitingTarget.m_20149_();
		// equals is called on the waiting target's UUID string, so a null stored TargetUUID yields
		// false.
		return targetUuid.equals(JjaJujutsucraftRuntimeApi.jjaGetTargetUuid(mob));
	}
}
