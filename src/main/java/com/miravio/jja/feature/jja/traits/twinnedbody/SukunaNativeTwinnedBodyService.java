/*
 * Treats the mod's perfect Sukuna forms as native twinned bodies. These are a SukunaPerfectEntity,
 * or a SukunaFushiguroEntity whose perfect-mode data flag is TRUE. Such an entity gets the
 * twinned-body mark once, with trackers synced when the mark is first set. Every call then empties
 * its chest equipment slot.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.mcreator.jujutsucraft.entity.SukunaPerfectEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class SukunaNativeTwinnedBodyService {
    private SukunaNativeTwinnedBodyService() {
    }

    public static void syncNativeState(Entity entity) {
        if (!(entity instanceof LivingEntity livingEntity) || !isNativeTwinnedBody(entity)) {
            return;
        }
        // Marking only when unmarked limits the tracking sync to the first call.
        if (!TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(livingEntity)) {
            TwinnedBodyRuntimeStateAccess.markTwinnedBody(livingEntity);
            TwinnedBodySyncService.syncTrackingState(livingEntity);
        }
        ItemStack chestEquipment = livingEntity.m_6844_(EquipmentSlot.CHEST);
        if (!chestEquipment.m_41619_()) {
            livingEntity.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        }
    }

    public static boolean isNativeTwinnedBody(Entity entity) {
        // Boolean.TRUE.equals makes a null flag count as not being in perfect mode.
        return isNativeTwinnedBody(
                entity instanceof SukunaPerfectEntity,
                entity instanceof SukunaFushiguroEntity sukunaFushiguro
                        && Boolean.TRUE.equals(sukunaFushiguro.m_20088_().m_135370_(SukunaFushiguroEntity.DATA_perfect_mode))
        );
    }

    /**
     * Plain OR of the two checks, taking booleans so it can be evaluated without entities.
     */
    static boolean isNativeTwinnedBody(boolean sukunaPerfect, boolean sukunaFushiguroPerfectMode) {
        return sukunaPerfect || sukunaFushiguroPerfectMode;
    }
}
