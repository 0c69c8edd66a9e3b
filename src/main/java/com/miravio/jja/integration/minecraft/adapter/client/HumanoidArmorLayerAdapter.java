/*
 * Controls armor rendering for living entities in two ways. shouldSuppressVanillaArmorRender skips
 * an armor piece when the body-health HUD suppresses extra layers or a Curios armor override is
 * equipped in that slot. applyBodyHealthVisibility changes the armor model's part visibility
 * through BodyHealthPlayerModelVisibility and returns a wrapped snapshot, which
 * restoreBodyHealthVisibility uses to put the model back.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.equipment.curios.CuriosArmorOverrideService;
import com.miravio.jja.jujutsu.body.client.BodyHealthHudRenderContext;
import com.miravio.jja.jujutsu.body.client.BodyHealthPlayerModelVisibility;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Adapts classes from {@code net.minecraft.client.renderer.entity.layers}.
 */
public final class HumanoidArmorLayerAdapter {
    private HumanoidArmorLayerAdapter() {
    }

    public static boolean shouldSuppressVanillaArmorRender(LivingEntity livingEntity, EquipmentSlot equipmentSlot) {
        return BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer(livingEntity)
                || CuriosArmorOverrideService.hasArmorOverrideEquipped(livingEntity, equipmentSlot);
    }

    public static VisibilitySnapshot applyBodyHealthVisibility(LivingEntity livingEntity, HumanoidModel<?> armorModel, EquipmentSlot equipmentSlot) {
        BodyHealthPlayerModelVisibility.VisibilitySnapshot snapshot = BodyHealthPlayerModelVisibility.applyArmorModel(livingEntity, armorModel, equipmentSlot);
        // Null when applyArmorModel returns null; restoreBodyHealthVisibility then does nothing,
        // so passing a null snapshot back is allowed.
        return snapshot == null ? null : new VisibilitySnapshot(snapshot);
    }

    public static void restoreBodyHealthVisibility(HumanoidModel<?> armorModel, VisibilitySnapshot snapshot) {
        if (snapshot != null) {
            snapshot.delegate.restore(armorModel);
        }
    }

    /**
     * Wrapper that lets callers hold the snapshot without the BodyHealthPlayerModelVisibility
     * type; only this class reads delegate.
     */
    public static final class VisibilitySnapshot {
        private final BodyHealthPlayerModelVisibility.VisibilitySnapshot delegate;

        private VisibilitySnapshot(BodyHealthPlayerModelVisibility.VisibilitySnapshot delegate) {
            this.delegate = delegate;
        }
    }
}
