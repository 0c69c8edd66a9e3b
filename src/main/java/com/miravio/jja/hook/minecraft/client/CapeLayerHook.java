/*
 * Lets the cape layer ask whether to skip drawing for a player. The answer comes straight from the
 * same BodyHealthHudRenderContext extra-layer check that the head, elytra and held-item hooks use.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.player.health.body.client.BodyHealthHudRenderContext;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class CapeLayerHook {
    private CapeLayerHook() {
    }

    public static boolean shouldSuppressHudRender(AbstractClientPlayer player) {
        return BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer(player);
    }
}
