/*
 * Hands each model part and its packed overlay to
 * BodyHealthPlayerModelTint.resolvePreparedPartOverlay and returns whatever overlay value that
 * call picks.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.body.client.BodyHealthPlayerModelTint;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ModelPartAdapter {
    private ModelPartAdapter() {}

    public static int resolveBodyHealthOverlay(ModelPart part, int packedOverlay) {
        return BodyHealthPlayerModelTint.resolvePreparedPartOverlay(part, packedOverlay);
    }
}
