/*
 * Exposes a player's RozetsuPlayerState, registered as the "rozetsu" player-state component,
 * through static helpers that take any Entity. Each helper looks the component up first and falls
 * back to a neutral result (null, an empty list or false) when the entity has none.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu.state;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class RozetsuStateRepository {
	/**
	 * Wires the state's constructor, NBT write and read, reset and copy into the component; the
	 * copy ignores its mode argument, so each copy replaces both lists.
	 */
	private static final PlayerStateComponentDefinition<RozetsuPlayerState> COMPONENT = new PlayerStateComponentDefinition<>(
			"rozetsu",
			RozetsuPlayerState::new,
			RozetsuPlayerState::writeTo,
			RozetsuPlayerState::readFrom,
			RozetsuPlayerState::reset,
			(target, source, mode) -> target.copyFrom(source));

	private RozetsuStateRepository() {}

	public static void registerComponent() {
		PlayerStateComponents.register(COMPONENT);
	}

	@Nullable
	private static RozetsuPlayerState get(@Nullable Entity entity) {
		return PlayerStates.component(entity, COMPONENT);
	}

	public static boolean isAvailable(Entity entity) {
		// True when the entity carries the component; refreshWeakness checks this before doing any
		// work.
		return get(entity) != null;
	}

	@Nullable
	public static RozetsuPlayerState.Entry entryForSelect(Entity entity, int selectId) {
		RozetsuPlayerState state = get(entity);
		return state == null ? null : state.getEntryForSelect(selectId);
	}

	public static List<RozetsuPlayerState.Entry> entries(Entity entity) {
		RozetsuPlayerState state = get(entity);
		return state == null ? List.of() : state.entries();
	}

	public static List<RozetsuPlayerState.ActiveEntry> activeEntries(Entity entity) {
		RozetsuPlayerState state = get(entity);
		return state == null ? List.of() : state.activeEntries();
	}

	public static boolean addOrUpdate(Entity entity, RozetsuPlayerState.Entry rozetsuEntry) {
		RozetsuPlayerState state = get(entity);
		// Returns false for a missing state or a null entry, but true even when the call only
		// replaced an existing record, so it does not signal a real change.
		if (state == null || rozetsuEntry == null) {
			return false;
		}
		state.addOrUpdate(rozetsuEntry);
		return true;
	}

	public static boolean removeBySource(Entity entity, UUID sourceId) {
		RozetsuPlayerState state = get(entity);
		// The boolean results from here on report whether the state actually changed, which
		// callers use to decide whether to call PlayerStates.sync.
		return state != null && state.removeBySource(sourceId);
	}

	@Nullable
	public static RozetsuPlayerState.Entry moveToActive(Entity entity, UUID sourceId, UUID summonId) {
		RozetsuPlayerState state = get(entity);
		return state == null ? null : state.moveToActive(sourceId, summonId);
	}

	public static boolean restoreActive(Entity entity, UUID sourceId) {
		RozetsuPlayerState state = get(entity);
		return state != null && state.restoreActive(sourceId);
	}

	public static boolean removeActive(Entity entity, UUID sourceId) {
		RozetsuPlayerState state = get(entity);
		return state != null && state.removeActive(sourceId);
	}
}
