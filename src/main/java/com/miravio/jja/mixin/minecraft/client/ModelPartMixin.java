package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.ModelPartAdapter;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ModelPart.class)
public abstract class ModelPartMixin {
    /**
     * Replaces the packed overlay argument (the second int) at HEAD of the full render, so each
     * part is drawn with the body-health overlay the adapter prepared for it.
     */
    @ModifyVariable(
            method = "m_104306_(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 1,
            remap = false,
            require = 1
    )
    private int jja$resolveBodyHealthOverlay(int packedOverlay) {
        return ModelPartAdapter.resolveBodyHealthOverlay((ModelPart) (Object) this, packedOverlay);
    }
}
