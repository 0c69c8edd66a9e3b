/*
 * Wraps the per-slot armor render so body-health state can either hide the whole piece or change
 * the armor model's part visibility for just this draw. The adapter's apply step returns a
 * snapshot of the model's prior state, and the restore step consumes it. Restore sits in finally,
 * so a throwing draw cannot leave the changed visibility on the model for later renders.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.HumanoidArmorLayerAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(HumanoidArmorLayer.class)
public abstract class HumanoidArmorLayerMixin {
    /**
     * A suppressed armor piece is not drawn; any other is drawn with the body-health visibility
     * applied to the armor model and restored after, even if drawing throws.
     */
    @WrapMethod(method = "m_117118_", remap = false, require = 1)
    private void jja$renderArmorPieceWithBodyHealthVisibility(PoseStack poseStack, MultiBufferSource buffer,
                                                              LivingEntity livingEntity, EquipmentSlot slot,
                                                              int packedLight, HumanoidModel<?> armorModel,
                                                              Operation<Void> original) {
        // Returning before the snapshot is taken means a suppressed slot never touches the model,
        // so there is nothing to restore.
        if (HumanoidArmorLayerAdapter.shouldSuppressVanillaArmorRender(livingEntity, slot)) {
            return;
        }
        // The snapshot is taken after the suppression check and before the original call, and must
        // reach restore unchanged.
        HumanoidArmorLayerAdapter.VisibilitySnapshot snapshot =
                HumanoidArmorLayerAdapter.applyBodyHealthVisibility(livingEntity, armorModel, slot);
        try {
            original.call(poseStack, buffer, livingEntity, slot, packedLight, armorModel);
        } finally {
            HumanoidArmorLayerAdapter.restoreBodyHealthVisibility(armorModel, snapshot);
        }
    }
}
