/*
 * Tells the first-person item renderer to skip a hand when BodyHealthHeldItemService reports that
 * interaction hand as not usable, so a true result means suppress.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.body.BodyHealthHeldItemService;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ItemInHandRendererAdapter {
    private ItemInHandRendererAdapter() {}

    public static boolean shouldSuppressMissingArmRender(AbstractClientPlayer player, InteractionHand hand) {
        return !BodyHealthHeldItemService.isInteractionHandUsable(player, hand);
    }
}
