/*
 * Registers and reads a per-player state component named "summon_control" that holds an
 * enhancement flag and control modes keyed by technique id and control key. registerComponent
 * hands the definition to PlayerStateComponents, and each accessor resolves the component through
 * PlayerStates. When no component is found, reads return false or DEFAULT and writes return false.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class SummonControlStateRepository {
	/**
	 * Wires the state's constructor, writeTo (used for both write slots), readFrom and reset, and
	 * a copy that overwrites the target from the source.
	 */
	private static final PlayerStateComponentDefinition<SummonControlPlayerState> COMPONENT =
			new PlayerStateComponentDefinition<>(
					"summon_control",
					SummonControlPlayerState::new,
					SummonControlPlayerState::writeTo,
					SummonControlPlayerState::writeTo,
					SummonControlPlayerState::readFrom,
					SummonControlPlayerState::reset,
					(target, source, context) -> target.copyFrom(source));

	private SummonControlStateRepository() {
	}

	public static void registerComponent() {
		PlayerStateComponents.register(COMPONENT);
	}

	@Nullable
	private static SummonControlPlayerState get(@Nullable Entity entity) {
		return PlayerStates.component(entity, COMPONENT);
	}

	public static boolean enhancementEnabled(Entity entity) {
		SummonControlPlayerState state = get(entity);
		return state != null && state.enhancementEnabled();
	}

	public static boolean setEnhancementEnabled(Entity entity, boolean enabled) {
		SummonControlPlayerState state = get(entity);
		if (state == null) {
			return false;
		}
		state.setEnhancementEnabled(enabled);
		return true;
	}

	public static SummonControlMode mode(Entity entity, int techniqueId, String key) {
		SummonControlPlayerState state = get(entity);
		return state == null ? SummonControlMode.DEFAULT : state.mode(techniqueId, key);
	}

	/**
	 * Returns false when there is no component, and otherwise returns whatever the state's own
	 * setMode reports.
	 */
	public static boolean setMode(Entity entity, int techniqueId, String key, SummonControlMode mode) {
		SummonControlPlayerState state = get(entity);
		return state != null && state.setMode(techniqueId, key, mode);
	}
}
