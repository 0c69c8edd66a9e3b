/*
 * Binds each JjcEntityKind constant to the jujutsucraft entity class with the same simple name,
 * loading all of them reflectively when the adapter is built. It then answers instance checks and
 * class-name checks against those cached classes.
 */
package com.miravio.jja.integration.jjc.entity;

import com.miravio.jja.world.jjc.entity.JjcEntityKind;
import com.miravio.jja.world.jjc.entity.JjcEntityKindPort;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public final class JjcEntityKindAdapter implements JjcEntityKindPort {
	private static final String ENTITY_PACKAGE = "net.mcreator.jujutsucraft.entity.";

	/**
	 * Filled at construction. If any kind's class cannot be found, the constructor fails with
	 * IllegalStateException, so a built adapter has a class for every kind and classes.get never
	 * returns null.
	 */
	private final Map<JjcEntityKind, Class<?>> classes = loadClasses();

	@Override
	public boolean is(Entity entity, JjcEntityKind kind) {
		return classes.get(kind).isInstance(entity);
	}

	@Override
	public boolean hasClassName(String className, JjcEntityKind kind) {
		// Matches the kind's class or any of its superclasses
		for (Class<?> current = classes.get(kind); current != null; current = current.getSuperclass()) {
			// Names are compared in Class.getName form. Because the walk ends at java.lang.Object,
			// passing that name returns true for every kind.
			if (current.getName().equals(className)) return true;
		}
		return false;
	}

	private static Map<JjcEntityKind, Class<?>> loadClasses() {
		EnumMap<JjcEntityKind, Class<?>> result = new EnumMap<>(JjcEntityKind.class);
		ClassLoader loader = JjcEntityKindAdapter.class.getClassLoader();
		for (JjcEntityKind kind : JjcEntityKind.values()) {
			try {
				// Each kind's name is the simple class name; load without initializing
				result.put(kind, Class.forName(ENTITY_PACKAGE + kind.name(), false, loader));
			} catch (ClassNotFoundException exception) {
				throw new IllegalStateException("Installed JJC is missing entity class " + kind.name(), exception);
			}
		}
		return Map.copyOf(result);
	}
}
