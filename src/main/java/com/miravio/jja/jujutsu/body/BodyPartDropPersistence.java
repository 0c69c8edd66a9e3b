/*
 * Writes a body part drop's state into one nested compound tag under a fixed key and reads it
 * back, stamped with a schema number. On load, a missing compound or any schema other than the
 * current one wipes the drop to defaults instead of reading fields piecemeal. Loaded values go
 * through the synced data setters. Max health passes through a guard that rejects bad values and
 * caps current health, which is why it is restored before health.
 */
package com.miravio.jja.jujutsu.body;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Saves and loads body part drop state; missing or outdated data resets it to defaults. */
final class BodyPartDropPersistence {
    private static final String COMPONENT = "body_part_drop";
    private static final String SCHEMA_VERSION = "schema_version";
    /**
     * Stored with every save; decode accepts only this exact number, so changing it makes all
     * older saves reset to defaults.
     */
    private static final int CURRENT_SCHEMA = 2;
    private static final String BODY_PART = "body_part";
    private static final String OWNER_UUID = "owner_uuid";
    private static final String CREATED_GAME_TIME = "created_game_time";
    private static final String RENDER_YAW = "render_yaw";
    private static final String MAX_HEALTH = "max_health";
    private static final String HEALTH = "health";
    private static final String OWNER_ENTITY_TYPE = "owner_entity_type";
    private static final String OWNER_SNAPSHOT = "owner_snapshot";
    private static final String ARMOR = "armor";
    private static final String ROTATION_X = "rotation_x";
    private static final String ROTATION_Y = "rotation_y";
    private static final String ROTATION_Z = "rotation_z";
    private static final String ROTATION_W = "rotation_w";
    private static final String ANGULAR_VELOCITY_X = "angular_velocity_x";
    private static final String ANGULAR_VELOCITY_Y = "angular_velocity_y";
    private static final String ANGULAR_VELOCITY_Z = "angular_velocity_z";
    private static final String SETTLED = "settled";
    private static final String CUBOID_X = "cuboid_x";
    private static final String CUBOID_Y = "cuboid_y";
    private static final String CUBOID_Z = "cuboid_z";

    private BodyPartDropPersistence() {
    }

    /**
     * Armor is written into its own sub-compound keyed by slot name, with empty slots left out.
     */
    static void encode(BodyPartDropEntity drop, CompoundTag root) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(SCHEMA_VERSION, CURRENT_SCHEMA);
        tag.m_128359_(BODY_PART, drop.getBodyPart().key());
        // The owner key is written only when an owner UUID exists; decode treats its absence as no
        // owner.
        drop.getOwnerUuid().ifPresent(owner -> tag.m_128362_(OWNER_UUID, owner));
        tag.m_128356_(CREATED_GAME_TIME, drop.getCreatedGameTime());
        tag.m_128350_(RENDER_YAW, drop.getRenderYaw());
        // Max health is saved next to current health because decode must restore the cap before
        // clamping health to it.
        tag.m_128350_(MAX_HEALTH, drop.m_21233_());
        tag.m_128350_(HEALTH, drop.m_21223_());
        tag.m_128359_(OWNER_ENTITY_TYPE, drop.getOwnerEntityTypeId());
        tag.m_128365_(OWNER_SNAPSHOT, drop.getOwnerSnapshot());
        BodyPartDropRotation rotation = BodyPartDropSyncedData.rotation(drop);
        tag.m_128347_(ROTATION_X, rotation.x());
        tag.m_128347_(ROTATION_Y, rotation.y());
        tag.m_128347_(ROTATION_Z, rotation.z());
        tag.m_128347_(ROTATION_W, rotation.w());
        Vec3 angularVelocity = BodyPartDropSyncedData.angularVelocity(drop);
        tag.m_128347_(ANGULAR_VELOCITY_X, angularVelocity.f_82479_);
        tag.m_128347_(ANGULAR_VELOCITY_Y, angularVelocity.f_82480_);
        tag.m_128347_(ANGULAR_VELOCITY_Z, angularVelocity.f_82481_);
        tag.m_128379_(SETTLED, BodyPartDropSyncedData.settled(drop));
        BodyPartDropPhysics.Cuboid cuboid = BodyPartDropSyncedData.cuboid(drop);
        tag.m_128347_(CUBOID_X, cuboid.x());
        tag.m_128347_(CUBOID_Y, cuboid.y());
        tag.m_128347_(CUBOID_Z, cuboid.z());
        CompoundTag armor = new CompoundTag();
        saveItem(armor, EquipmentSlot.HEAD, drop.getSnapshotArmorItem(EquipmentSlot.HEAD));
        saveItem(armor, EquipmentSlot.CHEST, drop.getSnapshotArmorItem(EquipmentSlot.CHEST));
        saveItem(armor, EquipmentSlot.LEGS, drop.getSnapshotArmorItem(EquipmentSlot.LEGS));
        saveItem(armor, EquipmentSlot.FEET, drop.getSnapshotArmorItem(EquipmentSlot.FEET));
        tag.m_128365_(ARMOR, armor);
        root.m_128365_(COMPONENT, tag);
    }

    static void decode(BodyPartDropEntity drop, CompoundTag root) {
        // 10 is the compound tag type id
        if (!root.m_128425_(COMPONENT, 10)) {
            // A root with no compound under this key, or with a non-compound value there, resets
            // instead of leaving fields unset.
            reset(drop);
            return;
        }
        CompoundTag tag = root.m_128469_(COMPONENT);
        // A missing version reads as 0, so such saves also reset; a version 1 save, for example,
        // is discarded whole.
        if (tag.m_128451_(SCHEMA_VERSION) != CURRENT_SCHEMA) {
            reset(drop);
            return;
        }
        // Fields missing from the tag read back as the tag's defaults (zero, false, empty string
        // or empty compound), so a partial save still loads without errors.
        BodyPartDropSyncedData.setBodyPart(drop, resolveBodyPart(tag.m_128461_(BODY_PART)));
        BodyPartDropSyncedData.setOwnerUuid(drop, tag.m_128403_(OWNER_UUID) ? tag.m_128342_(OWNER_UUID) : null);
        BodyPartDropSyncedData.setCreatedGameTime(drop, tag.m_128454_(CREATED_GAME_TIME));
        BodyPartDropSyncedData.setRenderYaw(drop, tag.m_128457_(RENDER_YAW));
        // Max health is restored before health so the clamp below uses the saved cap: a saved
        // health of 30 with a max of 20 loads as 20, and a negative health loads as 0.
        setMaxHealth(drop, tag.m_128457_(MAX_HEALTH));
        drop.m_21153_(PlayerBodyHealthState.clamp(tag.m_128457_(HEALTH), 0.0F, drop.m_21233_()));
        BodyPartDropSyncedData.setOwnerEntityTypeId(drop, tag.m_128461_(OWNER_ENTITY_TYPE));
        BodyPartDropSyncedData.setOwnerSnapshot(drop, tag.m_128469_(OWNER_SNAPSHOT));
        // Missing cuboid fields load as zero extents, unlike the 0.25 by 0.75 by 0.25 default that
        // reset uses.
        BodyPartDropSyncedData.setCuboid(drop, new BodyPartDropPhysics.Cuboid(
                tag.m_128459_(CUBOID_X), tag.m_128459_(CUBOID_Y), tag.m_128459_(CUBOID_Z)));
        BodyPartDropSyncedData.setRotation(drop, new BodyPartDropRotation(
                tag.m_128459_(ROTATION_X), tag.m_128459_(ROTATION_Y), tag.m_128459_(ROTATION_Z), tag.m_128459_(ROTATION_W)));
        BodyPartDropSyncedData.setAngularVelocity(drop, new Vec3(
                tag.m_128459_(ANGULAR_VELOCITY_X), tag.m_128459_(ANGULAR_VELOCITY_Y), tag.m_128459_(ANGULAR_VELOCITY_Z)));
        BodyPartDropSyncedData.setSettled(drop, tag.m_128471_(SETTLED));
        CompoundTag armor = tag.m_128469_(ARMOR);
        // Only the four armor slots are read, while reset clears every equipment slot.
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            BodyPartDropSyncedData.setArmor(drop, slot, loadItem(armor, slot));
        }
    }

    static void setMaxHealth(BodyPartDropEntity drop, float maxHealth) {
        // Non-finite or non-positive values become 1, so NaN, infinity, 0 or -4 all give a max of
        // 1.
        float resolved = Float.isFinite(maxHealth) && maxHealth > 0.0F ? maxHealth : 1.0F;
        AttributeInstance attribute = drop.m_21051_(Attributes.f_22276_);
        // If the entity lacks the max health attribute, the value is not applied, but current
        // health is still capped below.
        if (attribute != null) {
            attribute.m_22100_(resolved);
        }
        // Current health is lowered to the new max but never raised: health 8 with a new max of 5
        // becomes 5, and health 3 stays 3.
        drop.m_21153_(Math.min(drop.m_21223_(), resolved));
    }

    private static void reset(BodyPartDropEntity drop) {
        BodyPartDropSyncedData.setBodyPart(drop, BodyPart.TORSO);
        BodyPartDropSyncedData.setOwnerUuid(drop, null);
        BodyPartDropSyncedData.setCreatedGameTime(drop, 0L);
        // Render yaw falls back to the entity's own current yaw, since no stored value is trusted
        // here.
        BodyPartDropSyncedData.setRenderYaw(drop, drop.m_146908_());
        BodyPartDropSyncedData.setOwnerEntityTypeId(drop, null);
        BodyPartDropSyncedData.setOwnerSnapshot(drop, null);
        BodyPartDropSyncedData.setRotation(drop, BodyPartDropRotation.IDENTITY);
        BodyPartDropSyncedData.setAngularVelocity(drop, Vec3.f_82478_);
        BodyPartDropSyncedData.setSettled(drop, false);
        BodyPartDropSyncedData.setCuboid(drop, new BodyPartDropPhysics.Cuboid(0.25, 0.75, 0.25));
        // Max health is forced to 1 and health then filled to it, so a reset drop has 1 of 1
        // health.
        setMaxHealth(drop, 1.0F);
        drop.m_21153_(drop.m_21233_());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            BodyPartDropSyncedData.setArmor(drop, slot, ItemStack.f_41583_);
        }
    }

    /**
     * Unknown or empty keys fall back to the torso, matching the factory's default part.
     */
    private static BodyPart resolveBodyPart(String key) {
        for (BodyPart part : BodyPart.values()) {
            if (part.key().equals(key)) {
                return part;
            }
        }
        return BodyPart.TORSO;
    }

    private static void saveItem(CompoundTag armor, EquipmentSlot slot, ItemStack stack) {
        // Null and empty stacks are skipped, so the loader finds no key and restores an empty
        // stack.
        if (stack != null && !stack.m_41619_()) {
            armor.m_128365_(slot.m_20751_(), stack.m_41739_(new CompoundTag()));
        }
    }

    private static ItemStack loadItem(CompoundTag armor, EquipmentSlot slot) {
        // A slot whose entry is missing or is not a compound loads as the empty stack.
        return armor.m_128425_(slot.m_20751_(), 10)
                ? ItemStack.m_41712_(armor.m_128469_(slot.m_20751_())) : ItemStack.f_41583_;
    }
}
