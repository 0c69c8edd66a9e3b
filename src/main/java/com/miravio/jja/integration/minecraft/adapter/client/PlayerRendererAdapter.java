/*
 * Answers player-renderer questions from Body-Health state: whether HUD rotations are suppressed
 * during a frozen pose, tinting the first-person arm model, and an override for the render offset.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.body.client.BodyHealthHudRenderContext;
import com.miravio.jja.jujutsu.body.client.BodyHealthPlayerModelTint;

import javax.annotation.Nullable;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PlayerRendererAdapter {
    private PlayerRendererAdapter() {}

    public static boolean shouldSuppressBodyHealthHudRotations(@Nullable LivingEntity le) {
        return BodyHealthHudRenderContext.shouldFreezePlayerPose(le);
    }

    public static void prepareBodyHealthFirstPersonArmTint(@Nullable AbstractClientPlayer player, @Nullable PlayerModel<?> model) {
        // With no player or no model there is nothing to tint, so the call is skipped.
        if (player == null || model == null) {
            return;
        }

        BodyHealthPlayerModelTint.prepare(player, model);
    }

    @Nullable
    public static Vec3 resolveBodyHealthHudRenderOffset(@Nullable AbstractClientPlayer player) {
        // A frozen HUD pose yields Vec3.f_82478_ as the offset; otherwise null is returned and no
        // override is given.
        return BodyHealthHudRenderContext.shouldFreezePlayerPose(player) ? Vec3.f_82478_ : null;
    }

}
