/*
 * Holds one installable resolver that maps an entity to an int technique id; install must run
 * first, or resolve throws NullPointerException with a not-installed message.
 */
package com.miravio.jja.world.jjc.entity;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

/** Resolves JJC technique ids from world entities. */
public final class JjcEntityTechniqueIds {
	private static volatile Port port;

	@FunctionalInterface
	public interface Port {
		int resolve(Entity entity);
	}

	private JjcEntityTechniqueIds() {
	}

	public static void install(Port resolver) {
		port = Objects.requireNonNull(resolver, "resolver");
	}

	public static int resolve(Entity entity) {
		return Objects.requireNonNull(port, "JJC entity-technique resolver has not been installed").resolve(entity);
	}
}
