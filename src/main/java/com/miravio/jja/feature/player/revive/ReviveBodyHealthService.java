package com.miravio.jja.feature.player.revive;

import com.miravio.jja.feature.player.health.body.BodyHealthEntityProfile;
import com.miravio.jja.feature.player.health.body.BodyHealthRules;
import com.miravio.jja.feature.player.health.body.BodyHealthStateService;
import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;
import com.miravio.jja.feature.player.health.body.PlayerBodyHealthState;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

final class ReviveBodyHealthService {
	private static final float REVIVE_FLOOR_HEALTH = 1.0F;

	private ReviveBodyHealthService() {
	}

	// 进入等待时只为既有的必备身体部位抬高血量下限。
	// Raise the health floor of the required existing body parts when waiting starts.
	static void enterWaiting(@Nullable ServerPlayer player) {
		if (player == null) {
			return;
		}

		// Only the guaranteed parts get the floor here; the remaining parts get it only in
		// completeRevive.
		JjaBodyHealthApi.applyExistingReviveFloor(player, waitingGuaranteedParts(player), REVIVE_FLOOR_HEALTH);
	}

	// 完成 Revive 复活时为全部既有身体部位抬高血量下限。
	// Raise the health floor of all existing body parts when Revive completes.
	static void completeRevive(@Nullable ServerPlayer player) {
		if (player == null) {
			return;
		}

		JjaBodyHealthApi.applyExistingAllPartsReviveFloor(player, REVIVE_FLOOR_HEALTH);
	}

	// 仅在身体部位系统已启用且已有激活状态时返回 true。
	// True only for an enabled body-part system with an existing active state.
	static boolean isActive(@Nullable ServerPlayer player) {
		PlayerBodyHealthState state = BodyHealthStateService.getExistingActiveState(player);
		// Both conditions must hold: an enabled system without an existing active state still
		// counts as inactive.
		return BodyHealthRules.isEnabled(player) && state != null;
	}

	// 使用无初始化的有效满血判定。
	// Detect full recovery without initializing missing subsystem state.
	static boolean isRecovered(@Nullable ServerPlayer player) {
		return BodyHealthStateService.isEffectivelyAtFullHealthWithoutInitializing(player);
	}

	/**
	 * 返回 Revive 等待阶段必须预留的身体部位。
	 * <p>
	 * 咒灵只保证头部；普通术师保证头部和躯干。
	 */
	private static List<BodyPart> waitingGuaranteedParts(ServerPlayer player) {
		// Cursed spirits guarantee HEAD only; everyone else gets HEAD and TORSO. List.of returns
		// immutable lists, so callers cannot add parts.
		return BodyHealthEntityProfile.isCursedSpirit(player)
				? List.of(BodyPart.HEAD)
				: List.of(BodyPart.HEAD, BodyPart.TORSO);
	}
}
