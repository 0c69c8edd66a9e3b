/*
 * Contract behind EntityPersistentData, where each operation comes in three receiver forms: a
 * nullable Entity, a nullable BlockEntity and a raw CompoundTag. Key-level operations take a
 * PersistentDataKey, whose component and name were checked as snake_case when the key was built.
 * Component-level operations take a component string, or a snapshot that carries one.
 */
package com.miravio.jja.world.persistence;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

/** World-layer port for read-modify-write access to mutable persistent compounds. */
public interface EntityPersistentDataPort {
	<T> T get(@Nullable Entity entity, PersistentDataKey<T> key);

	<T> T get(@Nullable BlockEntity blockEntity, PersistentDataKey<T> key);

	<T> T get(CompoundTag persistentData, PersistentDataKey<T> key);

	boolean contains(@Nullable Entity entity, PersistentDataKey<?> key);

	boolean contains(@Nullable BlockEntity blockEntity, PersistentDataKey<?> key);

	boolean contains(CompoundTag persistentData, PersistentDataKey<?> key);

	<T> void set(@Nullable Entity entity, PersistentDataKey<T> key, @Nullable T value);

	<T> void set(@Nullable BlockEntity blockEntity, PersistentDataKey<T> key, @Nullable T value);

	<T> void set(CompoundTag persistentData, PersistentDataKey<T> key, @Nullable T value);

	void clear(@Nullable Entity entity, PersistentDataKey<?> key);

	void clear(@Nullable BlockEntity blockEntity, PersistentDataKey<?> key);

	void clear(CompoundTag persistentData, PersistentDataKey<?> key);

	void clearComponent(@Nullable Entity entity, String component);

	void clearComponent(@Nullable BlockEntity blockEntity, String component);

	void clearComponent(CompoundTag persistentData, String component);

	/**
	 * PersistentComponentSnapshot's constructor requires a non-null tag, so an implementation must
	 * supply a tag even when present is false.
	 */
	PersistentComponentSnapshot capture(@Nullable Entity entity, String component);

	PersistentComponentSnapshot capture(@Nullable BlockEntity blockEntity, String component);

	PersistentComponentSnapshot capture(CompoundTag persistentData, String component);

	/**
	 * The snapshot carries its own component name, so unlike clearComponent no separate component
	 * argument is passed.
	 */
	void restore(@Nullable Entity entity, PersistentComponentSnapshot snapshot);

	void restore(@Nullable BlockEntity blockEntity, PersistentComponentSnapshot snapshot);

	void restore(CompoundTag persistentData, PersistentComponentSnapshot snapshot);
}
