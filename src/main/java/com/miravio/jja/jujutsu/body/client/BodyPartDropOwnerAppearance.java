/*
 * Fixes how a dropped body part should look: owner skin texture, slim flag, the two sleeve flags,
 * an entity to render armor against, and four armor stacks taken from the drop entity's snapshot.
 * fromPlayer reads from a loaded player, and fromPlayerInfo from player-list info when no such
 * player is loaded. armorItem then serves the stored stacks by slot to the armor renderer.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyPartDropEntity;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;

record BodyPartDropOwnerAppearance(
        ResourceLocation texture,
        boolean slim,
        boolean rightSleeve,
        boolean leftSleeve,
        @Nullable LivingEntity armorOwner,
        ItemStack headArmor,
        ItemStack chestArmor,
        ItemStack legArmor,
        ItemStack feetArmor
) {
    /**
     * slim is true only when m_108564_ returns exactly "slim". Calling equals on the literal means
     * a null value simply gives false. The owner itself becomes the armor entity.
     */
    static BodyPartDropOwnerAppearance fromPlayer(BodyPartDropEntity entity, AbstractClientPlayer owner) {
        return new BodyPartDropOwnerAppearance(
                owner.m_108560_(),
                "slim".equals(owner.m_108564_()),
                owner.m_36170_(PlayerModelPart.RIGHT_SLEEVE),
                owner.m_36170_(PlayerModelPart.LEFT_SLEEVE),
                owner,
                entity.getSnapshotArmorItem(EquipmentSlot.HEAD),
                entity.getSnapshotArmorItem(EquipmentSlot.CHEST),
                entity.getSnapshotArmorItem(EquipmentSlot.LEGS),
                entity.getSnapshotArmorItem(EquipmentSlot.FEET)
        );
    }

    // Used when the owner is not loaded; sleeves are always shown.
    static BodyPartDropOwnerAppearance fromPlayerInfo(
            BodyPartDropEntity entity,
            PlayerInfo playerInfo,
            @Nullable LivingEntity armorOwner
    ) {
        return new BodyPartDropOwnerAppearance(
                playerInfo.m_105337_(),
                "slim".equals(playerInfo.m_105336_()),
                true,
                true,
                armorOwner,
                entity.getSnapshotArmorItem(EquipmentSlot.HEAD),
                entity.getSnapshotArmorItem(EquipmentSlot.CHEST),
                entity.getSnapshotArmorItem(EquipmentSlot.LEGS),
                entity.getSnapshotArmorItem(EquipmentSlot.FEET)
        );
    }

    /**
     * Slots other than the four armor slots give ItemStack.f_41583_ rather than null, so the
     * renderer always receives a stack.
     */
    ItemStack armorItem(EquipmentSlot equipmentSlot) {
        return switch (equipmentSlot) {
            case HEAD -> this.headArmor;
            case CHEST -> this.chestArmor;
            case LEGS -> this.legArmor;
            case FEET -> this.feetArmor;
            default -> ItemStack.f_41583_;
        };
    }
}
