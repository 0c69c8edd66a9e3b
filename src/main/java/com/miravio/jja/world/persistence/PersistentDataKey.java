/*
 * Names one typed entry by a component and a key name, both restricted to lower snake_case, and
 * carries a supplier for its default value.
 */
package com.miravio.jja.world.persistence;

import java.util.Objects;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/** Component-namespaced persistent-data key. */
public final class PersistentDataKey<T> {
	/**
	 * A name must start with a letter, then letters or digits, with single underscores between
	 * non-empty segments: cursed_energy and a_1 pass, while Cursed, _a, a__b and a_ throw
	 * IllegalArgumentException.
	 */
	private static final Pattern SNAKE_CASE = Pattern.compile("[a-z][a-z0-9]*(?:_[a-z0-9]+)*");
	private final String component;
	private final String name;
	private final PersistentDataType<T> type;
	private final Supplier<T> defaultFactory;

	private PersistentDataKey(String component, String name, PersistentDataType<T> type, Supplier<T> defaultFactory) {
		this.component = requireSnakeCase(component, "component");
		this.name = requireSnakeCase(name, "key");
		this.type = Objects.requireNonNull(type, "type");
		this.defaultFactory = Objects.requireNonNull(defaultFactory, "defaultFactory");
	}

	/**
	 * Defaults come from type::defaultValue, so they follow the type's supplier, for example false
	 * for BOOLEAN and null for UUID.
	 */
	public static <T> PersistentDataKey<T> of(String component, String name, PersistentDataType<T> type) {
		return new PersistentDataKey<>(component, name, type, type::defaultValue);
	}

	public static <T> PersistentDataKey<T> of(String component, String name, PersistentDataType<T> type,
			Supplier<T> defaultFactory) {
		return new PersistentDataKey<>(component, name, type, defaultFactory);
	}

	public String component() {
		return component;
	}

	public String name() {
		return name;
	}

	public PersistentDataType<T> type() {
		return type;
	}

	/**
	 * Calls the supplier on each request, so a supplier like CompoundTag::new gives a fresh
	 * instance every time.
	 */
	public T defaultValue() {
		return defaultFactory.get();
	}

	private static String requireSnakeCase(String value, String label) {
		Objects.requireNonNull(value, label);
		if (!SNAKE_CASE.matcher(value).matches()) {
			throw new IllegalArgumentException(label + " must be lower snake_case: " + value);
		}
		return value;
	}
}
