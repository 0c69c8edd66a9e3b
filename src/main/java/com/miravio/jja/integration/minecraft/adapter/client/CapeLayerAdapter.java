/*
 * Decides whether the cape layer is skipped for a player, answering exactly as
 * BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer does. The class is marked client-only,
 * so it is not loaded on a dedicated server.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.body.client.BodyHealthHudRenderContext;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Adapts classes from {@code net.minecraft.client.renderer.entity.layers}.
 */
@OnlyIn(Dist.CLIENT)
public final class CapeLayerAdapter {
    private CapeLayerAdapter() {
    }

    public static boolean shouldSuppressHudRender(AbstractClientPlayer player) {
        return BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer(player);
    }
}
