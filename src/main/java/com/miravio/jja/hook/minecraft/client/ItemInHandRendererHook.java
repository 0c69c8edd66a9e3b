/*
 * Decides whether the held-item renderer skips a hand. It suppresses exactly when
 * BodyHealthHeldItemService reports that interaction hand as unusable for the player.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.player.health.body.BodyHealthHeldItemService;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ItemInHandRendererHook {
    private ItemInHandRendererHook() {
    }

    public static boolean shouldSuppressMissingArmRender(AbstractClientPlayer player, InteractionHand hand) {
        return !BodyHealthHeldItemService.isInteractionHandUsable(player, hand);
    }
}
