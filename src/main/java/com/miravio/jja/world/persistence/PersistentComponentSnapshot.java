/*
 * Immutable record of one persistent component: its name, whether it was present, and a tag.
 */
package com.miravio.jja.world.persistence;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

/** Defensive raw image of one presence-sensitive persistent component. */
public final class PersistentComponentSnapshot {
	private final String component;
	private final boolean present;
	private final CompoundTag value;

	/**
	 * A null component or value throws NullPointerException; the tag is stored as the result of
	 * m_6426_, and value() applies m_6426_ again on each call.
	 */
	public PersistentComponentSnapshot(String component, boolean present, CompoundTag value) {
		this.component = Objects.requireNonNull(component, "component");
		this.present = present;
		this.value = Objects.requireNonNull(value, "value").m_6426_();
	}

	public String component() {
		return component;
	}

	public boolean present() {
		return present;
	}

	public CompoundTag value() {
		return this.value.m_6426_();
	}
}
