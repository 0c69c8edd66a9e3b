package com.miravio.jja.player.mobility;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

/**
 * Mobility-owned extension point that lets an integration layer react when a
 * player presses the double-jump input.
 */
public final class DoubleJumpObservation {
	/**
	 * Holds at most one observer, and a later install replaces the earlier one.
	 */
	private static Observer observer;

	private DoubleJumpObservation() {
	}

	/**
	 * Installs the single double-jump observer.
	 *
	 * @param value observer that reacts to a double-jump input
	 */
	public static void install(Observer value) {
		observer = Objects.requireNonNull(value, "value");
	}

	/**
	 * Notifies the installed observer, if any, that a double-jump input has been
	 * received from {@code source}.
	 *
	 * @param source the entity that pressed the double-jump input
	 */
	public static void emit(Entity source) {
		// Before any install, emit does nothing rather than failing.
		if (observer != null) {
			observer.observe(source);
		}
	}

	@FunctionalInterface
	public interface Observer {
		void observe(Entity source);
	}
}
