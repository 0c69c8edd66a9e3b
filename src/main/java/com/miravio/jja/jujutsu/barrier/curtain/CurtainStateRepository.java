package com.miravio.jja.jujutsu.barrier.curtain;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import net.minecraft.world.entity.Entity;

/** Owned persistence boundary for the per-player curtain settings. */
public final class CurtainStateRepository {
	public static final int DEFAULT_RADIUS = 44;

	private static final PlayerStateComponentDefinition<CurtainPlayerState> COMPONENT = new PlayerStateComponentDefinition<>(
			"curtain",
			CurtainPlayerState::new,
			CurtainPlayerState::writeTo,
			CurtainPlayerState::readFrom,
			CurtainPlayerState::reset,
			(target, source, context) -> target.copyFrom(source));

	private CurtainStateRepository() {}

	public static void registerComponent() {
		PlayerStateComponents.register(COMPONENT);
	}

	/**
	 * Entities without the component read the default radius.
	 */
	public static int radius(Entity entity) {
		CurtainPlayerState state = PlayerStates.component(entity, COMPONENT);
		return state == null ? DEFAULT_RADIUS : state.radius;
	}

	/**
	 * Returns false and changes nothing when the entity has no curtain state. The radius is kept
	 * at 1 or more.
	 */
	public static boolean setRadius(Entity entity, int radius) {
		CurtainPlayerState state = PlayerStates.component(entity, COMPONENT);
		if (state == null) {
			return false;
		}
		state.radius = Math.max(1, radius);
		return true;
	}
}
