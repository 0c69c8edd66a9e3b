/*
 * Adds the player-specific body-health hooks. While the HUD freezes a player's pose,
 * PlayerRenderer's own rotation setup is cancelled and its render offset can be replaced. Before a
 * first-person arm is drawn, the adapter prepares that arm's tint on this renderer's model. The
 * rotation hook names the player override by its full descriptor, so it is distinct from the
 * living-entity renderer hook on the same method name.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.PlayerRendererAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerRenderer.class)
public abstract class PlayerRendererMixin {
    /** The player's setupRotations does nothing while the body-health HUD freezes the pose. */
    @Inject(
            method = "m_7523_(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;FFF)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1
    )
    private void jja$suppressBodyHealthHudRotations(AbstractClientPlayer player, PoseStack poseStack, float ageInTicks,
                                                    float rotationYaw, float partialTicks, CallbackInfo ci) {
        // The adapter is checked per player per call. A cancel skips the entire player rotation
        // method.
        if (PlayerRendererAdapter.shouldSuppressBodyHealthHudRotations(player)) {
            ci.cancel();
        }
    }

    /** A non-null offset from the adapter (zero while the pose is frozen) replaces vanilla's. */
    @ModifyReturnValue(
            method = "m_7860_(Lnet/minecraft/client/player/AbstractClientPlayer;F)Lnet/minecraft/world/phys/Vec3;",
            at = @At("RETURN"),
            remap = false,
            require = 1
    )
    private Vec3 jja$resolveBodyHealthHudRenderOffset(Vec3 original, AbstractClientPlayer player, float partialTicks) {
        // Null keeps vanilla's offset, so only players the adapter picks are moved. Any returned
        // vector, zero included, is used as is.
        Vec3 override = PlayerRendererAdapter.resolveBodyHealthHudRenderOffset(player);
        return override != null ? override : original;
    }

    /** The first-person arm tint is prepared on this renderer's model before each arm is drawn. */
    @Inject(method = "m_117775_", at = @At("HEAD"), remap = false, require = 1)
    private void jja$prepareBodyHealthFirstPersonArmTint(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                                         AbstractClientPlayer player, ModelPart arm, ModelPart sleeve,
                                                         CallbackInfo ci) {
        // The model is read from this renderer on each call and handed to the adapter with the
        // player. The arm and sleeve parts are not passed, so the preparation works on the whole
        // model, not on a single part.
        PlayerRendererAdapter.prepareBodyHealthFirstPersonArmTint(player, ((PlayerRenderer) (Object) this).m_7200_());
    }
}
