package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.body.client.BodyHealthHudRenderContext;
import com.miravio.jja.jujutsu.body.client.BodyPartDropRenderContext;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Applies Body-Health HUD render-context state inside vanilla living entity rendering.
 */
@OnlyIn(Dist.CLIENT)
public final class LivingEntityRendererAdapter {
    private LivingEntityRendererAdapter() {}

    /**
     * Returns the no-overlay texture coordinate when the vanilla damage overlay should be suppressed, otherwise null.
     */
    @Nullable
    public static Integer resolveBodyHealthHudOverlayCoords(LivingEntity le) {
        // A null result means the caller keeps the vanilla overlay coordinates.
        return BodyHealthHudRenderContext.shouldSuppressVanillaDamageOverlay(le)
            ? OverlayTexture.f_118083_ : null;
    }

    /**
     * Identifies frames where rotations must be skipped: frozen HUD poses and body-part drop snapshots.
     */
    public static boolean shouldSuppressBodyHealthHudRotations(@Nullable LivingEntity le) {
        // Rotations are skipped when either the frozen HUD pose or a body-part drop snapshot
        // applies.
        return BodyHealthHudRenderContext.shouldFreezePlayerPose(le)
                || BodyPartDropRenderContext.shouldSuppressSnapshotRotations(le);
    }
}
