/*
 * Lets the custom head layer ask whether to skip drawing for an entity. The answer comes directly
 * from BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.player.health.body.client.BodyHealthHudRenderContext;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class CustomHeadLayerHook {
    private CustomHeadLayerHook() {
    }

    public static boolean shouldSuppressHudRender(LivingEntity livingEntity) {
        return BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer(livingEntity);
    }
}
