/*
 * Changes which parts of an ageable list model show for a single draw. The adapter changes the
 * model's visibility and returns a snapshot. The model then renders, and the snapshot is handed
 * back with the same model so the adapter can restore it.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.AgeableListModelAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.AgeableListModel;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(AgeableListModel.class)
public abstract class AgeableListModelMixin {
    /**
     * The body-health player visibility is applied before renderToBuffer and restored after it,
     * even if it throws.
     */
    @WrapMethod(method = "m_7695_", remap = false, require = 1)
    private void jja$renderWithBodyHealthPlayerVisibility(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                                                          int packedOverlay, float red, float green, float blue,
                                                          float alpha, Operation<Void> original) {
        // The cast gives both adapter calls the same model object.
        AgeableListModel<?> model = (AgeableListModel<?>) (Object) this;
        // The snapshot is taken before the try, so if applying throws, no restore runs.
        AgeableListModelAdapter.VisibilitySnapshot snapshot = AgeableListModelAdapter.applyBodyHealthPlayerVisibility(model);
        try {
            // All render arguments pass through unchanged; only the model's part visibility
            // differs during this call.
            original.call(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        } finally {
            AgeableListModelAdapter.restoreBodyHealthPlayerVisibility(model, snapshot);
        }
    }
}
