/*
 * Decides whether the custom head layer is skipped for a living entity, answering exactly as
 * BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer does. The class is marked client-only.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.body.client.BodyHealthHudRenderContext;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Adapts classes from {@code net.minecraft.client.renderer.entity.layers}.
 */
@OnlyIn(Dist.CLIENT)
public final class CustomHeadLayerAdapter {
    private CustomHeadLayerAdapter() {
    }

    public static boolean shouldSuppressHudRender(LivingEntity livingEntity) {
        return BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer(livingEntity);
    }
}
