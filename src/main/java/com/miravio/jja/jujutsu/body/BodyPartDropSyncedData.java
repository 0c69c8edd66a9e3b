/*
 * Keeps every value a body part drop entity shares between server and client in that entity's
 * synced data, with static getters and setters over it. define registers the defaults and must run
 * before any accessor is read or written. The setters clean their input before writing: null
 * becomes a fallback, non-finite angular velocity becomes Vec3.f_82478_, and rotations are
 * normalized. The setters for the body part, rotation and cuboid also call m_6210_ on the entity,
 * and affectsDimensions lets the entity react when rotation or cuboid values arrive through sync.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

final class BodyPartDropSyncedData {

    /**
     * Every accessor is created against BodyPartDropEntity, and the body part is stored as its
     * enum ordinal.
     */
    private static final EntityDataAccessor<Integer> BODY_PART = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Long> CREATED_GAME_TIME = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Float> RENDER_YAW = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ROTATION_X = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ROTATION_Y = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ROTATION_Z = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135029_);
    /**
     * W defaults to 1 while X, Y and Z default to 0, giving a unit-length rotation before any
     * setter runs.
     */
    private static final EntityDataAccessor<Float> ROTATION_W = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ANGULAR_VELOCITY_X = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ANGULAR_VELOCITY_Y = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ANGULAR_VELOCITY_Z = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> SETTLED = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135035_);
    /**
     * The cuboid extents default to 0.25 by 0.75 by 0.25, the same fallback setCuboid uses for
     * null.
     */
    private static final EntityDataAccessor<Float> CUBOID_X = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CUBOID_Y = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CUBOID_Z = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<String> OWNER_ENTITY_TYPE = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<CompoundTag> OWNER_SNAPSHOT = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135042_);
    /**
     * There is one accessor per armor slot, and armorAccessor maps slots to them.
     */
    private static final EntityDataAccessor<ItemStack> ARMOR_HEAD = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<ItemStack> ARMOR_CHEST = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<ItemStack> ARMOR_LEGS = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<ItemStack> ARMOR_FEET = SynchedEntityData.m_135353_(
            BodyPartDropEntity.class, EntityDataSerializers.f_135033_);

    private BodyPartDropSyncedData() {
    }

    /**
     * Registers each accessor's default; these are the values read until a setter changes them.
     */
    static void define(BodyPartDropEntity entity) {
        entity.m_20088_().m_135372_(BODY_PART, BodyPart.TORSO.ordinal());
        entity.m_20088_().m_135372_(OWNER_UUID, Optional.empty());
        entity.m_20088_().m_135372_(CREATED_GAME_TIME, 0L);
        entity.m_20088_().m_135372_(RENDER_YAW, 0.0F);
        entity.m_20088_().m_135372_(ROTATION_X, 0.0F);
        entity.m_20088_().m_135372_(ROTATION_Y, 0.0F);
        entity.m_20088_().m_135372_(ROTATION_Z, 0.0F);
        entity.m_20088_().m_135372_(ROTATION_W, 1.0F);
        entity.m_20088_().m_135372_(ANGULAR_VELOCITY_X, 0.0F);
        entity.m_20088_().m_135372_(ANGULAR_VELOCITY_Y, 0.0F);
        entity.m_20088_().m_135372_(ANGULAR_VELOCITY_Z, 0.0F);
        entity.m_20088_().m_135372_(SETTLED, false);
        entity.m_20088_().m_135372_(CUBOID_X, 0.25F);
        entity.m_20088_().m_135372_(CUBOID_Y, 0.75F);
        entity.m_20088_().m_135372_(CUBOID_Z, 0.25F);
        // setOwnerEntityTypeId writes this same default when given null.
        entity.m_20088_().m_135372_(OWNER_ENTITY_TYPE, "");
        entity.m_20088_().m_135372_(OWNER_SNAPSHOT, new CompoundTag());
        entity.m_20088_().m_135372_(ARMOR_HEAD, ItemStack.f_41583_);
        entity.m_20088_().m_135372_(ARMOR_CHEST, ItemStack.f_41583_);
        entity.m_20088_().m_135372_(ARMOR_LEGS, ItemStack.f_41583_);
        entity.m_20088_().m_135372_(ARMOR_FEET, ItemStack.f_41583_);
    }

    /**
     * An out-of-range ordinal falls back to TORSO instead of throwing; for example, with N
     * constants, both -1 and N give TORSO.
     */
    static BodyPart bodyPart(BodyPartDropEntity entity) {
        int ordinal = entity.m_20088_().m_135370_(BODY_PART);
        BodyPart[] values = BodyPart.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : BodyPart.TORSO;
    }

    /**
     * Null is stored as TORSO, so bodyPart never has to handle a missing value.
     */
    static void setBodyPart(BodyPartDropEntity entity, @Nullable BodyPart part) {
        entity.m_20088_().m_135381_(BODY_PART, (part == null ? BodyPart.TORSO : part).ordinal());
        entity.m_6210_();
    }

    static Optional<UUID> ownerUuid(BodyPartDropEntity entity) {
        return entity.m_20088_().m_135370_(OWNER_UUID);
    }

    static void setOwnerUuid(BodyPartDropEntity entity, @Nullable UUID ownerUuid) {
        entity.m_20088_().m_135381_(OWNER_UUID, Optional.ofNullable(ownerUuid));
    }

    static long createdGameTime(BodyPartDropEntity entity) {
        return entity.m_20088_().m_135370_(CREATED_GAME_TIME);
    }

    static void setCreatedGameTime(BodyPartDropEntity entity, long gameTime) {
        entity.m_20088_().m_135381_(CREATED_GAME_TIME, gameTime);
    }

    static float renderYaw(BodyPartDropEntity entity) {
        return entity.m_20088_().m_135370_(RENDER_YAW);
    }

    static void setRenderYaw(BodyPartDropEntity entity, float yaw) {
        entity.m_20088_().m_135381_(RENDER_YAW, yaw);
        BodyPartDropAppearance.applyRenderYaw(entity, yaw);
    }

    /**
     * The values pass through normalized() on read as well as on write, so a value that lost
     * precision in the float fields still comes back normalized.
     */
    static BodyPartDropRotation rotation(BodyPartDropEntity entity) {
        return new BodyPartDropRotation(
                entity.m_20088_().m_135370_(ROTATION_X),
                entity.m_20088_().m_135370_(ROTATION_Y),
                entity.m_20088_().m_135370_(ROTATION_Z),
                entity.m_20088_().m_135370_(ROTATION_W)).normalized();
    }

    /**
     * Components are narrowed from double to float for storage, so reading them back can differ
     * slightly from what was set.
     */
    static void setRotation(BodyPartDropEntity entity, BodyPartDropRotation rotation) {
        BodyPartDropRotation resolved = rotation == null
                ? BodyPartDropRotation.IDENTITY
                : rotation.normalized();
        entity.m_20088_().m_135381_(ROTATION_X, (float) resolved.x());
        entity.m_20088_().m_135381_(ROTATION_Y, (float) resolved.y());
        entity.m_20088_().m_135381_(ROTATION_Z, (float) resolved.z());
        entity.m_20088_().m_135381_(ROTATION_W, (float) resolved.w());
        entity.m_6210_();
    }

    /**
     * Reads the stored floats back as a double vector; setAngularVelocity keeps them finite.
     */
    static Vec3 angularVelocity(BodyPartDropEntity entity) {
        return new Vec3(
                entity.m_20088_().m_135370_(ANGULAR_VELOCITY_X),
                entity.m_20088_().m_135370_(ANGULAR_VELOCITY_Y),
                entity.m_20088_().m_135370_(ANGULAR_VELOCITY_Z));
    }

    /**
     * Null, or any non-finite component, replaces the whole vector with Vec3.f_82478_ rather than
     * only the bad component; for example, (1, NaN, 2) is stored entirely as that fallback.
     */
    static void setAngularVelocity(BodyPartDropEntity entity, Vec3 velocity) {
        Vec3 resolved = velocity == null
                || !Double.isFinite(velocity.f_82479_)
                || !Double.isFinite(velocity.f_82480_)
                || !Double.isFinite(velocity.f_82481_)
                ? Vec3.f_82478_
                : velocity;
        entity.m_20088_().m_135381_(ANGULAR_VELOCITY_X, (float) resolved.f_82479_);
        entity.m_20088_().m_135381_(ANGULAR_VELOCITY_Y, (float) resolved.f_82480_);
        entity.m_20088_().m_135381_(ANGULAR_VELOCITY_Z, (float) resolved.f_82481_);
    }

    static boolean settled(BodyPartDropEntity entity) {
        return entity.m_20088_().m_135370_(SETTLED);
    }

    static void setSettled(BodyPartDropEntity entity, boolean settled) {
        entity.m_20088_().m_135381_(SETTLED, settled);
    }

    /**
     * Reads the three extents back as a Cuboid, widened from float.
     */
    static BodyPartDropPhysics.Cuboid cuboid(BodyPartDropEntity entity) {
        return new BodyPartDropPhysics.Cuboid(
                entity.m_20088_().m_135370_(CUBOID_X),
                entity.m_20088_().m_135370_(CUBOID_Y),
                entity.m_20088_().m_135370_(CUBOID_Z));
    }

    /**
     * Null falls back to 0.25 by 0.75 by 0.25, matching the defaults in define.
     */
    static void setCuboid(BodyPartDropEntity entity, BodyPartDropPhysics.Cuboid cuboid) {
        BodyPartDropPhysics.Cuboid resolved = cuboid == null
                ? new BodyPartDropPhysics.Cuboid(0.25D, 0.75D, 0.25D)
                : cuboid;
        entity.m_20088_().m_135381_(CUBOID_X, (float) resolved.x());
        entity.m_20088_().m_135381_(CUBOID_Y, (float) resolved.y());
        entity.m_20088_().m_135381_(CUBOID_Z, (float) resolved.z());
        entity.m_6210_();
    }

    /**
     * The size follows the cuboid and the rotation, so a synced change to either of them changes it.
     */
    static boolean affectsDimensions(EntityDataAccessor<?> key) {
        // Only the seven cuboid and rotation keys return true; BODY_PART is not listed, so a part
        // change that arrives through sync is not matched here.
        return CUBOID_X.equals(key) || CUBOID_Y.equals(key) || CUBOID_Z.equals(key) || ROTATION_X.equals(key)
                || ROTATION_Y.equals(key) || ROTATION_Z.equals(key) || ROTATION_W.equals(key);
    }

    static String ownerEntityTypeId(BodyPartDropEntity entity) {
        return entity.m_20088_().m_135370_(OWNER_ENTITY_TYPE);
    }

    static void setOwnerEntityTypeId(BodyPartDropEntity entity, @Nullable String id) {
        entity.m_20088_().m_135381_(OWNER_ENTITY_TYPE, id == null ? "" : id);
    }

    /**
     * Both this read and setOwnerSnapshot pass the tag through m_6426_.
     */
    static CompoundTag ownerSnapshot(BodyPartDropEntity entity) {
        return entity.m_20088_().m_135370_(OWNER_SNAPSHOT).m_6426_();
    }

    static void setOwnerSnapshot(BodyPartDropEntity entity, @Nullable CompoundTag snapshot) {
        // A null snapshot is stored as a new empty CompoundTag, so the read side never sees null.
        entity.m_20088_().m_135381_(OWNER_SNAPSHOT, snapshot == null ? new CompoundTag() : snapshot.m_6426_());
    }

    /**
     * A slot without an accessor, such as a hand slot, reads as ItemStack.f_41583_; stacks go
     * through m_41777_ on both read and write.
     */
    static ItemStack armor(BodyPartDropEntity entity, EquipmentSlot slot) {
        EntityDataAccessor<ItemStack> accessor = armorAccessor(slot);
        return accessor == null ? ItemStack.f_41583_
                : entity.m_20088_().m_135370_(accessor).m_41777_();
    }

    /**
     * Writes to a slot without an accessor are ignored, and a null stack is stored as
     * ItemStack.f_41583_.
     */
    static void setArmor(BodyPartDropEntity entity, EquipmentSlot slot, @Nullable ItemStack stack) {
        EntityDataAccessor<ItemStack> accessor = armorAccessor(slot);
        if (accessor != null) {
            entity.m_20088_().m_135381_(accessor,
                    stack == null ? ItemStack.f_41583_ : stack.m_41777_());
        }
    }

    /**
     * Only HEAD, CHEST, LEGS and FEET map to an accessor; every other slot gives null, which armor
     * and setArmor treat as having no storage.
     */
    @Nullable
    private static EntityDataAccessor<ItemStack> armorAccessor(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> ARMOR_HEAD;
            case CHEST -> ARMOR_CHEST;
            case LEGS -> ARMOR_LEGS;
            case FEET -> ARMOR_FEET;
            default -> null;
        };
    }
}
