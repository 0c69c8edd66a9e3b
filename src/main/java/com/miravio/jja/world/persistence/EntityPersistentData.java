/*
 * Static entry point for typed persistent-data access on entities, block entities and raw
 * compounds. Every method forwards its arguments unchanged to one installed
 * EntityPersistentDataPort, so all behaviour, including what a null Entity or BlockEntity does,
 * comes from that port. install must run before any other call, and a later install replaces the
 * port for subsequent calls.
 */
package com.miravio.jja.world.persistence;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Public facade for persistent-data reads and writes, delegating to the installed port. */
public final class EntityPersistentData {
	/**
	 * Volatile so a port installed on one thread is seen by calls on others; null until install
	 * runs.
	 */
	private static volatile EntityPersistentDataPort port;

	private EntityPersistentData() {
	}

	/**
	 * Rejects null, so once set the field never goes back to null.
	 */
	public static void install(EntityPersistentDataPort value) {
		port = Objects.requireNonNull(value, "value");
	}

	/**
	 * The key carries component, name and PersistentDataType together; interpreting them is left
	 * to the port.
	 */
	public static <T> T get(@Nullable Entity entity, PersistentDataKey<T> key) {
		return port().get(entity, key);
	}

	public static <T> T get(@Nullable BlockEntity blockEntity, PersistentDataKey<T> key) {
		return port().get(blockEntity, key);
	}

	public static <T> T get(CompoundTag persistentData, PersistentDataKey<T> key) {
		return port().get(persistentData, key);
	}

	public static boolean contains(@Nullable Entity entity, PersistentDataKey<?> key) {
		return port().contains(entity, key);
	}

	public static boolean contains(@Nullable BlockEntity blockEntity, PersistentDataKey<?> key) {
		return port().contains(blockEntity, key);
	}

	public static boolean contains(CompoundTag persistentData, PersistentDataKey<?> key) {
		return port().contains(persistentData, key);
	}

	public static <T> void set(@Nullable Entity entity, PersistentDataKey<T> key, @Nullable T value) {
		port().set(entity, key, value);
	}

	public static <T> void set(@Nullable BlockEntity blockEntity, PersistentDataKey<T> key, @Nullable T value) {
		port().set(blockEntity, key, value);
	}

	public static <T> void set(CompoundTag persistentData, PersistentDataKey<T> key, @Nullable T value) {
		port().set(persistentData, key, value);
	}

	public static void clear(@Nullable Entity entity, PersistentDataKey<?> key) {
		port().clear(entity, key);
	}

	public static void clear(@Nullable BlockEntity blockEntity, PersistentDataKey<?> key) {
		port().clear(blockEntity, key);
	}

	public static void clear(CompoundTag persistentData, PersistentDataKey<?> key) {
		port().clear(persistentData, key);
	}

	/**
	 * Component-level operations take a bare component string, the same kind of value
	 * PersistentDataKey.component() returns, rather than a key.
	 */
	public static void clearComponent(@Nullable Entity entity, String component) {
		port().clearComponent(entity, component);
	}

	public static void clearComponent(@Nullable BlockEntity blockEntity, String component) {
		port().clearComponent(blockEntity, component);
	}

	public static void clearComponent(CompoundTag persistentData, String component) {
		port().clearComponent(persistentData, component);
	}

	/**
	 * A snapshot records the component name, a presence flag and a tag, and restore accepts that
	 * snapshot back in any of the three receiver forms.
	 */
	public static PersistentComponentSnapshot capture(@Nullable Entity entity, String component) {
		return port().capture(entity, component);
	}

	public static PersistentComponentSnapshot capture(@Nullable BlockEntity blockEntity, String component) {
		return port().capture(blockEntity, component);
	}

	public static PersistentComponentSnapshot capture(CompoundTag persistentData, String component) {
		return port().capture(persistentData, component);
	}

	public static void restore(@Nullable Entity entity, PersistentComponentSnapshot snapshot) {
		port().restore(entity, snapshot);
	}

	public static void restore(@Nullable BlockEntity blockEntity, PersistentComponentSnapshot snapshot) {
		port().restore(blockEntity, snapshot);
	}

	public static void restore(CompoundTag persistentData, PersistentComponentSnapshot snapshot) {
		port().restore(persistentData, snapshot);
	}

	/**
	 * Reads the field once for the check and once for the return; both reads see non-null after
	 * install because install rejects null. Before install it throws IllegalStateException.
	 */
	private static EntityPersistentDataPort port() {
		if (port == null) {
			throw new IllegalStateException("Entity persistent-data port has not been installed");
		}
		return port;
	}
}
