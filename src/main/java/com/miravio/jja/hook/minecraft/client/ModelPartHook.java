/*
 * Hands each wrapped model-part compile to BodyHealthPlayerModelTint.compilePart with every
 * argument unchanged, including the original operation. This hook never calls original itself, so
 * the vanilla draw happens only if compilePart invokes it.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.player.health.body.client.BodyHealthPlayerModelTint;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Routes model-part draws through the body-health tint compiler.
 */
@OnlyIn(Dist.CLIENT)
public final class ModelPartHook {
    private ModelPartHook() {
    }

    /**
     * The colour factors, light and overlay values are forwarded as received. Any tint change
     * happens inside compilePart.
     */
    public static void compileBodyHealthTintedPart(
            ModelPart part,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay,
            float red,
            float green,
            float blue,
            float alpha,
            Operation<Void> original
    ) {
        BodyHealthPlayerModelTint.compilePart(
                part,
                pose,
                vertexConsumer,
                packedLight,
                packedOverlay,
                red,
                green,
                blue,
                alpha,
                original
        );
    }
}
