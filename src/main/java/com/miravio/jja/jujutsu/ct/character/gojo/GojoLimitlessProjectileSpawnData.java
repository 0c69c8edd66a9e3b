/*
 * Copies blue and red projectile state into a spawn buffer and reads it back into the entity's
 * persistent data on the receiving side. Each read method must consume exactly what its write
 * method produced, in the same order. For blue that is the owner UUID, an active flag, then, only
 * when active, three lifetimes, two flags and two direction vectors. For red it is an active flag,
 * then the lock flag and one direction. A false flag ends the record, so the reader returns right
 * after it.
 */
package com.miravio.jja.jujutsu.ct.character.gojo;

import com.miravio.jja.jujutsu.ct.persistence.GojoEntityData;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class GojoLimitlessProjectileSpawnData {
	private GojoLimitlessProjectileSpawnData() {
	}

	public static void writeBlue(Entity entity, FriendlyByteBuf buffer) {
		buffer.m_130070_(JjcEntityRelations.ownerUuid(entity));
		// The UUID precedes the flag, so the reader sets the owner even for a blue that is not
		// maximum.
		boolean active = EntityPersistentData.get(entity, GojoEntityData.MAXIMUM_BLUE).booleanValue();
		buffer.writeBoolean(active);
		if (!active) {
			return;
		}
		// Order: base, effective and entity lifetime, then steering-locked and stopped, then
		// current and launch direction.
		buffer.writeDouble(EntityPersistentData.get(entity, GojoEntityData.BLUE_BASE_LIFETIME).doubleValue());
		buffer.writeDouble(EntityPersistentData.get(entity, GojoEntityData.BLUE_EFFECTIVE_LIFETIME).doubleValue());
		buffer.writeDouble(EntityPersistentData.get(entity, GojoEntityData.BLUE_ENTITY_LIFETIME).doubleValue());
		buffer.writeBoolean(EntityPersistentData.get(entity, GojoEntityData.BLUE_STEERING_LOCKED).booleanValue());
		buffer.writeBoolean(EntityPersistentData.get(entity, GojoEntityData.BLUE_STOPPED).booleanValue());
		// Both directions are read through the runtime, so they arrive normalized with the look
		// direction as fallback.
		writeVector(buffer, GojoLimitlessProjectileRuntime.blueDirection(entity));
		writeVector(buffer, GojoLimitlessProjectileRuntime.blueLaunchDirection(entity));
	}

	public static void readBlue(Entity entity, FriendlyByteBuf buffer) {
		JjcEntityRelations.setOwnerUuid(entity, buffer.m_130277_());
		// With a false flag, MAXIMUM_BLUE and the other keys keep whatever the entity already
		// holds.
		if (!buffer.readBoolean()) {
			return;
		}
		CompoundTag data = entity.getPersistentData();
		EntityPersistentData.set(data, GojoEntityData.MAXIMUM_BLUE, true);
		EntityPersistentData.set(data, GojoEntityData.BLUE_BASE_LIFETIME, buffer.readDouble());
		EntityPersistentData.set(data, GojoEntityData.BLUE_EFFECTIVE_LIFETIME, buffer.readDouble());
		EntityPersistentData.set(data, GojoEntityData.BLUE_ENTITY_LIFETIME, buffer.readDouble());
		EntityPersistentData.set(data, GojoEntityData.BLUE_STEERING_LOCKED, buffer.readBoolean());
		EntityPersistentData.set(data, GojoEntityData.BLUE_STOPPED, buffer.readBoolean());
		// The write helpers normalize again, so a zero vector received here is stored as the
		// zero-rotation direction.
		GojoLimitlessProjectileRuntime.writeBlueDirection(data, readVector(buffer));
		GojoLimitlessProjectileRuntime.writeBlueLaunchDirection(data, readVector(buffer));
	}

	public static void writeRed(Entity entity, FriendlyByteBuf buffer) {
		// Unlike blue, red sends no owner UUID.
		boolean active = EntityPersistentData.get(entity, GojoEntityData.LAUNCHED_RED).booleanValue();
		buffer.writeBoolean(active);
		if (!active) {
			return;
		}
		buffer.writeBoolean(EntityPersistentData.get(entity, GojoEntityData.RED_DIRECTION_LOCKED).booleanValue());
		writeVector(buffer, GojoLimitlessProjectileRuntime.redDirection(entity));
	}

	public static void readRed(Entity entity, FriendlyByteBuf buffer) {
		if (!buffer.readBoolean()) {
			return;
		}
		CompoundTag data = entity.getPersistentData();
		EntityPersistentData.set(data, GojoEntityData.LAUNCHED_RED, true);
		EntityPersistentData.set(data, GojoEntityData.RED_DIRECTION_LOCKED, buffer.readBoolean());
		GojoLimitlessProjectileRuntime.writeRedDirection(data, readVector(buffer));
	}

	/**
	 * Each vector takes three doubles, 24 bytes, in x, y, z order, which readVector consumes in
	 * the same order.
	 */
	private static void writeVector(FriendlyByteBuf buffer, Vec3 vector) {
		buffer.writeDouble(vector.f_82479_);
		buffer.writeDouble(vector.f_82480_);
		buffer.writeDouble(vector.f_82481_);
	}

	private static Vec3 readVector(FriendlyByteBuf buffer) {
		return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
	}
}
