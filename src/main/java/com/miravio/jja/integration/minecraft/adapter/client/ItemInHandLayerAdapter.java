/*
 * Answers two questions for the held-item layer: whether the Body-Health HUD context suppresses
 * the layer for an entity, and whether an arm's item should be hidden because that arm's body part
 * is not visible.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.client.BodyHealthHudRenderContext;
import com.miravio.jja.jujutsu.body.client.BodyHealthPlayerModelVisibility;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ItemInHandLayerAdapter {
    private ItemInHandLayerAdapter() {}

    public static boolean shouldSuppressHudRender(LivingEntity le) {
        return BodyHealthHudRenderContext.shouldSuppressExtraPlayerLayer(le);
    }

    public static boolean shouldSuppressMissingArmRender(LivingEntity le, HumanoidArm arm) {
        // A null arm cannot be mapped to a body part, so rendering is not suppressed.
        if (arm == null) {
            return false;
        }
        BodyPart armPart = (arm == HumanoidArm.RIGHT) ? BodyPart.RIGHT_ARM : BodyPart.LEFT_ARM;
        return !BodyHealthPlayerModelVisibility.isPartVisible(le, armPart);
    }
}
