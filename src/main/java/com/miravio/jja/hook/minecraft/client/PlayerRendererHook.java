/*
 * Client-only bridge that lets player-rendering code ask the body-health HUD feature whether to
 * freeze the pose, tint the first-person arm, or change the render offset.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.player.health.body.client.BodyHealthHudRenderContext;
import com.miravio.jja.feature.player.health.body.client.BodyHealthPlayerModelTint;

import javax.annotation.Nullable;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PlayerRendererHook {

    private PlayerRendererHook() {
    }

    /**
     * Delegates entirely, passing a null entity straight through to the context check.
     */
    public static boolean shouldSuppressBodyHealthHudRotations(@Nullable LivingEntity entity) {
        return BodyHealthHudRenderContext.shouldFreezePlayerPose(entity);
    }

    public static void prepareBodyHealthFirstPersonArmTint(@Nullable AbstractClientPlayer player,
            @Nullable PlayerModel<?> model) {
        // Tinting needs both the player and the model, so either being null skips it.
        if (player == null || model == null) {
            return;
        }

        BodyHealthPlayerModelTint.prepare(player, model);
    }

    @Nullable
    public static Vec3 resolveBodyHealthHudRenderOffset(@Nullable AbstractClientPlayer player) {
        // Returns the constant Vec3.f_82478_ only while the pose is frozen, and null otherwise.
        return BodyHealthHudRenderContext.shouldFreezePlayerPose(player)
                ? Vec3.f_82478_
                : null;
    }
}
