/*
 * Looks up JJC entity types through one swappable port and compares entities against them by
 * reference.
 */
package com.miravio.jja.world.jjc.entity;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Typed access to JJC-owned entity identities through the installed world port. */
public final class JjcEntityTypes {
	/**
	 * Until install replaces it, this default port throws IllegalStateException, so get and is
	 * fail instead of returning null.
	 */
	private static volatile JjcEntityTypePort port = entityType -> {
		throw new IllegalStateException("JJC entity type port has not been installed");
	};

	private JjcEntityTypes() {
	}

	public static void install(JjcEntityTypePort entityTypePort) {
		port = Objects.requireNonNull(entityTypePort, "entityTypePort");
	}

	public static EntityType<?> get(JjcEntityType entityType) {
		return Objects.requireNonNull(port.resolve(entityType), () -> "JJC did not provide entity type " + entityType);
	}

	/**
	 * A null entity returns false without touching the port; otherwise == means only the exact
	 * EntityType instance that get returns matches.
	 */
	public static boolean is(Entity entity, JjcEntityType entityType) {
		return entity != null && entity.m_6095_() == get(entityType);
	}
}
