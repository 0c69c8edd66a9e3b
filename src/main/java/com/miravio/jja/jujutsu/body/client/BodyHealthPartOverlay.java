/*
 * Turns a living entity's per-part health into a packed overlay value for drawing its model parts,
 * and fills the rows of a red overlay texture. The default value f_118083_ is returned when body
 * health does not control the entity, when the damage overlay state claims the part, or when the
 * state is missing. Otherwise the part's health ratio becomes a damage ratio that is passed on to
 * OverlayTexture.m_118090_.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyHealthEntityProfile;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;
import com.mojang.blaze3d.platform.NativeImage;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class BodyHealthPartOverlay {
    private static final int OVERLAY_SIZE = 16;
    private static final int RED_OVERLAY_ROWS = 8;
    private static final int VANILLA_DAMAGE_OVERLAY_ALPHA_BYTE = 178;
    private static final int VANILLA_DAMAGE_OVERLAY_RED_STRENGTH = 77;

    private BodyHealthPartOverlay() {
    }

    public static int resolveWoundOverlay(@Nullable LivingEntity livingEntity, @Nullable BodyPart part) {
        if (livingEntity == null || part == null || livingEntity.f_20919_ > 0 || !shouldControlRendering(livingEntity)) {
            return OverlayTexture.f_118083_;
        }
        if (BodyHealthDamageOverlayState.shouldUseDamageOverlay(livingEntity, part)) {
            return OverlayTexture.f_118083_;
        }
        PlayerBodyHealthState state = BodyHealthAccess.getState(livingEntity);
        return state == null || !state.isInitialized()
            ? OverlayTexture.f_118083_
            : resolveWoundOverlay(state.getHealthRatio(part, 1.0F));
    }

    public static boolean shouldControlRendering(@Nullable LivingEntity livingEntity) {
        return livingEntity != null
            && BodyHealthClientSync.isEnabled(livingEntity)
            && BodyHealthEntityProfile.isCompatible(livingEntity);
    }

    public static int resolveWoundOverlay(float healthRatio) {
        if (!Float.isFinite(healthRatio) || healthRatio >= 1.0F) {
            return OverlayTexture.f_118083_;
        }
        // Example: ratio 0.3 gives damage 0.7, so m_118090_ receives 0.3; a negative ratio clamps
        // to 0, and m_118090_ receives 0.
        float clampedHealthRatio = Math.max(0.0F, Math.min(1.0F, healthRatio));
        return resolveWoundOverlayForDamageRatio(1.0F - clampedHealthRatio);
    }

    static int resolveWoundOverlayForDamageRatio(float damageRatio) {
        if (!Float.isFinite(damageRatio) || damageRatio <= 0.0F) {
            return OverlayTexture.f_118083_;
        }
        float clampedDamageRatio = Math.min(damageRatio, 1.0F);
        return OverlayTexture.m_118090_(1.0F - clampedDamageRatio, true);
    }

    public static void populateScaledRedOverlay(@Nullable NativeImage pixels) {
        if (pixels == null) {
            return;
        }

        // Only the first RED_OVERLAY_ROWS rows across all 16 columns are written; other rows of
        // the image keep their pixels.
        for (int v = 0; v < RED_OVERLAY_ROWS; v++) {
            for (int u = 0; u < OVERLAY_SIZE; u++) {
                pixels.m_84988_(u, v, scaledRedOverlayPixel(u));
            }
        }
    }

    // Red strength fades linearly from full at u = 0 to none at the last column
    static int scaledRedOverlayPixel(int u) {
        int clampedU = Math.max(0, Math.min(OVERLAY_SIZE - 1, u));
        // Example: u 0 gives 77 and alpha 178, u 7 gives round(77 × 8 / 15) = 41 and alpha 214,
        // and u 15 gives 0 and alpha 255; an out-of-range u is clamped first.
        int redStrength = Math.round(VANILLA_DAMAGE_OVERLAY_RED_STRENGTH * (OVERLAY_SIZE - 1 - clampedU) / (float)(OVERLAY_SIZE - 1));
        int alpha = 255 - redStrength;
        // Alpha goes in the top byte and 0xFF in the low byte, with the two middle bytes zero.
        return (alpha << 24) | 0xFF;
    }
}
