/*
 * Exposes static getters and setters over the per-entity Anti-Domain state kept by the
 * player-state system. Each call looks the component up through state(entity). When that lookup
 * yields null, getters return the same defaults the state class starts with, and setters return
 * false without writing anything.
 */
package com.miravio.jja.jujutsu.barrier.antidomain.state;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import net.minecraft.world.entity.Entity;

/** Owned persistence boundary for Anti-Domain player state. */
public final class AntiDomainStateRepository {
	/**
	 * Registers the component under the key "anti_domain", together with its constructor and its
	 * write, read, reset and copy hooks. The copy hook ignores its context argument and copies
	 * every field from the source.
	 */
	private static final PlayerStateComponentDefinition<AntiDomainPlayerState> COMPONENT = new PlayerStateComponentDefinition<>(
			"anti_domain",
			AntiDomainPlayerState::new,
			AntiDomainPlayerState::writeTo,
			AntiDomainPlayerState::readFrom,
			AntiDomainPlayerState::reset,
			(target, source, context) -> target.copyFrom(source));

	private AntiDomainStateRepository() {}

	/**
	 * Hands the component definition to PlayerStateComponents; the accessors below reach it
	 * through that same COMPONENT object.
	 */
	public static void registerComponent() {
		PlayerStateComponents.register(COMPONENT);
	}

	public static boolean hollowWickerBasketEnabled(Entity entity) {
		AntiDomainPlayerState state = state(entity);
		// With no state, this reports false rather than failing.
		return state != null && state.hollowWickerBasketEnabled;
	}

	/**
	 * The return value reports whether the value was stored: true when state exists, false when
	 * the lookup gave null.
	 */
	public static boolean setHollowWickerBasketEnabled(Entity entity, boolean value) {
		AntiDomainPlayerState state = state(entity);
		if (state == null) {
			return false;
		}
		state.hollowWickerBasketEnabled = value;
		return true;
	}

	public static int baseOption(Entity entity) {
		AntiDomainPlayerState state = state(entity);
		// -1 is both the field's initial value and this fallback, so callers cannot tell missing
		// state from an unset option.
		return state == null ? -1 : state.baseOption;
	}

	public static boolean setBaseOption(Entity entity, int value) {
		AntiDomainPlayerState state = state(entity);
		if (state == null) {
			return false;
		}
		state.baseOption = value;
		return true;
	}

	public static int branchOption(Entity entity) {
		AntiDomainPlayerState state = state(entity);
		return state == null ? -1 : state.branchOption;
	}

	public static boolean setBranchOption(Entity entity, int value) {
		AntiDomainPlayerState state = state(entity);
		if (state == null) {
			return false;
		}
		state.branchOption = value;
		return true;
	}

	public static int seenOptionMask(Entity entity) {
		AntiDomainPlayerState state = state(entity);
		return state == null ? 0 : state.seenOptionMask;
	}

	/**
	 * A negative input is stored as 0, e.g. setSeenOptionMask(e, -5) stores 0 and still returns
	 * true.
	 */
	public static boolean setSeenOptionMask(Entity entity, int value) {
		AntiDomainPlayerState state = state(entity);
		if (state == null) {
			return false;
		}
		state.seenOptionMask = Math.max(0, value);
		return true;
	}

	public static int activePresentation(Entity entity) {
		AntiDomainPlayerState state = state(entity);
		return state == null ? 0 : state.activePresentation;
	}

	public static boolean setActivePresentation(Entity entity, int value) {
		AntiDomainPlayerState state = state(entity);
		if (state == null) {
			return false;
		}
		state.activePresentation = value;
		return true;
	}

	/**
	 * May return null; every public accessor checks for that before touching fields.
	 */
	private static AntiDomainPlayerState state(Entity entity) {
		return PlayerStates.component(entity, COMPONENT);
	}
}
