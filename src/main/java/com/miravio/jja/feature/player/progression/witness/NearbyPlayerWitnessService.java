/*
 * Finds living server-side players around an entity and passes each one to a callback. The
 * two-argument overload uses DEFAULT_RADIUS of 32.0. The three-argument overload runs a box query
 * around the entity's position, then keeps only players whose squared distance fits the radius.
 */
package com.miravio.jja.feature.player.progression.witness;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NearbyPlayerWitnessService {
	public static final double DEFAULT_RADIUS = 32.0D;

	private NearbyPlayerWitnessService() {
	}

	// 使用默认见证半径遍历附近的服务器端玩家。
	// Iterate nearby server players using the default witness radius.
	public static void forEachNearbyServerPlayer(@Nullable Entity source, Consumer<ServerPlayer> playerConsumer) {
		forEachNearbyServerPlayer(source, DEFAULT_RADIUS, playerConsumer);
	}

	// 遍历指定见证半径内的服务器端玩家。
	// Iterate nearby server players within the selected witness radius.
	public static void forEachNearbyServerPlayer(@Nullable Entity source, double radius,
			Consumer<ServerPlayer> playerConsumer) {
		// Returns without calling the consumer for a null source, a level that is not a
		// ServerLevel, a null consumer, or a radius of zero or less.
		if (source == null || !(source.m_9236_() instanceof ServerLevel serverLevel) || playerConsumer == null
				|| radius <= 0.0D) {
			return;
		}

		Vec3 center = source.m_20182_();
		AABB searchBox = new AABB(center, center).m_82400_(radius);
		for (ServerPlayer player : serverLevel.m_6443_(ServerPlayer.class, searchBox,
				candidate -> candidate.m_6084_())) {
			double distanceSqr = player.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_);
			// The box query is only a first cut; this exact check decides who is passed on.
			if (isWithinRadius(distanceSqr, radius)) {
				playerConsumer.accept(player);
			}
		}
	}

	// 判断距离平方是否处于见证半径内。
	// Determine whether the squared distance is inside the witness radius.
	static boolean isWithinRadius(double distanceSqr, double radius) {
		// Both sides are squared. For a radius of 32, the limit is 1024, so a squared distance of
		// 1100 (about 33.2) is rejected.
		return distanceSqr <= radius * radius;
	}
}
