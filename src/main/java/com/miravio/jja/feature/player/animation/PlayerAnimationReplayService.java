/*
 * Keeps, per player UUID, the last animation a player played and the tick after which it stops
 * being replayed. Players who start tracking that player later can then be shown the same
 * animation. record stores or clears the entry, sendTrackingState reads it when tracking begins
 * and discards it once expired, and clear removes it. The static ConcurrentHashMap is shared by
 * every caller.
 */
package com.miravio.jja.feature.player.animation;

import com.miravio.jja.feature.player.revive.ReviveFlowService;
import com.miravio.jja.feature.player.state.PlayerStateAccess;
import com.miravio.jja.feature.player.state.model.PlayerReviveState;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.procedures.SetupAnimationsProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.network.PacketDistributor;

public final class PlayerAnimationReplayService {
	private static final int DEFAULT_REPLAY_TTL_TICKS = 80;
	private static final int REVIVE_DEATH_MIN_TTL_TICKS = 20;
	private static final Map<UUID, ReplayState> REPLAY_STATES = new ConcurrentHashMap<>();

	private PlayerAnimationReplayService() {
	}

	public static void record(LevelAccessor world, Entity entity, String animationName) {
		if (!(world instanceof Level level) || level.m_5776_() || !(entity instanceof Player)) {
			return;
		}
		// An empty name, a null name or "cancel" ends the animation, so the stored entry is
		// dropped rather than replaced and later trackers get nothing.
		if (animationName == null || animationName.isEmpty() || "cancel".equals(animationName)) {
			clear(entity);
			return;
		}
		int ttl = resolveReplayTtlTicks(entity, animationName);
		if (ttl <= 0) {
			clear(entity);
			return;
		}
		// Example: a non-death animation recorded when m_46467_() reads 1000 expires at 1080, so
		// tracking that starts at 1080 still replays it, but tracking at 1081 removes the entry.
		REPLAY_STATES.put(entity.m_20148_(), new ReplayState(animationName, level.m_46467_() + ttl));
	}

	public static void sendTrackingState(ServerPlayer viewer, Entity target) {
		if (viewer == null || !(target instanceof Player)) {
			return;
		}
		Level level = target.m_9236_();
		if (level.m_5776_()) {
			return;
		}
		ReplayState state = REPLAY_STATES.get(target.m_20148_());
		if (state == null) {
			return;
		}
		// Expired entries are removed lazily here, at the first lookup after expiry, rather than
		// by a timer.
		if (state.expiresAtGameTime() < level.m_46467_()) {
			REPLAY_STATES.remove(target.m_20148_());
			return;
		}
		// The packet goes only to the viewer and carries the stored name plus the target's
		// m_19879_() value, so the viewer's client plays it on that entity.
		JujutsucraftMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer),
				new SetupAnimationsProcedure.JujutsucraftModAnimationMessage(state.animationName(), target.m_19879_(), true));
	}

	public static void clear(Entity entity) {
		if (entity == null) {
			return;
		}
		REPLAY_STATES.remove(entity.m_20148_());
	}

	/**
	 * Ordinary animations replay for 80 ticks and "death" for 2400. While the revive flow reports
	 * the player as waiting, "death" instead uses the remaining revive ticks, with a floor of 20;
	 * with no revive state it falls back to 2400. Example: 5 remaining ticks give 20, and 300 give
	 * 300.
	 */
	private static int resolveReplayTtlTicks(Entity entity, String animationName) {
		if ("death".equals(animationName) && ReviveFlowService.isWaiting(entity)) {
			PlayerReviveState reviveState = PlayerStateAccess.revive(entity);
			return Math.max(REVIVE_DEATH_MIN_TTL_TICKS, reviveState == null ? 2400 : reviveState.getReviveRemainingTicks());
		}
		if ("death".equals(animationName)) {
			return 2400;
		}
		return DEFAULT_REPLAY_TTL_TICKS;
	}

	/**
	 * Stored value per player; expiresAtGameTime is the last m_46467_() value at which the
	 * animation is still replayed.
	 */
	private record ReplayState(String animationName, long expiresAtGameTime) {
	}
}
