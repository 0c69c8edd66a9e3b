/*
 * Records and adjusts how a dropped body part looks, based on its owner. capture stores in the
 * synced data the owner's entity type id, a saved tag snapshot with its hurt and death fields
 * zeroed and its second rotation value set to 0, and the owner's four armor pieces. applyRenderYaw
 * and resetDamageState set the drop's own yaw, pitch and timer fields directly.
 */
package com.miravio.jja.jujutsu.body;

import com.miravio.jja.world.content.GameContentRegistry;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

final class BodyPartDropAppearance {
    private BodyPartDropAppearance() {
    }

    static void capture(BodyPartDropEntity entity, @Nullable LivingEntity owner) {
        // A null owner clears the type id and snapshot, but leaves any armor already stored
        // unchanged.
        if (owner == null) {
            BodyPartDropSyncedData.setOwnerEntityTypeId(entity, null);
            BodyPartDropSyncedData.setOwnerSnapshot(entity, null);
            return;
        }

        ResourceLocation entityTypeId = GameContentRegistry.id(owner.m_6095_());
        // An id that cannot be resolved is stored as an empty string, so only a null owner stores
        // null.
        BodyPartDropSyncedData.setOwnerEntityTypeId(entity, entityTypeId == null ? "" : entityTypeId.toString());
        CompoundTag snapshot = new CompoundTag();
        owner.m_20240_(snapshot);
        sanitizeVisualDamageState(snapshot);
        BodyPartDropSyncedData.setOwnerSnapshot(entity, snapshot);
        // Only these four armor slots are copied; hand slots are not.
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        }) {
            BodyPartDropSyncedData.setArmor(entity, slot, owner.m_6844_(slot));
        }
    }

    static void applyRenderYaw(BodyPartDropEntity entity, float yRot) {
        entity.m_146922_(yRot);
        entity.f_19859_ = yRot;
        entity.f_20883_ = yRot;
        entity.f_20884_ = yRot;
        entity.f_20885_ = yRot;
        entity.f_20886_ = yRot;
    }

    static void resetDamageState(BodyPartDropEntity entity) {
        entity.m_146926_(0.0F);
        entity.f_19860_ = 0.0F;
        entity.f_20916_ = 0;
        entity.f_20917_ = 0;
        entity.f_20919_ = 0;
    }

    private static void sanitizeVisualDamageState(CompoundTag snapshot) {
        snapshot.m_128376_("HurtTime", (short) 0);
        snapshot.m_128376_("HurtDuration", (short) 0);
        snapshot.m_128350_("HurtDirection", 0.0F);
        snapshot.m_128405_("HurtByTimestamp", 0);
        snapshot.m_128376_("DeathTime", (short) 0);
        // 9 = list tag, 5 = float tag
        if (!snapshot.m_128425_("Rotation", 9)) {
            return;
        }

        // Index 1 is reset only when the list has at least two entries; index 0 stays as captured.
        ListTag rotation = snapshot.m_128437_("Rotation", 5);
        if (rotation.size() > 1) {
            rotation.set(1, FloatTag.m_128566_(0.0F));
        }
    }
}
