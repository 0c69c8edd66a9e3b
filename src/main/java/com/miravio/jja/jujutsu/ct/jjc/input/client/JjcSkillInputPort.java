/*
 * Forwards each static skill-input call to whichever Driver was last installed; until install
 * runs, every call hits the placeholder and throws IllegalStateException.
 */
package com.miravio.jja.jujutsu.ct.jjc.input.client;

import java.util.Objects;

import net.minecraft.world.entity.player.Player;

public final class JjcSkillInputPort {
	/**
	 * Volatile, so a driver installed on one thread is seen by callers on another.
	 */
	private static volatile Driver driver = Driver.UNAVAILABLE;

	private JjcSkillInputPort() {
	}

	/**
	 * Null is rejected, so the field always holds a driver; a later install replaces the earlier
	 * one.
	 */
	public static void install(Driver implementation) {
		driver = Objects.requireNonNull(implementation, "implementation");
	}

	public static void sendPress(int slot) {
		driver.sendPress(slot);
	}

	public static void performLocalPress(Player player) {
		driver.performLocalPress(player);
	}

	public static void release(Player player, int durationMillis) {
		driver.release(player, durationMillis);
	}

	public interface Driver {
		Driver UNAVAILABLE = new Driver() {
			private IllegalStateException unavailable() {
				return new IllegalStateException("JJC client skill-input adapter has not been installed");
			}

			@Override
			public void sendPress(int slot) {
				throw unavailable();
			}

			@Override
			public void performLocalPress(Player player) {
				throw unavailable();
			}

			@Override
			public void release(Player player, int durationMillis) {
				throw unavailable();
			}
		};

		void sendPress(int slot);

		void performLocalPress(Player player);

		void release(Player player, int durationMillis);
	}
}
