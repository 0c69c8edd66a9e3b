package com.miravio.jja.player.mobility;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Mobility-owned extension point through which velocity updates are forwarded
 * to a JJC driver, without mobility depending on any JJC type.
 */
public final class JjcVelocitySyncPort {
	/**
	 * Volatile, so a driver installed on one thread is visible to set on another. Only one driver
	 * is kept, and a new install replaces it.
	 */
	private static volatile Driver port;

	private JjcVelocitySyncPort() {
	}

	/**
	 * Installs the single velocity-sync driver.
	 *
	 * @param velocityPort driver that receives velocity updates
	 */
	public static void install(Driver velocityPort) {
		port = Objects.requireNonNull(velocityPort, "velocityPort");
	}

	/**
	 * Pushes {@code velocity} to the installed driver.
	 *
	 * @param entity the entity whose velocity is being updated
	 * @param velocity the velocity to forward
	 * @throws NullPointerException if no driver has been installed through
	 *     {@link #install}
	 */
	public static void set(Entity entity, Vec3 velocity) {
		// Unlike the double-jump hook, a missing driver throws instead of silently dropping the
		// velocity.
		Objects.requireNonNull(port, "JJC velocity port has not been installed").set(entity, velocity);
	}

	@FunctionalInterface
	public interface Driver {
		void set(Entity entity, Vec3 velocity);
	}
}
