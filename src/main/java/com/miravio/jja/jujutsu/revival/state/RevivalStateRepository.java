/*
 * Exposes a player's revival state through static per-entity getters and setters over a
 * player-state component keyed "revival". Each accessor fetches the component through get and then
 * reads or writes one field. When that lookup yields null, getters fall back to 0, false or null,
 * and setters store nothing and return false. registerComponent hands the component definition to
 * PlayerStateComponents.
 */
package com.miravio.jja.jujutsu.revival.state;

import com.miravio.jja.player.state.PlayerStateComponentDefinition;
import com.miravio.jja.player.state.PlayerStateComponents;
import com.miravio.jja.player.state.PlayerStates;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class RevivalStateRepository {
	/**
	 * Ties the state's constructor, its write and read methods and its reset to the "revival" key,
	 * with the last argument deciding what a cloned player keeps.
	 */
	private static final PlayerStateComponentDefinition<RevivalPlayerState> COMPONENT =
			new PlayerStateComponentDefinition<>(
					"revival",
					RevivalPlayerState::new,
					RevivalPlayerState::writeTo,
					RevivalPlayerState::readFrom,
					RevivalPlayerState::reset,
					// On clone: a death clears the revival state, otherwise it is carried over
					(target, source, context) -> {
						if (context.wasDeath()) {
							target.reset();
						} else {
							target.copyFrom(source);
						}
					}
			);

	private RevivalStateRepository() {
	}

	public static void registerComponent() {
		PlayerStateComponents.register(COMPONENT);
	}

	@Nullable
	private static RevivalPlayerState get(@Nullable Entity entity) {
		return PlayerStates.component(entity, COMPONENT);
	}

	public static int remainingTicks(Entity entity) {
		RevivalPlayerState state = get(entity);
		// A missing state reads as 0 ticks left, so callers cannot tell it apart from a countdown
		// that has finished.
		return state == null ? 0 : state.getReviveRemainingTicks();
	}

	/**
	 * Returns whether the value was stored; with no state nothing is written and false comes back,
	 * so callers should check it when the write matters.
	 */
	public static boolean setRemainingTicks(Entity entity, int value) {
		RevivalPlayerState state = get(entity);
		if (state == null) {
			return false;
		}
		state.setReviveRemainingTicks(value);
		return true;
	}

	public static int remainingRevives(Entity entity) {
		RevivalPlayerState state = get(entity);
		// With no state this reports 0, the same as having no revives left.
		return state == null ? 0 : state.getRemainingRevives();
	}

	public static boolean setRemainingRevives(Entity entity, int value) {
		RevivalPlayerState state = get(entity);
		if (state == null) {
			return false;
		}
		state.setRemainingRevives(value);
		return true;
	}

	public static boolean holdActive(Entity entity) {
		RevivalPlayerState state = get(entity);
		// The null check short-circuits, so a missing state reads as not holding.
		return state != null && state.isReviveHoldActive();
	}

	public static boolean setHoldActive(Entity entity, boolean value) {
		RevivalPlayerState state = get(entity);
		if (state == null) {
			return false;
		}
		state.setReviveHoldActive(value);
		return true;
	}

	public static int holdTicks(Entity entity) {
		RevivalPlayerState state = get(entity);
		return state == null ? 0 : state.getReviveHoldTicks();
	}

	public static boolean setHoldTicks(Entity entity, int value) {
		RevivalPlayerState state = get(entity);
		if (state == null) {
			return false;
		}
		state.setReviveHoldTicks(value);
		return true;
	}

	@Nullable
	public static UUID holdTarget(Entity entity) {
		RevivalPlayerState state = get(entity);
		// Null both when the state is missing and when no hold target is set.
		return state == null ? null : state.getReviveHoldTarget();
	}

	public static boolean setHoldTarget(Entity entity, @Nullable UUID value) {
		RevivalPlayerState state = get(entity);
		if (state == null) {
			return false;
		}
		// A null value is passed through to the state unchanged.
		state.setReviveHoldTarget(value);
		return true;
	}

	public static int specialStage(Entity entity) {
		RevivalPlayerState state = get(entity);
		// A missing state reads as stage 0.
		return state == null ? 0 : state.getReviveSpecialStage();
	}

	public static boolean setSpecialStage(Entity entity, int value) {
		RevivalPlayerState state = get(entity);
		if (state == null) {
			return false;
		}
		state.setReviveSpecialStage(value);
		return true;
	}

	public static int specialTicks(Entity entity) {
		RevivalPlayerState state = get(entity);
		return state == null ? 0 : state.getReviveSpecialTicks();
	}

	public static boolean setSpecialTicks(Entity entity, int value) {
		RevivalPlayerState state = get(entity);
		if (state == null) {
			return false;
		}
		state.setReviveSpecialTicks(value);
		return true;
	}

	/**
	 * This class has no matching setter, and a missing state reads as not waiting.
	 */
	public static boolean waiting(Entity entity) {
		RevivalPlayerState state = get(entity);
		return state != null && state.isWaitingForRevive();
	}
}
