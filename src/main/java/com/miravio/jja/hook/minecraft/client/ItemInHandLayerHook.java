/*
 * Answers two questions for the held-item layer. The general HUD check goes to
 * BodyHealthHudRenderContext. The per-arm check maps the arm to its body part and asks
 * BodyHealthPlayerModelVisibility whether that part shows.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.player.health.body.BodyPart;
import com.miravio.jja.feature.player.health.body.client.BodyHealthHudRenderContext;
import com.miravio.jja.feature.player.health.body.client.BodyHealthPlayerModelVisibility;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Suppresses held-item layers that belong to body parts hidden from the player model.
 */
@OnlyIn(Dist.CLIENT)
public final class ItemInHandLayerHook {
    private ItemInHandLayerHook() {
    }

    public static boolean shouldSuppressHudRender(LivingEntity livingEntity) {
        return BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer(livingEntity);
    }

    public static boolean shouldSuppressMissingArmRender(LivingEntity livingEntity, HumanoidArm arm) {
        // A null arm never suppresses, so the layer draws as it normally would.
        if (arm == null) {
            return false;
        }
        // Every arm other than RIGHT maps to LEFT_ARM. Suppression is simply the inverse of the
        // part's visibility.
        BodyPart part = arm == HumanoidArm.RIGHT
                ? BodyPart.RIGHT_ARM
                : BodyPart.LEFT_ARM;
        return !BodyHealthPlayerModelVisibility.isPartVisible(livingEntity, part);
    }
}
