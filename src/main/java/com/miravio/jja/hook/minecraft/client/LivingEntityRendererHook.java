/*
 * Feeds body-health HUD rules into living-entity rendering. One method picks an overlay value that
 * replaces the vanilla damage overlay. The other says when body rotations should be held still.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.player.health.body.client.BodyHealthHudRenderContext;
import com.miravio.jja.feature.player.health.body.client.BodyPartDropRenderContext;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class LivingEntityRendererHook {
    private LivingEntityRendererHook() {
    }

    /**
     * Returns OverlayTexture.f_118083_ when the vanilla damage overlay is suppressed for this
     * entity, and null when no override applies.
     */
    @Nullable
    public static Integer resolveBodyHealthHudOverlayCoords(LivingEntity livingEntity) {
        return BodyHealthHudRenderContext.shouldSuppressVanillaDamageOverlay(livingEntity)
                ? OverlayTexture.f_118083_
                : null;
    }

    /**
     * Returns true if either the HUD context freezes the player's pose or a body-part drop
     * snapshot suppresses rotations. A null entity is passed on to both checks.
     */
    public static boolean shouldSuppressBodyHealthHudRotations(@Nullable LivingEntity livingEntity) {
        return BodyHealthHudRenderContext.shouldFreezePlayerPose(livingEntity)
                || BodyPartDropRenderContext.shouldSuppressSnapshotRotations(livingEntity);
    }
}
